/*
 * Checks what one or two alarm-started syncs against the served documents leave behind. After each
 * sync the tests read the last sync event and compare the stored catalogue through
 * storedCatalogue. Between two syncs they change the server's answer, either by emptying the
 * "home" document or by making it answer with status 400.
 */
package com.ixvoza.vodafone360updates.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvoza.vodafone360updates.communication.socontroller.CommunicationError;
import com.ixvoza.vodafone360updates.events.SyncDataEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * J2: the background sync run by SyncService against the stand-in catalogue server, the launcher badge
 * it refreshes, and what a bad answer from the server does to the stored catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest extends StandInCatalogue {

    @Test
    public void alarmSyncStoresTheServedCatalogueAndBadgesTheNewApps() throws Exception {
        alarmSync();

        assertTrue(app.getLastSyncEvent().isSuccess());
        assertEquals("[featured: news-reader, tools: torch]", storedCatalogue());
        List<Integer> badges = new ArrayList<>();
        // Each badge update broadcast contributes its "badge_count" extra, with -1 when the extra
        // is missing. The expected "[2]" means exactly one broadcast with a count of 2, matching
        // the two stored items.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(broadcast.getAction())) {
                badges.add(broadcast.getIntExtra("badge_count", -1));
            }
        }
        assertEquals("[2]", badges.toString());
    }

    @Test
    public void emptyHomeAnswerKeepsTheStoredCatalogue() throws Exception {
        alarmSync();
        // "home" is replaced by a zero-byte file. The second sync still reports success and leaves
        // the first sync's catalogue in place.
        new File(folder.getRoot(), "home").delete();
        new File(folder.getRoot(), "home").createNewFile();

        alarmSync();

        assertTrue(app.getLastSyncEvent().isSuccess());
        assertEquals("[featured: news-reader, tools: torch]", storedCatalogue());
    }

    @Test
    public void refusedRequestIsReportedAsSyncErrorAndKeepsTheStoredCatalogue() throws Exception {
        alarmSync();
        // The status 400 answer is set only after the first sync, so a catalogue is stored before
        // the failing request.
        server.answerWith(400);

        alarmSync();

        SyncDataEvent event = app.getLastSyncEvent();
        assertEquals(CommunicationError.BAD_REQUEST, event.getError());
        assertEquals("[featured: news-reader, tools: torch]", storedCatalogue());
    }
}
