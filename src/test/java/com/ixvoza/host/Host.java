package com.ixvoza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Host part: what Android does for the app and Robolectric leaves to the caller.
 */
public final class Host {

    private Host() {
    }

    /**
     * Copies a served folder, writing the stand-in server's address where its documents say "{server}"; pictures
     * are copied unchanged.
     */
    public static void copyServed(Path from, Path to, String url) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields a directory before its contents, so createDirectories runs before
            // any file inside is written.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Going through a string lets the source and target paths come from different file
                // systems.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // ISO-8859-1 maps each byte to one char and back, so pictures survive
                    // unchanged unless they hold the bytes of "{server}".
                    String text = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                    Files.write(target, text.replace("{server}", url).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
    }

    /** Binds the app's own services as Android does: the service is created and its onBind answer handed on. */
    @SafeVarargs
    public static void serveBindings(Application app, Class<? extends Service>... services) {
        for (Class<? extends Service> type : services) {
            Intent intent = new Intent(app, type);
            // create() runs onCreate before onBind is asked, as Android does.
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                    service.onBind(intent));
        }
    }

    /** The battery state Android always keeps sticky; the installers read it before they install. */
    public static void announceBattery(Application app) {
        // Level 80 of scale 100, that is 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * A package broadcast (PACKAGE_ADDED, _REMOVED, _REPLACED with "package:NAME" data) as Android sends it to the
     * receivers the manifests declare for it: only to an app targeting a level below O (26), as for every implicit
     * broadcast. Robolectric registers manifest receivers by their actions alone, which no broadcast with data matches.
     */
    public static void broadcastPackage(Application app, String action, String packageName) throws Exception {
        Intent intent = new Intent(action, Uri.fromParts("package", packageName, null));
        // From O (26) on, manifest receivers get no implicit broadcast, so nothing is delivered.
        if (app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            return;
        }
        // Each receiver gets a new instance and its own copy of the intent; the class needs a
        // no-argument constructor.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, new Intent(intent));
        }
    }

    /** Writes a package to be served: an archive holding its manifest. */
    public static void writeApk(Path apk) throws IOException {
        Files.createDirectories(apk.getParent());
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // The archive holds only a minimal manifest, with no code or signature.
            zip.write("<manifest/>".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Draws a shown activity's window frame by frame (60 a second) for the time given, as Android's renderer does;
     * Robolectric's legacy graphics draw no frame, and its native graphics have no Linux Arm build.
     */
    public static void drawFrames(Activity activity, Duration time) {
        View window = activity.getWindow().getDecorView();
        // At least 1 by 1, because a bitmap cannot be made with a width or height of 0, as for a
        // window not yet laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888));
        // 16 ms a frame, about 60 a second: one second gives 62 frames, and under 16 ms gives
        // none.
        for (long frames = time.toMillis() / 16; frames > 0; frames--) {
            window.draw(canvas);
            // Advances the main looper's clock by one frame, so posted work and animations step
            // along with the drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
