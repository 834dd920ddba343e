/*
 * Stand-in for the simplecropview crop view, which no registry here serves, written from what
 * CropActivity calls: it really loads the image behind a Uri and really crops it to the frame of
 * the chosen mode (outside the circle transparent in circle mode).
 */
package com.mayank.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
