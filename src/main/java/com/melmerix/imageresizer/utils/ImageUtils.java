/*
 * Bitmap transforms and image writing: flip, rotate, stretch and downscale bitmaps, convert
 * format, and save results under a fresh name in the shared save folder. The save methods set the
 * shared imageFormat and imageExtension fields from the format name, build a path with
 * getFileName, write it with writeBitmap, and ask the media scanner to index the new file. Most of
 * them return that path, or "" after deleting it when the write failed. The format fields and
 * convertBitmap are object state carried from one call to the next, so calls on the shared
 * getInstant object must not overlap.
 */
package com.melmerix.imageresizer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static ImageUtils mInstant;

    public static ImageUtils getInstant() {
        if (mInstant == null) {
            mInstant = new ImageUtils();
        }
        return mInstant;
    }

    /**
     * Flip factors are scale values: -1 mirrors that axis and 1 leaves it. The scale is applied
     * before the rotation, so the image is mirrored in its own frame and then turned.
     */
    public Bitmap createNewBitmap(Bitmap source, float degrees, float flipHorizontal, float flipVertical) {
        Matrix matrix = new Matrix();
        matrix.postScale(flipHorizontal, flipVertical);
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    /**
     * Set by every save method before writing; a format name other than JPEG, PNG or WEBP leaves
     * the values from the previous call in place.
     */
    private String imageExtension = "";
    private Bitmap.CompressFormat imageFormat;

    /**
     * Stretches to the exact size without keeping aspect ratio; a 200x100 source drawn into
     * 100x100 is scaled by 0.5 across and 1 down.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix m = new Matrix();
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight());
        canvas.drawBitmap(bitmap, m, new Paint());
        return output;
    }

    /**
     * Writes at quality 100, shows a toast, and sets fileSaveComplete on success; an IOException
     * is only logged and the method returns normally.
     */
    public void saveImage(Context context, Bitmap finalBitmap, String formatType) {

        switch (formatType) {
            case "JPEG":
                imageFormat = Bitmap.CompressFormat.JPEG;
                imageExtension = ".jpg";
                break;
            case "PNG":
                imageFormat = Bitmap.CompressFormat.PNG;
                imageExtension = ".png";
                break;
            case "WEBP":
                imageFormat = Bitmap.CompressFormat.WEBP;
                imageExtension = ".webp";
                break;
            default:
                break;
        }

        String fname = getFileName(context, imageExtension);

        try {
            writeBitmap(finalBitmap, 100, fname);
            Toast.makeText(context, "Image Saved", Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(context, new String[]{fname}, null, null);

            SingleTonClass.getInstance().fileSaveComplete = true;


        } catch (IOException ex) {
            Log.d("TAG:", "saveImage: " + ex);
        }
    }

    /**
     * Returns the saved path for the caller to open, and sets fileSaveComplete only on success.
     */
    public String saveImageResized(Context context, Bitmap finalBitmap, String formatType) {

        switch (formatType) {
            case "JPEG":
                imageFormat = Bitmap.CompressFormat.JPEG;
                imageExtension = ".jpg";
                break;
            case "PNG":
                imageFormat = Bitmap.CompressFormat.PNG;
                imageExtension = ".png";
                break;
            case "WEBP":
                imageFormat = Bitmap.CompressFormat.WEBP;
                imageExtension = ".webp";
                break;
            default:
                break;
        }

        String fname = getFileName(context, imageExtension);

        try {
            // Quality 95; when the write fails, the partial file is removed and "" is returned.
            writeBitmap(finalBitmap, 95, fname);

            MediaScannerConnection.scanFile(context, new String[]{fname}, null, null);

            SingleTonClass.getInstance().fileSaveComplete = true;


        } catch (IOException ignored) {
            new File(fname).delete();
            fname = "";
        }
        return fname;
    }

    /**
     * Rotates about the origin; createBitmap sizes the result to the rotated bounds, so 90 degrees
     * swaps width and height.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float degree) {

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
    }

    /**
     * Rotates first by orientation degrees, then writes at the caller's quality; unlike the save
     * methods it leaves fileSaveComplete untouched.
     */
    public String compressImage(Context context, Bitmap bitmap, int qualityValue,
                                String formatType, int orientation) {

        Bitmap rotationSaveBitmap = rotateBitmap(bitmap, orientation);

        switch (formatType) {
            case "JPEG":
                imageFormat = Bitmap.CompressFormat.JPEG;
                imageExtension = ".jpg";
                break;
            case "PNG":
                imageFormat = Bitmap.CompressFormat.PNG;
                imageExtension = ".png";
                break;
            case "WEBP":
                imageFormat = Bitmap.CompressFormat.WEBP;
                imageExtension = ".webp";
                break;
            default:
                break;
        }

        String fname = getFileName(context, imageExtension);

        try {
            writeBitmap(rotationSaveBitmap, qualityValue, fname);
            MediaScannerConnection.scanFile(context, new String[]{fname}, null, null);

        } catch (IOException ex) {
            Log.d("TAG:", "compressImage: " + ex);
            new File(fname).delete();
            fname = "";
        }

        return fname;
    }

    /**
     * Downscales an image file to fit inside 1080x1920 with its aspect ratio kept, applies its
     * EXIF rotation, and writes it at the given quality. For a 4000x3000 file the ratio 1.33 is
     * above 0.5625, so the width bounds it: target 1080x810. Sampling 4 decodes a 1000x750 bitmap,
     * which is then drawn at scale 1.08 to fill the target.
     */
    public String getCompressedBitmap(Context context, String imagePath, int qualityValue,
                                      String formatType) throws FileNotFoundException {

        switch (formatType) {
            case "JPEG":
                imageFormat = Bitmap.CompressFormat.JPEG;
                imageExtension = ".jpg";
                break;
            case "PNG":
                imageFormat = Bitmap.CompressFormat.PNG;
                imageExtension = ".png";
                break;
            case "WEBP":
                imageFormat = Bitmap.CompressFormat.WEBP;
                imageExtension = ".webp";
                break;
            default:
                break;
        }

        float maxHeight = 1920.0f;
        float maxWidth = 1080.0f;

        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // The first decode reads only the dimensions into options; no pixels are loaded.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / (float) actualHeight;

        float maxRatio = maxWidth / maxHeight;

        // Images already inside the box keep their size; only larger ones are fitted to the bound
        // that limits them.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;

            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        // The sample size is computed from the original bounds still in options, before the real
        // decode overwrites them.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            bmp = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // An unreadable image or a decode that ran out of memory leaves no bitmap to draw.
        if (bmp == null) {
            throw new FileNotFoundException("Cannot decode " + imagePath);
        }
        try {
            assert bmp != null;
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // After the real decode, outWidth and outHeight hold the sampled size, so these ratios
        // stretch the sampled bitmap up or down to the target exactly.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);

        assert scaledBitmap != null;
        // The bitmap is placed centered on the target's middle, and the matrix scales it about
        // that same point so it covers the canvas.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // Only the three rotation tags are handled; mirrored or undefined tags leave the
            // matrix as identity.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String fname = getFileName(context, imageExtension);
        try {
            writeBitmap(scaledBitmap, qualityValue, fname);
            MediaScannerConnection.scanFile(context, new String[]{fname}, null, null);
        } catch (IOException ignored) {
            new File(fname).delete();
            fname = "";
        }

        return fname;
    }

    /**
     * Starts from the smaller rounded side ratio, then raises the factor until the decoded pixel
     * count is at most twice the target's. Example: 4000x3000 to 1080x810 gives ratios 3.70 and
     * 3.70, rounded to 4; 12000000/16 = 750000 is under the cap of 1749600, so 4 stays.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * The name carries the current time in milliseconds, so two saves in the same millisecond get
     * the same path.
     */
    private String getFileName(Context context, String imageExtension) {

        String mediaName = "FILENAME_" + System.currentTimeMillis();
        String directory = FileUtils.getSharedStorageDirectory(context, mediaName);

        return directory + "/" + mediaName + imageExtension;

    }

    /**
     * Writes the bitmap to path in imageFormat and closes the file; a failed write throws.
     */
    private void writeBitmap(Bitmap bitmap, int quality, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A false return from compress becomes an IOException, so callers handle a failed
            // encode and a failed open in the same catch.
            if (!bitmap.compress(imageFormat, quality, out)) {
                throw new IOException("Failed to save bitmap.");
            }
        }
    }

    /**
     * Kept between calls: a call with a null filePath rotates and writes whatever this held from
     * the last call.
     */
    private Bitmap convertBitmap;

    /**
     * Decodes the file, rotates it by rotationCount degrees, and writes it at quality 100 in the
     * chosen format, returning the new path. Any exception, including a decode that returned null,
     * ends in the catch and returns "".
     */
    public String imageFormatConverter(Context context, String filePath, String selectedTypeFormat, int rotationCount) {

        String path = "";

        try {
            if (filePath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A null filePath keeps the bitmap from the previous call in convertBitmap.
                convertBitmap = BitmapFactory.decodeFile(filePath, options);
            }

            convertBitmap = getInstant().rotateBitmap(convertBitmap, rotationCount);

            switch (selectedTypeFormat) {
                case "JPEG":
                    imageFormat = Bitmap.CompressFormat.JPEG;
                    imageExtension = ".jpg";
                    break;
                case "PNG":
                    imageFormat = Bitmap.CompressFormat.PNG;
                    imageExtension = ".png";
                    break;
                case "WEBP":
                    imageFormat = Bitmap.CompressFormat.WEBP;
                    imageExtension = ".webp";
                    break;
                default:
                    break;
            }

            String mediaName = "FILENAME" + "-" + System.currentTimeMillis();

            path = FileUtils.getSharedStorageDirectory(context, mediaName);
            path += "/" + mediaName + imageExtension;
            writeBitmap(convertBitmap, 100, path);

            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);

        } catch (Exception ex) {
            // The image could not be decoded or written: no partial file and no path.
            new File(path).delete();
            path = "";
        }
        return path;
    }


}
