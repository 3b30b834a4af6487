package com.ixvoza.host;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Host part: on a device every installed package is signed; Robolectric's package manager gives the app's own
 * package no signature. This shadow signs it with a debug certificate (host/debug-certificate.der), as a debug
 * build on a device is.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowSignedPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Only when signatures were asked for and none is set, so a signature a test set itself is
        // kept.
        if (info != null && info.signatures == null && (flags & PackageManager.GET_SIGNATURES) != 0) {
            // The certificate is read again on every call.
            info.signatures = new Signature[] {new Signature(debugCertificate())};
        }
        return info;
    }

    private static byte[] debugCertificate() {
        // The leading slash looks the resource up from the classpath root.
        try (InputStream in = ShadowSignedPackageManager.class.getResourceAsStream("/host/debug-certificate.der")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at end of stream (-1); a read of 0 cannot happen with a non-empty buffer.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
