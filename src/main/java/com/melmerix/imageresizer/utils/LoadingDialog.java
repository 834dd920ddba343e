package com.melmerix.imageresizer.utils;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.melmerix.imageresizer.R;

/**
 * One dialog at a time over the given activity: a progress spinner that the user cannot cancel
 * while work runs, or the warning that no more photos can be selected.
 */
public class LoadingDialog {
    private final Activity activity;
    private AlertDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void startLoadingDialog() {
        dialog = new AlertDialog.Builder(activity)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .create();
        dialog.show();
    }

    public void maxSelectWarningDialog() {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.max_select_warning)
                .setCancelable(true)
                .create();
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
