/*
 * Static file helpers: make directories, read and write whole byte arrays, size and delete a file
 * tree recursively, and map a file: or content: uri to a file system path. Streams and cursors are
 * closed in finally blocks, so they are released even when reading or writing fails.
 */
package com.galledex.iball.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class FileUtils {

    /**
     * Makes the directory and any missing parents; an existing one is left as it is.
     */
    public static void createDir(String path) {
        // mkdirs returns false for a directory that already exists; that result is not checked, so
        // calling this again is harmless.
        new File(path).mkdirs();
    }

    /**
     * Reads the whole file into memory in 8 KB chunks and returns it as one array; a missing file
     * throws before anything is read.
     */
    public static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Writes data to the file at path, after its current content when append is true, in place of
     * it otherwise.
     */
    public static void writeBytes(String path, byte[] data, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(path, append);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Size in bytes of a file, or of all the files under a directory; 0 when it does not exist.
     */
    public static long getSize(File file) {
        // A directory's size is the sum over its children at every depth. listFiles gives null
        // when the directory cannot be read, which counts as 0.
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getSize(child);
                }
            }
            return size;
        }
        // File.length() is 0 for a path that does not exist.
        return file.length();
    }

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static void delete(File file) {
        // listFiles is null for a plain file, so only directories recurse. Children go first
        // because a directory can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The file system path behind a file: uri, or behind a content: uri through the DATA column of
     * its provider (MediaStore's). A uri that leads to no path throws URISyntaxException.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        String path = null;
        // A file: uri already holds the path itself.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    // moveToFirst is false when the provider returns no row, leaving path null.
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Reached with null for any other scheme, such as http, and for a content uri its provider
        // could not resolve.
        if (path == null) {
            throw new URISyntaxException(String.valueOf(uri), "no file path");
        }
        return path;
    }
}
