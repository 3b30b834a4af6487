/*
 * Gives the agent tests a running LocalServer and an app that syncs from it. Before each test a
 * LocalServer is started on a fresh JUnit temporary folder, and the "server" resource tree is
 * copied into that folder with every "{server}" replaced by the server's URL. The client setting
 * "main.url" is then pointed at its "/home" and the telephony service is given a ready SIM.
 * Subclasses drive the app through run, which starts an IntentService through Robolectric and
 * polls until its work is finished. alarmSync runs SyncService through run, and storedCatalogue
 * reads back what the sync stored. The server is stopped after each test.
 */
package com.ixvoza.vodafone360updates.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixvoza.stubs.LocalServer;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.imagesync.HomeSyncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * What the agent tests share: the stand-in catalogue server serving the documents under "server" (their
 * "{server}" naming its address), the app pointed at it through the "main.url" client setting, a phone
 * with a SIM and a connection, and the app's intent services run as Android runs them.
 */
abstract class StandInCatalogue {

    /**
     * alarmSync sends this action with SyncService set as the explicit target class.
     */
    static final String ALARM = "com.ixvoza.vodafone360updates.intent.action.SERVICE";

    /**
     * Each test gets its own folder, which is removed after the test. The folder is both the
     * server's root and the copy target, so a test may change or delete served files without
     * touching the resources.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    LocalServer server;
    HugoApplication app;

    @Before
    public void startServer() throws Exception {
        app = (HugoApplication) RuntimeEnvironment.getApplication();
        // The server is started before the copy because its url() is written into every copied
        // document.
        server = new LocalServer(folder.getRoot()).start();
        // The resource name is resolved relative to this class's package directory.
        Path from = Paths.get(StandInCatalogue.class.getResource("server").toURI());
        // try-with-resources closes the walk. Files.walk yields the root first and each directory
        // before its contents, so createDirectories always runs before files are written into that
        // directory.
        try (Stream<Path> files = Files.walk(from)) {
            // The cast turns the stream's iterator method into an Iterable so that a for-each loop
            // can consume it once.
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path is passed as a string so that it resolves onto the temporary
                // folder's file system. For the root itself the relative path is empty and
                // resolves to the folder root.
                Path to = folder.getRoot().toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    // Every file is decoded as UTF-8 text, and each "{server}" in it is replaced.
                    // For example, "{server}/home" becomes server.url() + "/home".
                    String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                    Files.write(to, text.replace("{server}", server.url()).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        // The app's entry point is the copied document named "home". SyncServiceTest replaces that
        // same file to change the answer.
        DatabaseHelper.getInstance(app).getClientSettingsTableController().update("main.url", server.url() + "/home");
        // The phone state permission is granted before the SIM details are set, so the app can
        // read the subscriber ID and the operator through TelephonyManager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("262020000000001");
        shadowOf(telephony).setSimOperator("26202");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts an intent service with the intent as Android does and waits until its worker is done with it. */
    <T extends IntentService> T run(Class<T> type, Intent intent) throws InterruptedException {
        // The intent is delivered with start ID 1. An IntentService handles it on its worker
        // thread and calls stopSelf with that ID when onHandleIntent returns.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 20000;
        // The loop polls every 20 ms for at most 20 s, about a thousand checks, because the worker
        // runs off the test thread.
        while (shadowOf(service).getStopSelfId() != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // If the deadline passes, the assertion fails with a message such as "SyncService done"
        // instead of letting the test go on with work unfinished.
        assertEquals(type.getSimpleName() + " done", 1, shadowOf(service).getStopSelfId());
        return service;
    }

    /** The background sync as its alarm starts it. */
    void alarmSync() throws InterruptedException {
        run(SyncService.class, new Intent(ALARM).setClass(app, SyncService.class));
    }

    /** The stored sub-categories with the names of their items. */
    String storedCatalogue() {
        HomeSyncManager registry = app.getClientRegistry();
        List<String> names = new ArrayList<>();
        // The result is built as one entry per sub-category, in the registry's order, with its
        // item names after a colon. For example: "[featured: news-reader, tools: torch]".
        for (SubCategory subCategory : registry.getSubCategories2()) {
            StringBuilder entry = new StringBuilder(subCategory.getName()).append(":");
            for (CatalogueItemBase item : registry.getCatalogueItems(subCategory.getName())) {
                // Every item is cast to CatalogueItem to read its name.
                entry.append(" ").append(((CatalogueItem) item).getName());
            }
            names.add(entry.toString());
        }
        return names.toString();
    }
}
