/*
 * The host's part of the start: Robolectric stands in for the Android device. It registers the
 * media-store stand-in, copies the photos of the folder named on the command line into the
 * device's Pictures/ (the user's gallery), grants the storage permissions (the user tapping
 * Allow), launches the manifest's launcher activity with the manifest's application, lets the
 * splash wait run out, then prints which activity is showing and writes a PNG of that screen.
 */
package com.melmerix.imageresizer.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static final String PHOTOS = "imageresizer.photos";

    public static void main(String[] args) {
        System.setProperty(PHOTOS, args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        setUpStorage();
        copyPhotos(new File(System.getProperty(PHOTOS, "")));
        grantStorage();
        Activity showing = startLauncher();
        System.out.println("Showing: " + showing.getClass().getSimpleName());
        File png = new File("target/start-screen.png").getAbsoluteFile();
        screenshot(showing, png);
        System.out.println("Screen: " + png);
    }

    /**
     * Lays out external storage as on a device (its public folders under its root, one storage
     * volume) and registers the media store.
     */
    public static void setUpStorage() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ShadowEnvironment.addExternalDir("emulated");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Copies the files of the folder into Pictures/ and returns the copies. */
    public static File[] copyPhotos(File folder) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File[] photos = folder.listFiles(File::isFile);
        if (photos == null) {
            throw new IOException("No such folder: " + folder);
        }
        for (int i = 0; i < photos.length; i++) {
            photos[i] = Files.copy(photos[i].toPath(), new File(pictures, photos[i].getName()).toPath()).toFile();
        }
        return photos;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches the manifest's launcher activity, waits out the splash and returns what shows. */
    public static Activity startLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        idleFor(Duration.ofSeconds(5));
        return startNext();
    }

    /**
     * Starts the activity that an intent names, as the system would, and returns it. Like the
     * system, it hands the activity a copy of the intent made through a Parcel.
     */
    public static Activity launch(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(intent.toString(), e);
        }
    }

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    public static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    /** Lets the main thread run what falls due within the time, background work included. */
    public static void idleFor(Duration duration) {
        for (long waited = 0; waited < duration.toMillis(); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void screenshot(Activity activity, File png) throws IOException {
        idleFor(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
