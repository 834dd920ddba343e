/*
 * Helpers for image files on shared storage: find or create the app's save folder, format byte
 * counts, name and classify files, and move between file paths and MediaStore content URIs.
 * getSharedStorageDirectory and getContentPath are static; the rest are reached through the lazily
 * created getInstant object. getImageContentUriFromFile looks a path up in MediaStore and
 * registers it when absent, and singleFileShare uses that URI to share the image.
 */
package com.melmerix.imageresizer.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.melmerix.imageresizer.R;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    public static FileUtils mInstant;

    /**
     * Lazy creation with no locking; the object holds no state, so each copy behaves the same.
     */
    public static FileUtils getInstant() {
        if (mInstant == null) {
            mInstant = new FileUtils();
        }
        return mInstant;
    }

    /**
     * Returns the absolute folder where new images are written. On Q and later it inserts a
     * placeholder row under Pictures/<folder_name>, reads back the file path MediaStore gives it,
     * keeps the part before the last slash, and deletes the row. Earlier versions build the path
     * from the external storage root and create the folder.
     */
    public static String getSharedStorageDirectory(Context context, String fullFileName) {
        final String saveDirectory;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentResolver resolver = context.getContentResolver();
            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Inside the Q branch the SDK is always at least Lollipop, so this primary-volume
                // URI is the one used.
                uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fullFileName);
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
            contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.folder_name));
            // ContentValues keeps one value per key, so this placeholder name replaces the
            // fullFileName set above.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "temp" + "000000" + ".jpg");

            Uri tempUri = resolver.insert(uri, contentValues);

            // The placeholder's DATA path carries the directory MediaStore picked for the relative
            // path.
            String tempFilePath = getContentPath(context, tempUri);

            assert tempFilePath != null;
            // For a path of /storage/x/Pictures/F/temp000000.jpg this yields
            // /storage/x/Pictures/F.
            saveDirectory = tempFilePath.substring(0, tempFilePath.lastIndexOf("/"));

            // Only the directory was needed, so the placeholder row is removed again.
            resolver.delete(tempUri, null, null);

        } else {
            String path_save = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.folder_name);

            File file = new File(path_save);

            if (!file.exists()) {
                // mkdirs also creates missing parent folders; its result is not checked.
                file.mkdirs();
            }

            saveDirectory = file.getAbsolutePath();

        }

        return saveDirectory;

    }

    /**
     * Formats the file's length with the same thresholds as getByteToKb_MB; a missing file has
     * length 0 and gives "0.00 Kb".
     */
    public String getFileSizeByPathId(File imgFile) {

        long fileByte = imgFile.length();

        float fileKbFloat = fileByte;
        float fileMbFloat = fileKbFloat;
        float fileGbFloat = fileKbFloat;
        String resultKbMb = "";

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;

        if (fileKbFloat < sizeMb) {
            resultKbMb = df.format(fileKbFloat / sizeKb) + " Kb";
        } else if (fileMbFloat < sizeGb) {
            resultKbMb = df.format(fileMbFloat / sizeMb) + " Mb";
        } else if (fileMbFloat < sizeKb * sizeGb) {
            resultKbMb = df.format(fileGbFloat / sizeGb) + " Gb";
        }

        return resultKbMb;
    }

    /**
     * Maps a name to one of three labels. "a.jpeg" gives "JPEG", "b.PNG" gives "PNG", and anything
     * else, such as "c.gif", gives "WEBP". With no dot, lastIndexOf returns -1, the substring
     * starts at 0, and the whole absolute path falls to "WEBP".
     */
    public String getFileExtension(String displayName) {
        String extension = "";

        File imgFile = new File(displayName);
        extension = imgFile.getAbsolutePath().substring(imgFile.getAbsolutePath().lastIndexOf(".") + 1);
        if (extension.equals("jpg") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("jpeg")) {
            extension = "JPEG";
        } else if (extension.equals("png") || extension.equals("PNG")) {
            extension = "PNG";
        } else {
            extension = "WEBP";
        }
        return extension;
    }

    /**
     * Below 1 MiB the value is shown in Kb, below 1 GiB in Mb, below 1 TiB in Gb, each with two
     * decimals. For example 1536 bytes gives "1.50 Kb" and 5242880 gives "5.00 Mb". A count of 1
     * TiB or more matches no branch and returns "".
     */
    public String getByteToKb_MB(long fileByte) {

        String resultKbMb = "";
        float fileKbFloat = fileByte;
        float fileMbFloat = fileKbFloat;
        float fileGbFloat = fileKbFloat;

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;

        if (fileKbFloat < sizeMb) {
            resultKbMb = df.format(fileKbFloat / sizeKb) + " Kb";
        } else if (fileMbFloat < sizeGb) {
            resultKbMb = df.format(fileMbFloat / sizeMb) + " Mb";
        } else if (fileMbFloat < sizeKb * sizeGb) {
            resultKbMb = df.format(fileGbFloat / sizeGb) + " Gb";
        }

        return resultKbMb;
    }

    /**
     * Finds the content URI of an image by matching its absolute path against the DATA column. An
     * indexed file gives EXTERNAL_CONTENT_URI/<id>; an unindexed file that exists on disk gets a
     * new row holding only its path; a missing file gives null.
     */
    public Uri getImageContentUriFromFile(Context context, File imgFile) {
        String filePath = imgFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // If the cursor is empty, it means that the image does not exist in the database
            if (imgFile.exists()) {
                // Insert the image information into the database
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                // insert returns the new row's URI, or null if the provider refuses the row.
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    public static String getContentPath(Context context, Uri uri) {

        String result = null;

        String[] proj = {MediaStore.Images.Media.DATA};

        String selection = null;
        String[] selectionArgs = null;
        // Returns the DATA path of the first row, or null if the query fails or has no rows.
        Cursor cursor = context.getContentResolver().query(uri, proj, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                result = cursor.getString(column_index);
            }
            cursor.close();
        }

        return result;

    }

    /**
     * selectedItem is a file path; the image is attached as a content URI with a read grant so the
     * receiving app can open it.
     */
    public void singleFileShare(Context context, String selectedItem) {

        Uri uri = getImageContentUriFromFile(context, new File(selectedItem));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TITLE, "TEXT");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Try this amazing Photo Resizer." + Uri.parse("https://play.google.com/store/apps/details?id=com.example.photoresizer"));

        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.send_to)));

    }

    /**
     * Returns the text after the last slash, so "/a/b/c.jpg" gives "c.jpg" and a string with no
     * slash comes back whole.
     */
    public String getDisplayNameFromFilePath(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * Deletes the file if present, then scans its path so MediaStore updates its entry for that
     * path.
     */
    public void deleteFileByPathId(Context context, String selectedItem) {

        File fdelete = new File(selectedItem);

        if (fdelete.exists()) fdelete.delete();

        MediaScannerConnection.scanFile(context, new String[]{fdelete.getAbsolutePath()}, null, null);
    }

}
