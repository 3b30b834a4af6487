package com.ixvoza.vodafone360updates.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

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
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardSummaryActivity;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardWelcomeActivity;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
 * J5, the setup wizard: the agent's notification, the services the wizard server offers, activation.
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

        server = new LocalServer(folder.getRoot()).start();
        // the wizard's server, from the settings row res/raw/settings fills
        SettingsManager.setStringSetting(app, "httpsprodurl", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // the wizard keeps its database helper in a static; the next test's app opens its own
        ReflectionHelpers.setStaticField(BaseDatabase.class, "instance", null);
    }

    @Test
    public void agentNotificationOpensWelcome() throws Exception {
        // the wizard's data is in, the flag set allows the wizard
        SetupWizardUtils.saveSetupStatus(app, 1);
        SettingsManager.setBooleanSetting(app, "flag_set_download_finished", true);
        SettingsManager.setStringSetting(app, "global_switch_on", "1");

        Intent alarm = new Intent(app, SetupWizardAgent.class).setAction("com.ixvoza.vodafone360updates.intent.action.SW_ALARM");
        Robolectric.buildService(SetupWizardAgent.class, alarm).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        for (long end = System.currentTimeMillis() + 10000; notification == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            notification = shadowOf(manager).getNotification(4);
        }
        assertNotNull(notification);

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SetupWizardWelcomeActivity.class.getName(), opened.getComponent().getClassName());
        SetupWizardWelcomeActivity welcome = Robolectric.buildActivity(SetupWizardWelcomeActivity.class, opened).create().get();
        assertTrue(!welcome.isFinishing());
        assertTrue(SettingsManager.isSetupWizardViewed(app));
    }

    @Test
    public void summaryListsTheServicesTheServerOffers() throws Exception {
        serve("ingredients.xml");
        // the copy texts are in already
        SettingsManager.setCopyTextsDownloadFinished(app, true);

        app.getSetupWizardController().getSwDownloadManager().startDownload();

        SetupWizardSummaryActivity summary = Robolectric.buildActivity(SetupWizardSummaryActivity.class).create().get();
        // a header and the two services offered to install
        RecyclerView list = (RecyclerView) summary.findViewById(R.id.rv_service_list);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    @Config(shadows = ShadowCommittedSession.class)
    public void activationInstallsTheChosenServiceAndReportsTheFinish() throws Exception {
        serve("ingredients.xml");
        SettingsManager.setCopyTextsDownloadFinished(app, true);
        app.getSetupWizardController().getSwDownloadManager().startDownload();
        Host.writeApk(folder.getRoot().toPath().resolve("apps/mail.apk"));
        Host.serveBindings(app, SetupWizardAgent.class);
        Host.announceBattery(app);

        // the user keeps Mail, unticks Cloud and goes on
        SetupWizardSummaryActivity summary = Robolectric.buildActivity(SetupWizardSummaryActivity.class).setup().get();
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
        String finished = new String(AesCipher.encrypt("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"
                + "<hugo_request type=\"setup_wizard_report\"><imei>356938035643809</imei><imsi>262021234567890</imsi>"
                + "<mcc>262</mcc><mnc>02</mnc><user_action>finish_wizard</user_action><experience></experience></hugo_request>"),
                StandardCharsets.UTF_8);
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
    public void malformedIngredientsAnswerFailsTheDownload() throws Exception {
        File answer = answerFile();
        Files.write(answer.toPath(), AesCipher.encrypt("<hugo_response type=\"sw_service_ingredients\"><result"));

        assertNull(app.getSetupWizardController().getSetupWizardCommController().requestIngredients());
    }

    /**
     * Serves a resource of this package, encrypted as the wizard's server sends it. The requests go out encrypted
     * too, so the server cannot tell them apart by name: the answer stands for every request to SWController.
     */
    private void serve(String resource) throws IOException {
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("SERVER", server.url());
            Files.write(answerFile().toPath(), AesCipher.encrypt(text));
        }
        // the services' pictures
        File images = new File(folder.getRoot(), "images");
        images.mkdirs();
        for (String name : new String[] {"mail.png", "cloud.png"}) {
            try (InputStream in = getClass().getResourceAsStream("icon.png")) {
                Files.copy(in, new File(images, name).toPath());
            }
        }
    }

    private File answerFile() {
        File dir = new File(folder.getRoot(), "SWController");
        dir.mkdirs();
        return new File(dir, "index");
    }
}
