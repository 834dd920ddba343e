/*
 * Base for the Robolectric tests. Before each test it clears the app's static state and has
 * AppHost set up storage. It offers helpers that write test photos into Pictures, read their
 * bounds, move simulated time forward and drive screens as a user would. touch is where a real tap
 * is made: tap, tapInDialog and answer find a view and pass it to touch, while item calls
 * performClick or performLongClick on list rows. idle and waitUntil move time forward through
 * AppHost so background work finishes before the asserts run.
 */
package com.melmerix.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melmerix.imageresizer.activities.MainActivity;
import com.melmerix.imageresizer.host.AppHost;
import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.SingleTonClass;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Sets up the device as the host does and offers the taps and looks that the tests share. */
public abstract class AppTestCase {

    @Before
    public void setUpDevice() throws Exception {
        // The app keeps its state in statics, which outlive one test inside the same sandbox;
        // only what MyApplication set for this test's start stays.
        boolean adLoadSettled = SingleTonClass.getInstance().openAdLoadedOrFail;
        // Reflection nulls the private static instance, so the next getInstance builds a fresh one
        // with default fields.
        Field instance = SingleTonClass.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SingleTonClass.selectedListItem = new ArrayList<>();
        SingleTonClass.countSelectedItems = 0;
        SingleTonClass.compressCompleted = false;
        SingleTonClass.intentFromImagePreview = false;
        SingleTonClass.isLoadSavedImages = false;
        SingleTonClass.selectedFormat = "";
        SingleTonClass.cropBitmap = null;
        // Put back on the fresh instance because it was read from the one just dropped.
        SingleTonClass.getInstance().openAdLoadedOrFail = adLoadSettled;
        AppHost.setUpStorage();
    }

    protected static File pictures() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Makes the folder exist in a fresh sandbox; the result is ignored since it is false when
        // the folder is already there.
        folder.mkdirs();
        return folder;
    }

    protected static File savedFolder() {
        // The tests expect the app's saved outputs in this folder.
        return new File(pictures(), "Image resizer");
    }

    protected static File[] savedFiles() {
        File[] files = savedFolder().listFiles();
        // listFiles gives null when the folder is missing, so an empty array lets callers count 0.
        return files == null ? new File[0] : files;
    }

    /** Writes a photo with a red top-left, green top-right, blue bottom-left, white bottom-right. */
    protected static File photo(File folder, String name, int width, int height) throws IOException {
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // i % 2 picks the column and i / 2 the row: i = 1 draws from (w/2, 0) to (w, h/2) in
            // green, and i = 2 draws from (0, h/2) to (w/2, h) in blue.
            canvas.drawRect(i % 2 * width / 2f, i / 2 * height / 2f, (i % 2 + 1) * width / 2f, (i / 2 + 1) * height / 2f, paint);
        }
        File file = new File(folder, name);
        String lower = name.toLowerCase();
        // The format follows the name's extension; any other name is written as JPEG.
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 95 sets JPEG and WEBP quality; PNG is lossless and ignores it.
            bitmap.compress(format, 95, out);
        }
        return file;
    }

    /**
     * w and h come from the decoded header and size from the file's length; id and orientation
     * stay 0.
     */
    protected static ImageInfo info(File file) {
        BitmapFactory.Options options = bounds(file.getAbsolutePath());
        ImageInfo info = new ImageInfo();
        info.setFilePath(file.getAbsolutePath());
        info.setDisplayName(file.getName());
        info.setW(options.outWidth);
        info.setH(options.outHeight);
        info.setSize(file.length());
        return info;
    }

    protected static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, filling outWidth, outHeight and outMimeType without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    protected static void idle() {
        // 1.5 seconds of simulated time, enough for posted work and short animations.
        AppHost.idleFor(Duration.ofMillis(1500));
    }

    /** Lets the app run until the condition holds, for work on background threads. */
    protected static void waitUntil(String what, BooleanSupplier done) {
        // The 20 second deadline is wall-clock time, and each pass moves simulated time 100 ms so
        // background results can be delivered.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppHost.idleFor(Duration.ofMillis(100));
        }
        // One more idle after the condition holds lets the UI updates it posted land.
        idle();
    }

    /** Opens home with storage granted, taps the button and returns the screen it opens. */
    protected static Activity fromHome(int homeButton) {
        AppHost.grantStorage();
        // setup runs create, start and resume, so home is fully shown before the tap.
        tap(Robolectric.buildActivity(MainActivity.class).setup().get(), homeButton);
        Activity next = AppHost.startNext();
        idle();
        return next;
    }

    /** Taps the first photo of the chooser and returns the screen it opens. */
    protected static Activity pickFirst(Activity chooser) {
        item(chooser, R.id.selectImg_RecyclerViewID, 0, false);
        Activity next = AppHost.startNext();
        idle();
        return next;
    }

    /** Draws frames as a screen would, which is what moves scroll animations such as the drawer's. */
    protected static void render(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The canvas matches the decor view; 40 frames of 50 ms give 2 seconds of drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            AppHost.idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        touch(view);
    }

    /**
     * Touches the middle of the view as a finger would, once it is scrolled to, seen whole in its
     * window and any image on it is drawn at no less than half its size, so that its word can be read.
     */
    protected static void touch(View view) {
        // Gives readable messages; a view with no id makes getResourceEntryName throw.
        String name = view.getResources().getResourceEntryName(view.getId());
        AppHost.idleFor(Duration.ofMillis(100));
        // true asks for an immediate scroll, so no animation has to finish first.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppHost.idleFor(Duration.ofMillis(100));
        Rect shown = new Rect();
        assertTrue(name + " is on screen", view.isShown() && view.getGlobalVisibleRect(shown));
        // Compared as text so a failure shows both sizes, such as 48 x 48 against 48 x 20 when the
        // view is clipped.
        assertEquals(name + " is whole", view.getWidth() + " x " + view.getHeight(), shown.width() + " x " + shown.height());
        Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (image != null) {
            RectF drawn = new RectF(image.getBounds());
            ((ImageView) view).getImageMatrix().mapRect(drawn);
            // The drawable's bounds mapped through the image matrix give its drawn size: a 24 px
            // icon drawn 10 px wide fails. The right edge may pass the view by 1 px for rounding.
            assertTrue(name + " image drawn at " + drawn, drawn.width() * 2 >= image.getIntrinsicWidth()
                    && drawn.height() * 2 >= image.getIntrinsicHeight() && drawn.right <= view.getWidth() + 1);
        }
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the centre of the visible part, sent from the root so every parent's
        // touch handling runs on the way.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Taps, or long-presses, the row at the position of the list. */
    protected static void item(Activity activity, int listId, int position, boolean longPress) {
        RecyclerView list = activity.findViewById(listId);
        // Rows are laid out only after the list's data arrives, so this waits for the holder.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (longPress) {
            holder.itemView.performLongClick();
        } else {
            holder.itemView.performClick();
        }
        idle();
    }

    protected static int rows(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static String dialogText(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    protected static void tapInDialog(int id) {
        touch(latestDialog().findViewById(id));
    }

    protected static void answer(int which) {
        touch(((AlertDialog) latestDialog()).getButton(which));
    }

    /** The intent of the next activity the app started, or null. */
    protected static Intent nextIntent() {
        // The shadow hands over the next started intent and removes it from its queue, so each
        // call returns a newer one.
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
