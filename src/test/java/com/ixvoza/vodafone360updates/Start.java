package com.ixvoza.vodafone360updates;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.events.SyncDataEvent;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Runs the app in its host, Robolectric: the Application from the manifest, the launcher activity, and the
 * stand-in server serving the folder named by -Dsample (default src/test/resources/sample). The client setting
 * main.url points the app at the server; "{server}" in the served documents stands for the server's address.
 * Prints the visible texts of the first screens. Run: mvn -q -B test -Dtest=Start -Dsample=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    private HugoApplication app;
    private ServiceController<SyncService> syncService;
    /**
     * Incremented for each start, so every start gets its own id as on a device.
     */
    private int startId;

    @Test
    public void start() throws Exception {
        File served = Files.createTempDirectory("sample").toFile();
        LocalServer server = new LocalServer(served).start();
        // -Dsample must name an existing folder; copy throws otherwise.
        copy(new File(System.getProperty("sample", "src/test/resources/sample")), served, server.url());

        // An operator build, on which the app comes preinstalled as the system client.
        ShadowSystemProperties.override("ro.build.target_operator", "vdf");
        // With LazyApplication ON the Application is created here, on first access, so it sees the
        // system property set above.
        app = (HugoApplication) RuntimeEnvironment.getApplication();
        // The device: a SIM that is ready and readable, on the network Robolectric reports as connected.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimOperator("26202");
        phone.setSubscriberId("262020000000001");
        // Lets the app read the subscriber id set just before.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Set before the launch, since the first screen already loads the home document.
        AppSettings.setString(app, "main.url", server.url() + "/home");

        // Android creates a bound service once; the same instance then gets the started intents.
        Intent bind = new Intent(app, SyncService.class);
        // Bound first: the service controller keeps this instance, and the sync intents started
        // later go to it.
        syncService = Robolectric.buildService(SyncService.class, bind).create();
        IBinder binder = syncService.get().onBind(bind);
        // bindService for this intent now returns this binder rather than none.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SyncService.class), binder);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(launch.getComponent(), 0);
        // For an activity-alias the launcher entry names the alias; the class to build is its
        // target.
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        System.out.println("Launcher: " + launch.getComponent().getClassName() + " -> " + target);
        // setup takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), launch)
                .setup().get();
        settle();
        print("Splash", activity);

        runServicesUntilSynced(activity);
        print("After the sync", activity);

        // The introduction's button leads page by page to the catalogue.
        try {
            // At most 5 pages; stops once the button is gone or hidden.
            for (int i = 0; i < 5 && activity.findViewById(R.id.bt_introduction) != null
                    && activity.findViewById(R.id.bt_introduction).isShown(); i++) {
                activity.findViewById(R.id.bt_introduction).performClick();
                settle();
                runServicesUntilSynced(activity);
                print("After the introduction button", activity);
            }
        } catch (RuntimeException e) {
            System.out.println("(the app failed: " + e + ")");
            e.printStackTrace(System.out);
        }

        System.out.println("== Requests to the stand-in server");
        for (LocalServer.Request request : server.requests()) {
            System.out.println("  " + request.method + " " + request.path);
        }
        server.stop();
    }

    /** Runs the started sync intents until a sync has finished and the splash screen is gone (at most 30 s). */
    private void runServicesUntilSynced(Activity activity) throws InterruptedException {
        // 30 s deadline against a sync that never finishes.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Robolectric lists MainActivity's bind intent (no action) among them; Android does not start it
                if (started.getComponent() != null && started.getAction() != null
                        && SyncService.class.getName().equals(started.getComponent().getClassName())) {
                    // Only intents with an action reach the service; each gets the next start id.
                    syncService.withIntent(started).startCommand(0, ++startId);
                } else {
                    System.out.println("(started, not run here: " + started + ")");
                }
            }
            settle();
            SyncDataEvent event = app.getLastSyncEvent();
            // Done only when the last sync event is finished, no sync is running and the Splash
            // fragment is gone.
            if (event != null && event.isFinished() && !app.isSyncRunning() && !visibleFragments(activity).contains("Splash")) {
                settle();
                return;
            }
            // Waits between rounds instead of spinning until the deadline.
            Thread.sleep(200);
        }
        System.out.println("(the sync did not finish within 30 s)");
    }

    private static void settle() {
        // Advances the main looper's clock by 3 s, so delayed posts due within it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String visibleFragments(Activity activity) {
        StringBuilder fragments = new StringBuilder();
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    fragments.append(' ').append(fragment.getClass().getSimpleName());
                }
            }
        }
        return fragments.toString();
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title + ":" + visibleFragments(activity));
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void printTexts(View view, String indent) {
        // Hidden or off-screen views are skipped with all their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText().toString().trim())) {
            System.out.println(indent + ((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Copies the sample folder, writing the server's address where the documents say "{server}". */
    private static void copy(File from, File to, String url) throws IOException {
        to.mkdirs();
        for (File file : from.listFiles()) {
            File dest = new File(to, file.getName());
            if (file.isDirectory()) {
                copy(file, dest, url);
            } else {
                // ISO-8859-1 maps each byte to one char and back, so bytes that are not text
                // survive the copy; only the ASCII "{server}" is replaced.
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                Files.write(dest.toPath(), text.replace("{server}", url).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }
}
