package com.ixvoza.smhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.host.Host;
import com.ixvoza.smhs.services.ImageDownloaderService;
import com.ixvoza.smhs.services.RefreshService;
import com.ixvoza.smhs.services.UIRefreshService;
import com.ixvoza.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The home-screen widget as the app arms it: placed on the home screen, it refreshes its data from
 * the widget API server (the local stand-in, named in the debug config file) and draws the
 * dashboards it was served into its RemoteViews, with the icons it downloads and caches.
 */
@RunWith(RobolectricTestRunner.class)
public class SMHSDashboardProviderTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private LocalServer server;
    private Application app;
    private ShadowAppWidgetManager widgets;
    private ServiceController<ImageDownloaderService> downloader;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("26202");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void updateDrawsTheServedDashboards() throws Exception {
        int widgetId = placeWidget("server");

        List<String> paths = new ArrayList<String>();
        for (LocalServer.Request request : server.requests()) {
            paths.add(request.path);
        }
        assertTrue(paths.toString(), paths.contains("/ssp/api/profile/262"));
        assertTrue(paths.toString(), paths.contains("/ssp/api/services/consumer"));

        View widget = widgets.getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_main).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_error).getVisibility());
        ViewGroup container = (ViewGroup) widget.findViewById(R.id.widget_dashboardscontainer);
        assertEquals(1, container.getChildCount());
        assertEquals("My plan", text(container, R.id.widget_numerictitletext1_name));
        assertEquals("2 GB", text(container, R.id.widget_numerictitletext1_value));
        // the launcher row fills the top-4 area, not a dashboard page
        assertEquals("Mail", text(widget, R.id.widget_top4app_txt1));
        // two dashboards: the arrows page between them
        assertEquals(View.VISIBLE, widget.findViewById(R.id.dashboards_arrow_right).getVisibility());
    }

    @Test
    public void aServedIconIsDrawnOnceDownloaded() throws Exception {
        int widgetId = placeWidget("icons");

        // the Mail icon is downloaded on the downloader's own thread and cached; the refresh that follows draws it
        for (int i = 0; i < 500 && mailIcon(widgetId).getDrawable() == null; i++) {
            Thread.sleep(20);
            runStartedServices();
        }
        assertTrue(server.requests().stream().anyMatch(request -> request.path.equals("/img/mail.png")));
        // the served picture's colour, not an empty bitmap of its size
        assertEquals(Color.RED, ((BitmapDrawable) mailIcon(widgetId).getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void clicksPageRightAndLaunchATopApp() throws Exception {
        int widgetId = placeWidget("server");
        installLaunchable("com.example.mail");

        click(widgets.getViewFor(widgetId), R.id.dashboards_arrow_right);
        // the slide: the plan leaves, the news comes in as the current dashboard
        View widget = widgets.getViewFor(widgetId);
        assertTrue(hasText(widget.findViewById(R.id.widget_dashboardanim_prevdash_container), "My plan"));
        assertTrue(hasText(widget.findViewById(R.id.widget_dashboardanim_currdash_container), "News"));
        assertFalse(hasText(widget.findViewById(R.id.widget_dashboardanim_currdash_container), "My plan"));

        click(widgets.getViewFor(widgetId), R.id.widget_top4app_layout1);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.mail", launched.getComponent().getPackageName());
    }

    @Test
    public void anAnswerNotInTheWidgetsContentTypeIsRefused() throws Exception {
        // the service list comes back typed as a web page (text/html), not as the widget API's type
        int widgetId = placeWidget("refused");
        assertEquals("/ssp/api/services/consumer", server.requests().get(server.requests().size() - 1).path);

        View widget = widgets.getViewFor(widgetId);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_main).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_error).getVisibility());
    }

    @Test
    public void anEmptyServiceListIsARefreshNotAServerError() throws Exception {
        serve("server");
        // the server has no dashboards for this profile
        Files.write(served.getRoot().toPath().resolve("ssp/api/services/consumer"),
                "{ \"services\": [] }".getBytes(StandardCharsets.UTF_8));
        int widgetId = placeServedWidget();

        // nothing to draw, but the refresh did not fail: no server error is shown
        View widget = widgets.getViewFor(widgetId);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_error).getVisibility());
    }

    @Test
    public void aModuleIdWithAnAmpersandIsStoredAndDrawn() throws Exception {
        serve("server");
        Files.write(served.getRoot().toPath().resolve("ssp/api/services/consumer"),
                ("{ \"services\": [ { \"metadata\": {\"type\": \"LOCAL\", \"isMyServices\": true}, \"dashboard\": {"
                        + " \"ModuleID\": \"calls&data\", \"LayoutID\": \"numerictitletext1\","
                        + " \"LayoutData\": {\"title\": \"My plan\", \"label\": \"Data left\", \"value\": \"2 GB\"} } } ] }")
                        .getBytes(StandardCharsets.UTF_8));
        int widgetId = placeServedWidget();

        // the module's key is written with its ampersand whole, so the dashboard is stored and drawn
        ViewGroup container = (ViewGroup) widgets.getViewFor(widgetId).findViewById(R.id.widget_dashboardscontainer);
        assertEquals("My plan", text(container, R.id.widget_numerictitletext1_name));
    }

    /** Places the widget on the home screen with the stand-in server serving {@code folder}, and lets it refresh. */
    private int placeWidget(String folder) throws Exception {
        serve(folder);
        return placeServedWidget();
    }

    /** Starts the stand-in server on a copy of {@code folder} and names it in the debug config file. */
    private void serve(String folder) throws Exception {
        server = new LocalServer(served.getRoot()).start();
        Host.copyServed(Paths.get(getClass().getResource(folder).toURI()), served.getRoot().toPath(), server.url());
        try (FileWriter debugConfig = new FileWriter(new File(Environment.getExternalStorageDirectory(), "smhs_debug_config"))) {
            debugConfig.write("apiurl: " + server.url() + "/ssp/api\n");
        }
    }

    /** Places the widget on the home screen, served as set up, and lets it refresh. */
    private int placeServedWidget() throws Exception {
        // the widget part starts again, now with its config file present (the app's start ran before it was written)
        StartWidget.init(app, false);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(SMHSDashboardProvider.class, R.layout.main_layout);
        // the home screen reports the widget's size
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 400);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 160);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(widgetId, size);
        runStartedServices();
        return widgetId;
    }

    /** The user taps a view: its pending intent reaches the provider, which starts the services. */
    private void click(View widget, int id) {
        widget.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    private void installLaunchable(String packageName) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ImageView mailIcon(int widgetId) {
        return (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.widget_top4app_img1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the services the widget started, as Android would, until none is left. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(RefreshService.class.getName())) {
                Robolectric.buildIntentService(RefreshService.class, intent).create().handleIntent();
            } else if (name.equals(UIRefreshService.class.getName())) {
                Robolectric.buildService(UIRefreshService.class, intent).create().startCommand(0, 1);
            } else if (name.equals(ImageDownloaderService.class.getName())) {
                // a started service lives on: later starts reach the same downloader
                downloader = downloader != null ? downloader : Robolectric.buildService(ImageDownloaderService.class).create();
                downloader.withIntent(intent).startCommand(0, 1);
            }
        }
    }
}
