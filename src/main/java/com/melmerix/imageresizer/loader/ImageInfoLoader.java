/*
 * Queries the device's shared image collection for image rows and turns each kept row into an
 * ImageInfo for a listener. loadFromPhoto packs the listener, context and load mode into a
 * PhotoLoadRunnable and hands it to the inherited execute. run builds the query from the mode,
 * reads each row into an ImageInfo, and filters rows using flags read from SingleTonClass. It then
 * posts either onComplete with the list or onFailure through a main-looper Handler.
 */
package com.melmerix.imageresizer.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.melmerix.imageresizer.model.ImageInfo;
import com.melmerix.imageresizer.utils.FileUtils;
import com.melmerix.imageresizer.utils.SingleTonClass;

import java.util.ArrayList;

/**
 * Each instance fixes one load mode at construction, and every loadFromPhoto call reuses it.
 */
public class ImageInfoLoader extends SingleThreadExecutor {
    /**
     * "allLoad" or the saved-folder mode, as given to the constructor.
     */
    private final String loadCategory;

    private final Context mContext;

    /**
     * Both callbacks are posted to the main looper, so implementations may touch UI directly.
     */
    public interface ImageInfoLoaderListener {
        void onComplete(ArrayList<ImageInfo> imageInfos);

        void onFailure(Exception e);
    }

    public void loadFromPhoto(ImageInfoLoaderListener imageInfoLoaderListener) {
        // The mode goes with the runnable, so each load keeps its own loader's mode.
        execute(new ImageInfoLoader.PhotoLoadRunnable(imageInfoLoaderListener, mContext, loadCategory));
    }

    /**
     * folderImage is compared against "allLoad" when a load runs, so a null value fails only at
     * that point.
     */
    public ImageInfoLoader(Context context, String folderImage) {
        mContext = context;
        loadCategory = folderImage;
    }

    /**
     * Static so it holds no reference to the outer loader, only the three values it needs.
     */
    private static class PhotoLoadRunnable implements Runnable {
        private final ImageInfoLoaderListener listener;
        /**
         * The handler is bound to the main looper, so results reach the listener on the UI thread
         * whichever thread runs run().
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        private final Context context;
        private final String category;

        public PhotoLoadRunnable(ImageInfoLoaderListener listener, Context context, String category) {

            this.listener = listener;
            this.context = context;
            this.category = category;
        }

        @Override
        public void run() {
            Cursor cursor;
            String[] projection = {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.ORIENTATION,
            };

            // "allLoad" returns every external image; any other mode keeps only rows whose DATA
            // path contains a folder segment "/Image resizer/". Both queries sort by _ID
            // descending, so the newest inserted rows come first.
            if (category.equals("allLoad")) {
                cursor = context.getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null
                                , MediaStore.Images.Media._ID + " DESC ");
            } else {
                cursor = context.getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                MediaStore.Images.Media.DATA + " like ? ",
                                new String[]{"%/" + "Image resizer" + "/%"},
                                MediaStore.Images.Media._ID + " DESC ");
            }
            // A null cursor means the query could not run; the listener gets a
            // NullPointerException through onFailure and no list.
            if (cursor == null) {
                if (listener != null) {
                    handler.post(() -> listener.onFailure(new NullPointerException()));
                }
                return;
            }

            // All eight columns are in the projection, so these lookups find them; a name missing
            // from the projection would throw IllegalArgumentException here.
            int _id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int _display_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int _size = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int _data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int _date_modify = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
            int _height = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
            int _width = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
            int _orientation = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);

            // Capacity is the raw row count; filtering can leave the list shorter.
            ArrayList<ImageInfo> images = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {

                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setId(cursor.getLong(_id));
                imageInfo.setDisplayName(cursor.getString(_display_name));
                imageInfo.setW(cursor.getInt(_width));
                imageInfo.setH(cursor.getInt(_height));
                imageInfo.setFilePath(cursor.getString(_data));
                // SIZE is read with getInt, so the byte count is stored as an int.
                imageInfo.setSize(cursor.getInt(_size));
                imageInfo.setOrientation(cursor.getInt(_orientation));

                // With isFormatFolder set, rows are filtered by SingleTonClass.selectedFormat:
                // "JPEG" and "PNG" have their own branches, and any other value goes to the webp
                // branch. ext comes from FileUtils.getFileExtension on the display name.
                if (SingleTonClass.getInstance().isFormatFolder) {
                    String ext = FileUtils.getInstant().getFileExtension(imageInfo.getDisplayName());
                    Log.d("TAG:for", "run: " + SingleTonClass.selectedFormat);

                    if (SingleTonClass.selectedFormat.equals("JPEG")) {
                        if (ext.equals("jpg") || ext.equals("JPG") || ext.equals("JPEG")) {
                            // A row is kept if either the width or the size is nonzero; rows with
                            // both zero are dropped.
                            if (imageInfo.getW() != 0 || imageInfo.getSize() != 0) {
                                images.add(imageInfo);
                            }

                        }
                    } else if (SingleTonClass.selectedFormat.equals("PNG")) {
                        if (ext.equals("png") || ext.equals("PNG")) {
                            if (imageInfo.getW() != 0 || imageInfo.getSize() != 0) {
                                images.add(imageInfo);
                            }

                        }
                    } else {
                        if (ext.equals("webp") || ext.equals("WEBP")) {
                            if (imageInfo.getW() != 0 || imageInfo.getSize() != 0) {
                                images.add(imageInfo);
                            }

                        }
                    }
                } else {

                    Log.d("TAG:id","id : "+imageInfo.getId());
                    Log.d("TAG:id","id : "+imageInfo.getDisplayName());
                    Log.d("TAG:id","id : "+imageInfo.getW());
                    Log.d("TAG:id","id : "+imageInfo.getSize());

                    // Without format filtering, every row with a nonzero width or size is kept,
                    // whatever its type.
                    if (imageInfo.getW() != 0 || imageInfo.getSize() != 0) {
                        images.add(imageInfo);
                    }
                }

            }

            // The cursor is closed only after the loop has copied every row, and the finished list
            // is then posted.
            cursor.close();
            if (listener != null) {
                handler.post(() -> listener.onComplete(images));
            }
        }
    }
}
