/*
 * Exercises the login flow against a LocalServer serving a temporary folder: each file written
 * there answers the request for its name, and a matching .headers file adds response headers.
 * setUp saves home links that send the login and check-authorization requests to that server.
 * Tests build SecureTokens with a backdated received time, so a token's age against its max age
 * decides whether the drawer offers logout and whether LoginService asks for a new token. The last
 * test opens the login page through a served home document.
 */
package com.ixvoza.vodafone360updates.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.ixvoza.host.AndroidHttpHeaders;
import com.ixvoza.host.Host;
import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.common.NavMenuFactory;
import com.ixvoza.vodafone360updates.common.NavMenuItem;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.communication.entities.home.HomeLinks;
import com.ixvoza.vodafone360updates.gui.ServedAppTest;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.fragment.VodafoneIdFragment;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * J6, ID login, logout and implicit login: the drawer's login item and the token renewal both follow the
 * secure token's validity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HugoApplication app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        AndroidHttpHeaders.install();
        app = (HugoApplication) RuntimeEnvironment.getApplication();
        server = new LocalServer(folder.getRoot()).start();
        HomeLinks links = new HomeLinks();
        links.setAuthorizeWithLogin(new Link(server.url() + "/login", "GET"));
        links.setCheckAuthorization(new Link(server.url() + "/check-authorization", "GET"));
        // Both links point at this test's server, so every login request is recorded by it.
        app.getDatabaseController().getHomeLinkTableController().saveHomeLinks(links);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawerOffersLoginUntilTheTokenIsValidThenLogout() {
        assertEquals(VodafoneIdFragment.class, loginItem().getFragmentClass());

        // token(3600, 0) is just received, so it is well inside its hour and the item turns into
        // logout.
        AppSettings.saveSecureToken(app, token(3600, 0));
        assertTrue(loginItem().isLogout());

        // an expired token is as good as none
        AppSettings.saveSecureToken(app, token(3600, 3601));
        assertFalse(loginItem().isLogout());
        assertEquals(VodafoneIdFragment.class, loginItem().getFragmentClass());
    }

    @Test
    public void implicitLoginRenewsOnlyATokenPastHalfItsLife() throws Exception {
        AppSettings.saveSecureToken(app, token(3600, 1000));
        LoginService service = implicitLogin();
        // Waits in 20 ms steps for at most 10 s, idling the main looper each round so work the
        // service queues there can run. If the service never stops itself, the assertion after the
        // loop fails.
        for (long end = System.currentTimeMillis() + 10000; !shadowOf(service).isStoppedBySelf()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // At age 1000 of 3600 seconds the token is not yet past half its life (1800), so the
        // service stops without any request.
        assertTrue(server.requests().isEmpty());

        // At 2000 seconds the token is past 1800, so the service asks the server.
        SecureToken old = token(3600, 2000);
        AppSettings.saveSecureToken(app, old);
        implicitLogin();
        for (long end = System.currentTimeMillis() + 10000; server.requests().isEmpty()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        // Nothing is written for check-authorization in this test, so its answer sets no new
        // cookie.
        assertEquals("/check-authorization", server.requests().get(0).path);
        // the server gave no new token: the one held stays
        assertEquals(old.getReceived(), AppSettings.getSecureToken(app).getReceived());
    }

    @Test
    public void implicitLoginStoresTheTokenTheServerGivesAndTheDrawerOffersLogout() throws Exception {
        // An empty body with a Set-Cookie header: its domain matches the one token() sets, and its
        // Max-Age gives the renewed token 7200 seconds.
        folder.newFile("check-authorization");
        Files.write(folder.newFile("check-authorization.headers").toPath(),
                "Set-Cookie: SSPID=sspid-2; Max-Age=7200; Domain=127.0.0.1\n".getBytes(StandardCharsets.UTF_8));
        // 3601 seconds is one past the max age, so the drawer still offers login and renewal is
        // due.
        AppSettings.saveSecureToken(app, token(3600, 3601));
        assertFalse(loginItem().isLogout());

        LoginService service = implicitLogin();
        for (long end = System.currentTimeMillis() + 10000; !shadowOf(service).isStoppedBySelf()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals("/check-authorization", server.requests().get(0).path);
        SecureToken renewed = AppSettings.getSecureToken(app);
        assertEquals("sspid-2", renewed.getSSPID());
        assertEquals(7200, renewed.getMaxAge());
        // Just received with 7200 seconds, the new token is far from half of its life.
        assertTrue(renewed.isStillHalfValid());
        assertTrue(loginItem().isLogout());
    }

    @Test
    public void loginPageOpensFromTheSideMenuAndIsShownOnceLoaded() throws Exception {
        // The home document gives the login link and a translations link. Its one translation
        // supplies the side-menu label Login that openFromSideMenu looks for.
        AppSettings.setString(app, "main.url", server.url() + "/home");
        Files.write(folder.newFile("home").toPath(), ("{ \"links\": { \"http://a42.ixvoza.com/rels/start-one/authorize-with-login\":"
                + " { \"href\": \"" + server.url() + "/login\" }, \"http://a42.ixvoza.com/rels/a42/client/translations\":"
                + " { \"href\": \"" + server.url() + "/translations\" } } }").getBytes(StandardCharsets.UTF_8));
        Files.write(folder.newFile("translations").toPath(),
                "{ \"translations\": { \"so.sidemenu.vodafoneid.login\": \"Login\" } }".getBytes(StandardCharsets.UTF_8));
        Host.serveBindings(app, SyncService.class);
        MainActivity activity = ServedAppTest.startCatalogue(app);
        ServedAppTest.openFromSideMenu(activity, "Login");

        Fragment login = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(login instanceof VodafoneIdFragment);
        WebView page = (WebView) login.getView().findViewById(R.id.webview_login_app);
        // The web view loads the login link from the served home document.
        assertEquals(server.url() + "/login", shadowOf(page).getLastLoadedUrl());
        // the page has loaded: Android's web view tells its client
        shadowOf(page).getWebViewClient().onPageFinished(page, server.url() + "/login");
        // Idling the main looper lets work queued by the client run before the visibility check.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    /**
     * Returns the first menu item that is a logout or opens VodafoneIdFragment, or null when
     * neither exists. In that case the caller's next call fails with a NullPointerException.
     */
    private NavMenuItem loginItem() {
        for (NavMenuItem item : NavMenuFactory.getInstance().getMenuItems(app)) {
            if (item.isLogout() || item.getFragmentClass() == VodafoneIdFragment.class) {
                return item;
            }
        }
        return null;
    }

    /** Starts the login service as the sync does. */
    private LoginService implicitLogin() {
        // startCommand with start id 1 runs onStartCommand, and get() returns the instance whose
        // shadow tells whether it stopped itself.
        Intent intent = new Intent(app, LoginService.class).setAction("com.ixvoza.startone.implicit_login");
        return Robolectric.buildService(LoginService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * received is backdated by ageSeconds, so token(3600, 3601) is one second past its 3600-second
     * max age.
     */
    private static SecureToken token(long maxAgeSeconds, long ageSeconds) {
        SecureToken token = new SecureToken();
        token.setSSPID("sspid-1");
        token.setMaxAge(maxAgeSeconds);
        token.setReceived(new Date(System.currentTimeMillis() - ageSeconds * 1000));
        token.setDomain("127.0.0.1");
        return token;
    }
}
