/*
 * Stores image bytes as files in the app's cache directory and maps cache file names to content
 * Uris through ProviderUris. saveImage resolves the target with cacheFile, replaces any existing
 * file of that name, and writes the bytes through a buffered stream, throwing on failure instead
 * of returning false.
 */
package com.ixvoza.smhs.support;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvoza.smhs.database.baseclasses.ProviderUris;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class ImageFiles {

    public static final File cacheFile(Context context, String filename) {
        // Rejects any name containing "..", so a name cannot step out of the cache directory; a
        // null name throws NullPointerException from contains().
        if (filename.contains("..")) throw new IllegalArgumentException();
        return new File(context.getCacheDir() + File.separator + filename);
    }

    static final Uri cacheUri(Context context, String filename) {
        // A null or empty name yields null instead of a Uri.
        return !TextUtils.isEmpty(filename) ? ProviderUris.localFileUri(context, filename) : null;
    }

    public static final boolean saveImage(Context context, byte[] bytes, String filename) throws IOException {
        if (bytes == null || bytes.length <= 0) throw new IllegalArgumentException("Image data array cannot be null");
        File file = cacheFile(context, filename);
        // createNewFile returns false both on failure and when the file already exists, so
        // exists() tells the two apart; an existing file is deleted and created again before
        // writing.
        if (!file.createNewFile()) {
            if (!file.exists()) {
                throw new IOException("Cannot create file " + file.getPath());
            } else {
                file.delete(); // replace the existing file
                if (!file.createNewFile()) {
                    throw new IOException("Cannot create file " + file.getPath()); // give up
                }
            }
        }
        BufferedOutputStream output = null;
        try {
            // 32 KB write buffer.
            output = new BufferedOutputStream(new FileOutputStream(file), 32 * 1024);
            output.write(bytes);
            output.flush();
            return true;
        } finally {
            try {
                // If the FileOutputStream could not be opened, output is still null here; the
                // resulting exception from close is swallowed so the original IOException is the
                // one that propagates.
                output.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * One shared filter instance for the whole app.
     */
    public static final FilenameFilter cacheFileFilter = new CacheFileFilter();
}
