package com.ixvoza.host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Host part: Android decodes a picture that a content provider hands over as a file (an ImageView showing a
 * content: uri, as a widget's RemoteViews do); Robolectric's decoder reads pictures from streams and answers a
 * file descriptor with no decoder. This shadow reads the descriptor's bytes and decodes those (a stream would be
 * read once for the size and leave nothing to decode the pixels from).
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFdImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source)
            throws IOException {
        // Reads from the descriptor's current position to its end; length is not used, so the
        // picture must be the rest of the file.
        byte[] picture = new FileInputStream(fd).readAllBytes();
        // The whole array goes to Robolectric's byte-array decoder, from offset 0.
        return nCreate(picture, 0, picture.length, preferAnimation, source);
    }
}
