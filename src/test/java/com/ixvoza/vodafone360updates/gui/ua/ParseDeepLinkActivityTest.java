/*
 * Follows dashboard deep links through the manifest into MainActivity and checks which screen
 * opens. It uses serve, startMainActivity, runStartedServices, app and server from ServedAppTest.
 * Before each test it serves a Tools subcategory holding one item named "subscriptions" with
 * entries s1 and s2, each with its own web link, marks the first-run steps done and starts
 * MainActivity once. follow() then drives the trampoline, builds MainActivity from the intent it
 * started, runs the started services and idles. loadedPage() reads the URL the WebView last
 * loaded.
 */
package com.ixvoza.vodafone360updates.gui.ua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.ServedAppTest;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.fragment.SubCategoryList;
import com.ixvoza.vodafone360updates.gui.fragment.WebViewFragment;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A dashboard deep link (path dashboard/NAME/item/ID) as Android hands it to the app: the manifest
 * routes it to ParseDeepLinkActivity, which opens MainActivity on the catalogue, and that opens the
 * page of the named dashboard's item.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseDeepLinkActivityTest extends ServedAppTest {

    @Before
    public void catalogueWithSubscriptionsSynced() throws Exception {
        // The loaded-page assertions expect "{server}" in these hrefs to read as server.url().
        serve("subcategories/tools", "{ \"name\": \"Tools\", \"rank\": 2,"
                + " \"style\": { \"itemLayout\": \"carousel\", \"backgroundColor\": \"#007C92\" },"
                + " \"links\": { \"self\": { \"href\": \"{server}/subcategories/tools\" },"
                + " \"http://a42.ixvoza.com/rels/sc2/catalog-item\": [ { \"href\": \"{server}/items/subscriptions\" } ] } }");
        // The item's name "subscriptions" is the dashboard NAME a link uses, and s1 and s2 are its
        // item IDs. The preview's own web link is where an unknown ID falls back.
        serve("items/subscriptions", "{ \"type\": \"service\", \"name\": \"subscriptions\", \"id\": \"2003\", \"rank\": 1,"
                + " \"links\": { \"self\": { \"href\": \"{server}/items/subscriptions\" } },"
                + " \"preview\": { \"layout\": \"subscriptions1\", \"displayName\": \"My subscriptions\", \"style\": { \"visible\": true },"
                + " \"links\": { \"http://a42.ixvoza.com/rels/a42/cta/web\": { \"href\": \"{server}/web/subscriptions.html\" } },"
                + " \"items\": ["
                + " { \"id\": \"s1\", \"displayName\": \"Music pass\", \"links\": { \"http://a42.ixvoza.com/rels/a42/cta/web\": { \"href\": \"{server}/web/s1.html\" } } },"
                + " { \"id\": \"s2\", \"displayName\": \"Cloud storage\", \"links\": { \"http://a42.ixvoza.com/rels/a42/cta/web\": { \"href\": \"{server}/web/s2.html\" } } } ] } }");
        // First-run steps are marked done so MainActivity opens the catalogue instead of its
        // introduction.
        AppSettings.setBoolean(app, "setting.application.terms_and_conditions_accepted", true);
        AppSettings.setDeviceRootedAccepted(app);
        SettingsManager.setBooleanSetting(app, "setupwizardviewed", true);
        startMainActivity();
    }

    @Test
    public void dashboardItemLinkOpensThatItemsPage() {
        // The path names dashboard "subscriptions" and item s2, so the page is s2's web link,
        // server.url() + "/web/s2.html".
        MainActivity activity = follow("vfupdates:///dashboard/subscriptions/item/s2");

        assertEquals(server.url() + "/web/s2.html", loadedPage(activity));
    }

    @Test
    public void badLinksFallBack() {
        // an item id the dashboard lacks: the dashboard's own page
        assertEquals(server.url() + "/web/subscriptions.html", loadedPage(follow("vfupdates:///dashboard/subscriptions/item/s9")));
        // a dashboard the catalogue lacks: the catalogue
        assertTrue(screen(follow("vfupdates:///dashboard/nosuch/item/s2")) instanceof SubCategoryList);
        // not a dashboard path: nothing is opened
        ParseDeepLinkActivity trampoline = trampoline("vfupdates:///settings");
        assertTrue(trampoline.isFinishing());
        assertNull(shadowOf(trampoline).getNextStartedActivity());
    }

    /** The link as Android delivers it: resolved through the manifest, the activity it starts then started. */
    private MainActivity follow(String link) {
        ParseDeepLinkActivity trampoline = trampoline(link);
        assertTrue(trampoline.isFinishing());
        Intent started = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // MainActivity is built from the intent the trampoline started, so it gets the link as
        // Android would deliver it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Runs the started sync, then drains the looper so the screen the link leads to has been
        // opened.
        runStartedServices();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private ParseDeepLinkActivity trampoline(String link) {
        // BROWSABLE is added as a browser adds it; resolveActivity then checks that the manifest's
        // filter routes the link to the trampoline.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ParseDeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(ParseDeepLinkActivity.class, view).setup().get();
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String loadedPage(MainActivity activity) {
        Fragment screen = screen(activity);
        // The message shows which fragment was current when it was not a WebViewFragment.
        assertTrue(String.valueOf(screen), screen instanceof WebViewFragment);
        return shadowOf((WebView) screen.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
