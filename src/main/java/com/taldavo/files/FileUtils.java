/*
 * Turns a content Uri into a path the app can open, by streaming the Uri's bytes into a new file
 * in the app cache.
 */
package com.taldavo.files;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves a content Uri to a file the app can read: the content is copied to the cache.
 */
public class FileUtils {

    /** The path of a cache copy of the Uri's content, or null when it cannot be read. */
    public static String getPath(Context context, Uri uri) {
        // The millisecond stamp keeps one pick from overwriting the copy of an earlier one; the
        // .jpg suffix is fixed, whatever the content type.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure while opening or copying, including a Uri that yields no stream, gives
            // the caller null instead of an exception.
            return null;
        }
    }
}
