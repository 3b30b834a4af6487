package com.ixvoza.vodafone360updates.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.ixvoza.host.Host;
import com.ixvoza.host.ShadowCommittedSession;
import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.sew.database.BaseDatabase;
import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardActivationActivity;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardDialogActivity;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardLoginAppActivity;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardSummaryActivity;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardWelcomeActivity;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * J5, the setup wizard from boot: the agent's notification, Welcome, the services the wizard server offers,
 * activation.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HugoApplication app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = (HugoApplication) RuntimeEnvironment.getApplication();
        // a preinstalled client on a device with a ready SIM, on Wi-Fi
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        app.isSystemClient(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("262021234567890");
        shadowOf(telephony).setSimOperator("26202");
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setImei("356938035643809");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // the wizard's server (it reads the requests the app encrypts), set in the settings row res/raw/settings fills
        server = new LocalServer(folder.getRoot()).readBodiesWith(AesCipher::decrypt).start();
        SettingsManager.setStringSetting(app, "httpsprodurl", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // the wizard keeps its database helper in a static; the next test's app opens its own
        ReflectionHelpers.setStaticField(BaseDatabase.class, "instance", null);
    }

    @Test
    public void bootLeadsThroughTheNotificationAndWelcomeToSummary() throws Exception {
        serve();
        SetupWizardSummaryActivity summary = bootToSummary();

        // a header and the two services offered to install, under the served button text
        RecyclerView list = (RecyclerView) summary.findViewById(R.id.rv_service_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Install these", ((Button) summary.findViewById(R.id.button)).getText().toString());
        assertTrue(SettingsManager.isSetupWizardViewed(app));
    }

    @Test
    @Config(shadows = ShadowCommittedSession.class)
    public void activationInstallsTheChosenServiceAndReportsTheFinish() throws Exception {
        Host.writeApk(folder.getRoot().toPath().resolve("apps/mail.apk"));
        Host.serveBindings(app, SetupWizardAgent.class);
        Host.announceBattery(app);
        serve();
        SetupWizardSummaryActivity summary = bootToSummary();

        // the user keeps Mail, unticks Cloud and goes on
        RecyclerView services = (RecyclerView) summary.findViewById(R.id.rv_service_list);
        services.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_service).performClick();
        summary.findViewById(R.id.button).performClick();
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(SetupWizardActivationActivity.class.getName(), next.getComponent().getClassName());
        SetupWizardActivationActivity activation = Robolectric.buildActivity(SetupWizardActivationActivity.class, next).setup().get();

        // the agent downloads Mail alone (a title row and Mail's) and installs it through a package installer session
        RecyclerView rows = (RecyclerView) activation.findViewById(R.id.rv_install_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        ImageView mailState = (ImageView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_state);
        for (long end = System.currentTimeMillis() + 10000; mailState.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(app.getMainLooper()).idle();
        }
        assertEquals(R.drawable.ic_ok, shadowOf(mailState.getDrawable()).getCreatedFromResId());
        assertEquals("/apps/mail.apk", server.requests().stream().filter(r -> r.method.equals("GET") && r.path.startsWith("/apps/"))
                .map(r -> r.path).collect(Collectors.joining(",")));

        // Finish completes the wizard and reports it to the wizard's server
        int sent = server.requests().size();
        activation.findViewById(R.id.button).performClick();
        assertTrue(activation.isFinishing());
        assertEquals(2, SettingsManager.getSetupWizardStatus(app));
        String finished = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"
                + "<hugo_request type=\"setup_wizard_report\"><imei>356938035643809</imei><imsi>262021234567890</imsi>"
                + "<mcc>262</mcc><mnc>02</mnc><user_action>finish_wizard</user_action><experience>nonHappyPath</experience></hugo_request>";
        boolean reported = false;
        for (long end = System.currentTimeMillis() + 10000; !reported && System.currentTimeMillis() < end; Thread.sleep(20)) {
            List<LocalServer.Request> requests = server.requests();
            for (LocalServer.Request request : requests.subList(sent, requests.size())) {
                reported |= request.path.equals("/SWController") && request.body.equals(finished);
            }
        }
        assertTrue(reported);
    }

    @Test
    public void loginSendsTheChoicesToTheLoginPageAndTheTokenToTheIdProfile() throws Exception {
        SetupWizardLoginAppActivity login = openLogin();

        // the login page is loaded with the country, language and services
        WebView page = (WebView) login.findViewById(R.id.webview_login_app);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals(server.url() + "/", loaded.getScheme() + "://" + loaded.getEncodedAuthority() + loaded.getPath());
        assertEquals("de", loaded.getQueryParameter("opco"));
        assertEquals("en", loaded.getQueryParameter("lang"));
        assertEquals("SSP,mail_service", loaded.getQueryParameter("servicesList"));

        // the ID profile is asked for with the page's token and stored, and the wizard goes on to activation
        Intent activation = returnWithToken(login, page, "https://updates.example/");
        assertEquals(SetupWizardActivationActivity.class.getName(), activation.getComponent().getClassName());
        assertTrue(server.requests().stream().anyMatch(r -> r.method.equals("GET") && r.path.equals("/authenticationtoken/a1b2c3")));
        assertEquals("iid-1", app.getSetupWizardController().getDatabaseController().getIdmInfoTable().getValue("idm_individual_id"));
    }

    @Test
    public void loginReadsTheTokenWhenTheReturnAddressCarriesAQuery() throws Exception {
        SetupWizardLoginAppActivity login = openLogin();
        WebView page = (WebView) login.findViewById(R.id.webview_login_app);

        // the login server sends the user to the return address with a query string; the token is read there
        Intent activation = returnWithToken(login, page, "https://updates.example/?state=1");
        assertEquals(SetupWizardActivationActivity.class.getName(), activation.getComponent().getClassName());
        assertEquals("iid-1", app.getSetupWizardController().getDatabaseController().getIdmInfoTable().getValue("idm_individual_id"));
    }

    @Test
    public void theIdServersRefusalIsItsAnswerAndIsNotAskedAgain() throws Exception {
        SetupWizardLoginAppActivity login = openLogin();
        WebView page = (WebView) login.findViewById(R.id.webview_login_app);

        // the ID server answers 400 Bad Request: the wizard goes on without the profile, having asked once
        server.answerWith(400);
        Intent activation = returnWithToken(login, page, "https://updates.example/");
        assertEquals(SetupWizardActivationActivity.class.getName(), activation.getComponent().getClassName());
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("/authenticationtoken/a1b2c3")).count());
    }

    @Test
    public void malformedIngredientsAnswerLeavesTheWizardForTheNextRetry() throws Exception {
        serve();
        Files.write(new File(folder.getRoot(), "SWController/sw_service_ingredients").toPath(),
                AesCipher.encrypt("<hugo_response type=\"sw_service_ingredients\"><result"));

        SetupWizardAgent agent = boot();
        for (long end = System.currentTimeMillis() + 10000; !shadowOf(agent).isStoppedBySelf() && System.currentTimeMillis() < end; Thread.sleep(20)) {
        }

        // no notification; the retry alarm is due in the future (retry 1 of the logistic curve: 197 s)
        assertTrue(shadowOf(agent).isStoppedBySelf());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4));
        assertEquals(0, SettingsManager.getSetupWizardStatus(app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(SystemClock.elapsedRealtime() + 197000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    /**
     * The device boots: BootListener starts the wizard's agent, which Android runs; its run asks the wizard's
     * server for the flag set, the copy texts, the ingredients and the services' pictures.
     */
    private SetupWizardAgent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(SetupWizardAgent.class.getName())) {
                return Robolectric.buildService(SetupWizardAgent.class, started).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError("the agent was not started");
    }

    /** From boot, the agent's notification opens Welcome, whose Start button leads to Summary. */
    private SetupWizardSummaryActivity bootToSummary() throws Exception {
        boot();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        for (long end = System.currentTimeMillis() + 10000; notification == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            notification = shadowOf(manager).getNotification(4);
        }
        assertNotNull(notification);

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SetupWizardWelcomeActivity.class.getName(), opened.getComponent().getClassName());
        SetupWizardWelcomeActivity welcome = Robolectric.buildActivity(SetupWizardWelcomeActivity.class, opened).setup().get();
        assertEquals("Your phone, ready in a minute", ((TextView) welcome.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Let's go", ((TextView) welcome.findViewById(R.id.tv_button_text)).getText().toString());

        // the progress runs its second and fades out, Start fades in
        View start = welcome.findViewById(R.id.continue_button);
        Host.drawFrames(welcome, Duration.ofSeconds(3));
        assertTrue(start.isShown() && start.isClickable());
        start.performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SetupWizardSummaryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SetupWizardSummaryActivity.class, next).setup().get();
    }

    /**
     * With the login app turned on by the wizard's server (the login and ID-profile addresses the app ships moved to the
     * stand-in), Summary's button asks whether to log in over mobile data; the user keeps Wi-Fi and the login page is
     * loaded after the wait for mobile data.
     */
    private SetupWizardLoginAppActivity openLogin() throws Exception {
        serve();
        Files.write(new File(folder.getRoot(), "SWController/sw_flag_set").toPath(), AesCipher.encrypt("<hugo_response type=\"sw_flag_set\">"
                + "<result code=\"0\"/><flags><entry name=\"global_switch_on\">1</entry><entry name=\"sw_enable_ula\">1</entry></flags></hugo_response>"));
        for (String setting : new String[] {"login_app_prod_url", "idmurl_prod_authentication_token"}) {
            SettingsManager.setStringSetting(app, setting, SettingsManager.getStringSetting(app, setting).replaceFirst("https://[^/]+", server.url()));
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        SetupWizardSummaryActivity summary = bootToSummary();
        summary.findViewById(R.id.button).performClick();
        Intent asked = shadowOf(summary).getNextStartedActivity();
        assertEquals(SetupWizardDialogActivity.class.getName(), asked.getComponent().getClassName());
        SetupWizardDialogActivity dialog = Robolectric.buildActivity(SetupWizardDialogActivity.class, asked).setup().get();
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        shadowOf(summary).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(SetupWizardLoginAppActivity.class.getName(), next.getComponent().getClassName());
        SetupWizardLoginAppActivity login = Robolectric.buildActivity(SetupWizardLoginAppActivity.class, next).setup().get();
        WebView page = (WebView) login.findViewById(R.id.webview_login_app);
        for (long end = System.currentTimeMillis() + 10000; shadowOf(page).getLastLoadedUrl() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(app.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(page).getLastLoadedUrl());
        return login;
    }

    /**
     * The login page sets the token cookie and sends the user to the given address, which the login intercepts; the
     * ID server knows the token's owner.
     * @return the activity the login starts next
     */
    private Intent returnWithToken(SetupWizardLoginAppActivity login, WebView page, String address) throws Exception {
        File profiles = new File(folder.getRoot(), "authenticationtoken");
        profiles.mkdirs();
        Files.write(new File(profiles, "a1b2c3").toPath(), ("<p:individualExtended xmlns:p=\"http://www.operator.example/op/gig/lifecycle/login/types/v1_0\">"
                + "<individualId>iid-1</individualId></p:individualExtended>").getBytes("UTF-8"));
        CookieManager.getInstance().setCookie("https://updates.example/", "login_token=a1b2c3");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, address));
        Intent activation = null;
        for (long end = System.currentTimeMillis() + 10000; activation == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(app.getMainLooper()).idle();
            activation = shadowOf(login).getNextStartedActivity();
        }
        return activation;
    }

    /**
     * Serves the wizard's answers of this package by request name, encrypted as the wizard's server sends them,
     * and the services' pictures.
     */
    private void serve() throws IOException {
        File answers = new File(folder.getRoot(), "SWController");
        answers.mkdirs();
        for (String name : new String[] {"sw_flag_set", "sw_copy_texts", "sw_service_ingredients", "setup_wizard_report"}) {
            try (InputStream in = getClass().getResourceAsStream(name + ".xml")) {
                String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("SERVER", server.url());
                Files.write(new File(answers, name).toPath(), AesCipher.encrypt(text));
            }
        }
        File images = new File(folder.getRoot(), "images");
        images.mkdirs();
        for (String name : new String[] {"mail.png", "cloud.png"}) {
            try (InputStream in = getClass().getResourceAsStream("icon.png")) {
                Files.copy(in, new File(images, name).toPath());
            }
        }
    }
}
