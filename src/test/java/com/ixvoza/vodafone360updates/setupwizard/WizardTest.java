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

import android.support.v7.widget.RecyclerView;

import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardSummaryActivity;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardWelcomeActivity;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
