/*
 * Shared app state, held partly in static fields and partly in instance fields of one lazily
 * created object. Other classes read and write these directly: ImageInfoLoader reads
 * isFormatFolder and selectedFormat to filter loaded images, and ImageUtils sets fileSaveComplete
 * after a successful save.
 */
package com.melmerix.imageresizer.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.melmerix.imageresizer.model.ImageInfo;

import java.util.ArrayList;

public class SingleTonClass {
    public static ArrayList<ImageInfo> selectedListItem = new ArrayList<>();
    public String intentHome = " ";
    public Uri cropTempFile = null;
    public static boolean compressCompleted = false;
    public static boolean intentFromImagePreview = false;
    public static boolean isLoadSavedImages = false;
    /**
     * Compared with "JPEG" and "PNG" in ImageInfoLoader; any other value, including this empty
     * default, selects the webp branch there.
     */
    public static String selectedFormat = "";

    public int countItemsSavedImages;
    public static int countSelectedItems;
    public int rotateLinearHeight;
    public int rotateLinearWidth;

    public static Bitmap cropBitmap = null;
    public boolean fileSaveComplete = false;

    public int qualityValue = 40;
    public boolean openAdLoadedOrFail = false;
    public boolean isShowedInterstitialAd = false;
    public boolean isSaveToCompress = false;
    public int stateCheckerOfRotate = 0;
    public boolean isSelectedMulItem = false;
    /**
     * When true, ImageInfoLoader keeps only rows that match selectedFormat.
     */
    public boolean isFormatFolder = false;

    private static SingleTonClass instance = null;

    private SingleTonClass() {
    }

    /**
     * Lazy creation with no locking, so the single-instance guarantee holds only when first called
     * from one thread.
     */
    public static SingleTonClass getInstance() {
        if (instance == null) {
            instance = new SingleTonClass();
        }
        return instance;
    }


}
