/*
 * Drives the app under Robolectric on a 360 by 640 dp screen through its start and its home
 * screen: the splash's hand-off to the home screen, the storage permission flow, the navigation
 * drawer and its rate, feedback, share and delete-all items. Most tests open the home screen
 * through home(), which grants storage first so that no permission request interrupts them; only
 * the permission test builds the activity without that grant. AppHost launches activities and
 * advances the main looper in 50 ms steps, and each check reads the intent the app started after
 * the action under test.
 */
package com.melmerix.imageresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melmerix.imageresizer.activities.MainActivity;
import com.melmerix.imageresizer.activities.SavedPhotosActivity;
import com.melmerix.imageresizer.activities.SplashScreenActivity;
import com.melmerix.imageresizer.adsManager.AdMobManager;
import com.melmerix.imageresizer.adsManager.MyApplication;
import com.melmerix.imageresizer.host.AppHost;
import com.melmerix.imageresizer.utils.SingleTonClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndHomeTest extends AppTestCase {

    /**
     * Grants storage before building, so the launch finds both permissions held; setup() carries
     * the activity through create, start, resume and a visible layout, so its views can be tapped
     * at once.
     */
    private MainActivity home() {
        AppHost.grantStorage();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startOpensHomeOnceTheAppOpenAdFailsToLoad() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // With this flag already true, the splash is expected to move on without its full wait.
        assertTrue("the stand-in fails the load at once", SingleTonClass.getInstance().openAdLoadedOrFail);
        AppHost.grantStorage();
        // Going through the launcher intent lets the manifest decide the first screen, and launch
        // hands the activity a Parcel copy of that intent.
        Activity splash = AppHost.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(splash instanceof SplashScreenActivity);
        // One second is well short of the five the splash otherwise waits, so a home screen here
        // shows the early hand-off.
        AppHost.idleFor(Duration.ofSeconds(1));
        Activity home = AppHost.startNext();
        assertTrue("home opens before the 5 s are up", home instanceof MainActivity);
        assertTrue(home.findViewById(R.id.resizePhotoBtnID).isShown());
        assertFalse(AdMobManager.getInstance().shouldShowAd());
    }

    @Test
    public void splashWaitsForAnAdLoadStillRunning() {
        // False stands for an ad load that has not yet ended, so the splash has to run its timer.
        SingleTonClass.getInstance().openAdLoadedOrFail = false;
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Leaving by back and then destroying the activity checks that a splash which is gone
        // opens nothing when its timer falls due, even after 6 s.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        AppHost.idleFor(Duration.ofSeconds(6));
        assertNull("a splash left early opens nothing", nextIntent());

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Nothing is started at 3 s, but the home screen is started by 6 s, so the hand-off falls
        // between the two.
        AppHost.idleFor(Duration.ofSeconds(3));
        assertNull(nextIntent());
        AppHost.idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** Answers the permission dialog that the app opened last, as the user would. */
    private static void refuse(MainActivity home) {
        // Expects the system's permission request as the app's last started intent, answered the
        // way the permission dialog would answer it.
        Intent request = nextIntent();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // Two DENIED results are given, so the request is expected to name two permissions.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void refusedPermissionOpensNoToolAndOffersTheSettings() {
        // Built without grantStorage, so MainActivity asks for storage itself at launch, with
        // request code 101.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
        refuse(home);
        // The first refusal brings up a dialog; the negative button dismisses it, and a tap on the
        // resize button then asks again.
        answer(DialogInterface.BUTTON_NEGATIVE);
        tap(home, R.id.resizePhotoBtnID);
        refuse(home);
        assertNull("no tool opened", nextIntent());
        assertEquals("Permission needed", dialogText(androidx.appcompat.R.id.alertTitle));
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent settings = nextIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.melmerix.imageresizer", settings.getData().toString());
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawer() {
        MainActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayoutID);
        tap(home, R.id.homePageOptionBtnID);
        render(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        tap(home, R.id.homePageOptionBtnID);
        render(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * performIdentifierAction runs the menu item as a tap on it would, and idle() lets the work it
     * posts run before the started intent is read.
     */
    private Intent drawerItem(MainActivity home, int id) {
        NavigationView nav = home.findViewById(R.id.nvView);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
        return nextIntent();
    }

    @Test
    public void drawerRatesFeedsBackAndShares() {
        MainActivity home = home();
        Intent rate = drawerItem(home, R.id.nav_RateID);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.melmerix.imageresizer", rate.getDataString());

        // Feedback and share arrive wrapped in a chooser, so the intent the user picks an app for
        // is read from EXTRA_INTENT.
        Intent feedback = drawerItem(home, R.id.nav_feedbackID).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());

        Intent share = drawerItem(home, R.id.nav_shareAppID).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Try this photo resizer: https://play.google.com/store/apps/details?id=com.melmerix.imageresizer",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The rate image on the home page must lead to the same store address as the drawer item.
        tap(home, R.id.homePageRateImageID);
        assertEquals(rate.getDataString(), nextIntent().getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        MainActivity home = home();
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException; only the https page is given a browser, so the market: link
        // fails and the app has to fall back to the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melmerix.imageresizer"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        tap(home, R.id.homePageRateImageID);
        assertEquals(web.getData(), nextIntent().getData());
    }

    @Test
    public void deleteAllEmptiesOnlyTheSavedFolder() throws Exception {
        // Two photos go in the saved folder and one in Pictures, which delete-all must leave
        // alone.
        File saved = photo(savedFolder(), "a.jpg", 40, 30);
        photo(savedFolder(), "b.png", 40, 30);
        File outside = photo(pictures(), "keep.jpg", 40, 30);
        MainActivity home = home();
        drawerItem(home, R.id.nav_DeleteAll);
        // The file still exists after the drawer tap, so deletion waits for the positive answer.
        assertTrue("asks first", saved.exists());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, savedFiles().length);
        assertTrue(outside.exists());

        // After the folder is emptied, the saved photos screen must show its empty text.
        tap(home, R.id.savePhotosBtnID);
        Activity savedScreen = AppHost.startNext();
        assertTrue(savedScreen instanceof SavedPhotosActivity);
        idle();
        assertEquals(View.VISIBLE, savedScreen.findViewById(R.id.savePhotosEmptyTextID).getVisibility());
    }
}
