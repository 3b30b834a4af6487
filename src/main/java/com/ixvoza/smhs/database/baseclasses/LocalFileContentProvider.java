/*
 * Serves files read-only: openAssetFile first looks for the URI path among the app's bundled
 * assets and otherwise falls back to openFile, which opens a cached image file located by
 * ImageFiles.cacheFile. Every type is reported as image/png, and query, insert, update and delete
 * always throw UnsupportedOperationException.
 */
package com.ixvoza.smhs.database.baseclasses;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ixvoza.smhs.support.ImageFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalFileContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // bulletproof for possible attempts to load files from parent folders
        if (uri.toString().contains("..")) {
            throw new IllegalArgumentException();
        }

        AssetFileDescriptor fd = null;

        try {
            // Strips the leading slash, so /icons/a.png is opened as the asset icons/a.png.
            fd = getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException e) {
            // The base implementation calls openFile and wraps its descriptor, so an asset miss
            // continues to the image cache.
            fd = super.openAssetFile(uri, mode);
        }
        return fd;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getPath is decoded, so a segment encoded by ProviderUris.localFileUri, such as
        // a%2Fb.png, comes back as a/b.png.
        String url = uri.getPath();
        if (url.startsWith("/")) {
            url = url.substring(1);
        }

        File file = ImageFiles.cacheFile(getContext(), url);
        // Each open sets the file's modification time to now, so it records the last read.
        file.setLastModified(System.currentTimeMillis());
        // The mode argument is not used and the file is always opened read-only; open throws
        // FileNotFoundException if the file is missing.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // the cached images are stored as PNG (ImageDownloadTask)
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int delete(Uri url, String where, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }
}
