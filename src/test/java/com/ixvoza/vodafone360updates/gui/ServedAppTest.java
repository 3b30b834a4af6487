package com.ixvoza.vodafone360updates.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.host.Host;
import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * What the screen tests share: the catalogue server (the stand-in serving a copy of the sample
 * folder, its links pointing at the stand-in), a device with a SIM, and the sync service bound
 * and run as Android runs it; and, for screen tests of other folders, the catalogue reached and
 * the side menu used as the user does.
 */
public abstract class ServedAppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected LocalServer server;
    protected HugoApplication app;

    @Before
    public void setUp() throws Exception {
        // Started before the copy, because the copy writes server.url() into the served documents'
        // links.
        server = new LocalServer(folder.getRoot()).start();
        Host.copyServed(Paths.get(getClass().getResource("/sample").toURI()), folder.getRoot().toPath(), server.url());
        app = (HugoApplication) RuntimeEnvironment.getApplication();
        // The app's home address points at the copied folder's home on this server, so the sync
        // fetches the sample documents.
        DatabaseHelper.getInstance(app).getClientSettingsTableController().insert("main.url", server.url() + "/home");
        readySim(app);
        Host.serveBindings(app, SyncService.class);
    }

    /** A ready SIM whose phone state the app may read (without one the start stops at the SIM error). */
    private static void readySim(Application app) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("26202");
        shadowOf(telephony).setSubscriberId("262021234567890");
        // Reading the subscriber id needs READ_PHONE_STATE, so it is granted along with the SIM
        // values.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Stopped on every test so the next test's server can start afresh.
        server.stop();
        // the app keeps its database helper in a static; the next test's app opens its own
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    /** Starts the launcher activity and lets the sync it asks for run. */
    protected MainActivity startMainActivity() {
        return startMainActivity(app);
    }

    private static MainActivity startMainActivity(Application app) {
        // setup() runs create, start and resume. The services the start asks for run next, and
        // only then is the main looper idled, so the screen built from the sync's results gets
        // posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedServices(app);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The catalogue as a user who went through the setup wizard and accepted the terms reaches it, on a device with
     * a SIM (for tests serving other folders).
     */
    public static MainActivity startCatalogue(Application app) {
        // With both flags set, the start passes the setup wizard and the terms and lands on the
        // catalogue.
        SettingsManager.setBooleanSetting(app, "setupwizardviewed", true);
        AppSettings.setBoolean(app, "setting.application.terms_and_conditions_accepted", true);
        // Repeated here because tests of other folders call this without this class's setUp.
        readySim(app);
        return startMainActivity(app);
    }

    /** The side menu as the user opens it, from the toolbar's menu icon of the screen shown; returned laid out. */
    public static RecyclerView openSideMenu(MainActivity activity) {
        // The menu icon sits in the shown fragment's view, so it is looked up through the fragment
        // container rather than the activity.
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.iv_toolbar_menu).performClick();
        ShadowLooper.idleMainLooper();
        // Laid out so the rows exist as children, because a list that was never laid out holds
        // none.
        return layOut((RecyclerView) activity.findViewById(R.id.navigation_menu));
    }

    /** As the user opens a screen of the side menu: the menu opened, then its row touched. */
    public static void openFromSideMenu(MainActivity activity, String title) {
        // The row's nav_container is touched, not the row view itself.
        row(openSideMenu(activity), R.id.tv_title_menu, title).findViewById(R.id.nav_container).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays a list out on a phone-sized screen, so that it holds its rows' views. */
    public static RecyclerView layOut(RecyclerView list) {
        // Exactly 480 by 1600 px. Rows that fall below 1600 px are not children, so row() cannot
        // find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** The row of a laid-out list whose text view (by id) shows the text. */
    public static View row(RecyclerView list, int textId, String text) {
        // Laid out again each time, so rows reflect adapter changes made since the last layout.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(textId);
            // contentEquals compares any CharSequence, styled text included. A row without that
            // text view yields null and is passed over.
            if (title != null && text.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test and names the missing text.
        throw new AssertionError("no row " + text);
    }

    /** The sync as its alarm starts it (the intent service run as Android runs it). */
    protected void syncOnAlarm() {
        // handleIntent runs the service's work on the test thread and returns when it is done.
        Robolectric.buildIntentService(SyncService.class, new Intent("com.ixvoza.vodafone360updates.intent.action.SERVICE")
                .setClass(app, SyncService.class)).create().handleIntent();
    }

    /** Replaces one served document. */
    protected void serve(String path, String text) throws Exception {
        // The path is taken relative to the served root. "{server}" becomes this server's URL, so
        // the document's links point here.
        Files.write(folder.getRoot().toPath().resolve(path), text.replace("{server}", server.url()).getBytes(StandardCharsets.UTF_8));
    }


    protected void runStartedServices() {
        runStartedServices(app);
    }

    private static void runStartedServices(Application app) {
        Intent intent;
        // Each call takes one record off the queue. Services started while a sync runs are queued
        // too, so they are picked up before the loop ends.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
                        // a bound service's record (no action) gets no start command, as on Android
            if (intent.getAction() != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(SyncService.class.getName())) {
                // Only SyncService records are run; any other started service is dropped.
                Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent();
            }
        }
    }

    /**
     * Texts in depth-first order. Buttons and edit fields count too, because they are TextViews.
     */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false if the view or any ancestor is not visible.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
