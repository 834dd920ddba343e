/*
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks. It keeps
 * image rows in an in-memory SQLite table and, like the device's media scanner, picks up image
 * files written to external storage and drops rows whose file is gone, before every query.
 */
package com.melmerix.imageresizer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Media.DATA + " TEXT UNIQUE, " + Media.DISPLAY_NAME + " TEXT, " + Media.MIME_TYPE + " TEXT, "
                + Media.SIZE + " INTEGER, " + Media.WIDTH + " INTEGER, " + Media.HEIGHT + " INTEGER, "
                + Media.ORIENTATION + " INTEGER DEFAULT 0, " + Media.DATE_MODIFIED + " INTEGER)");
        return true;
    }

    /** A row needs DATA, or RELATIVE_PATH and DISPLAY_NAME, from which an empty file is made. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String relativePath = values.getAsString(Media.RELATIVE_PATH);
        row.remove(Media.RELATIVE_PATH);
        File file;
        if (values.containsKey(Media.DATA)) {
            file = new File(values.getAsString(Media.DATA));
        } else {
            File folder = new File(Environment.getExternalStorageDirectory(), relativePath);
            file = new File(folder, values.getAsString(Media.DISPLAY_NAME));
            try {
                folder.mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        row.put(Media.DATA, file.getAbsolutePath());
        row.put(Media.DISPLAY_NAME, file.getName());
        row.putAll(describe(file));
        long id = db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * The URI's collection is ignored here, and only a trailing numeric ID narrows the rows, so
     * every media URI reaches the one image table, unlike the device's media store, which keeps
     * images, video and other media in separate collections.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        return db.query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /** Deletes the matching rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        String[] args = whereArgs(uri, selectionArgs);
        try (Cursor cursor = db.query(TABLE, new String[]{Media.DATA}, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete(TABLE, where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /**
     * Always null in this stub, whereas the device's media store reports a MIME type for its image
     * URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = db.query(TABLE, new String[]{Media.DATA}, where(uri, null), whereArgs(uri, null),
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private static boolean hasId(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    private static String where(Uri uri, String selection) {
        return hasId(uri) ? DatabaseUtils.concatenateWhere(selection, Media._ID + " = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return hasId(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    /** What the scanner reads from a file: its size, date, type and pixel size. */
    private static ContentValues describe(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        ContentValues values = new ContentValues();
        values.put(Media.SIZE, file.length());
        values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(Media.WIDTH, Math.max(options.outWidth, 0));
        values.put(Media.HEIGHT, Math.max(options.outHeight, 0));
        if (options.outMimeType != null) {
            values.put(Media.MIME_TYPE, options.outMimeType);
        }
        return values;
    }

    private void scan() {
        List<String> known = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{Media._ID, Media.DATA}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(1));
                String[] id = {cursor.getString(0)};
                if (file.exists()) {
                    db.update(TABLE, describe(file), Media._ID + " = ?", id);
                    known.add(file.getAbsolutePath());
                } else {
                    db.delete(TABLE, Media._ID + " = ?", id);
                }
            }
        }
        List<File> found = new ArrayList<>();
        collectImages(Environment.getExternalStorageDirectory(), found);
        found.sort(Comparator.comparingLong(File::lastModified));
        for (File file : found) {
            if (!known.contains(file.getAbsolutePath())) {
                ContentValues row = describe(file);
                row.put(Media.DATA, file.getAbsolutePath());
                row.put(Media.DISPLAY_NAME, file.getName());
                db.insert(TABLE, null, row);
            }
        }
    }

    private static void collectImages(File folder, List<File> found) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectImages(file, found);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp)")) {
                found.add(file);
            }
        }
    }
}
