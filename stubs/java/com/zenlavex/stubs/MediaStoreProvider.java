/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have.
 * It answers the video query from the video files under external storage, as the media scanner
 * would have indexed them, and deletes by "_data". The start and the tests register it.
 */
package com.zenlavex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".avi", ".mkv", ".webm", ".mov", ".m4v", ".wmv"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> videos = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), videos);
        for (int i = 0; i < videos.size(); i++) {
            File file = videos.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // Ids are positions counted from 1 and may change between queries, unlike the
                // store's stable ids.
                row[c] = value(columns[c], i + 1, file);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, long id, File file) {
        String name = file.getName();
        switch (column) {
            case MediaStore.Video.Media._ID:
                return id;
            case MediaStore.Video.Media.TITLE:
                return name.substring(0, name.lastIndexOf('.'));
            case MediaStore.Video.Media.DATA:
                return file.getAbsolutePath();
            case MediaStore.Video.Media.BUCKET_DISPLAY_NAME:
                // A file at the top of storage gets no bucket name.
                return file.getParentFile().equals(Environment.getExternalStorageDirectory()) ? null : file.getParentFile().getName();
            case MediaStore.Video.Media.DATE_TAKEN:
                return file.lastModified();
            case MediaStore.Video.Media.SIZE:
                return file.length();
            default:
                // Duration and resolution are not indexed: the app reads them from the file.
                return null;
        }
    }

    /** The scanner skips hidden folders such as ".vidplayer". */
    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) {
                    collect(f, out);
                }
            } else if (isVideo(f.getName())) {
                out.add(f);
            }
        }
    }

    private static boolean isVideo(String name) {
        for (String extension : VIDEO_EXTENSIONS) {
            if (name.toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** Removes the indexed files whose "_data" equals the first argument. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selectionArgs == null || selectionArgs.length == 0) {
            return 0;
        }
        List<File> videos = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), videos);
        int deleted = 0;
        for (File f : videos) {
            if (f.getAbsolutePath().equals(selectionArgs[0]) && f.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
