package com.melmerix.imageresizer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.melmerix.imageresizer.R;

import java.io.File;

/**
 * Actions of the home screen's drawer: rate, feedback, share the app and delete every saved photo.
 */
public class SettingsUtils {

    public static SettingsUtils mInstant;

    public static SettingsUtils getInstant() {
        if (mInstant == null) {
            mInstant = new SettingsUtils();
        }
        return mInstant;
    }

    private String storeWebLink(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    /**
     * Opens this app's page in the store app, or in the browser when no store app handles it.
     */
    public void launchMarket(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.d("TAG:", "launchMarket: " + e);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeWebLink(activity))));
        }
    }

    public void feedbackfunction(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
        activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.send_to)));
    }

    public void shareApplication(Activity activity) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text) + storeWebLink(activity));
        activity.startActivity(Intent.createChooser(sendIntent, activity.getText(R.string.send_to)));
    }

    /**
     * Deletes every file in Pictures/folder_name, tells the media store about each one, then asks
     * the open screens to reload.
     */
    public void deleteAllSavedPhotos(Activity activity) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.folder_name));
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    FileUtils.getInstant().deleteFileByPathId(activity, file.getAbsolutePath());
                }
            }
        }
        Intent intent = new Intent();
        intent.setAction("com.melmerix.ACTION_SOMETHING");
        activity.sendBroadcast(intent);
    }
}
