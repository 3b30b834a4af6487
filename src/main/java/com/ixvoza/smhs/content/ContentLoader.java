package com.ixvoza.smhs.content;

import android.content.Context;

import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.network.NetworkException;
import com.ixvoza.smhs.network.TermsRequiredException;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.sync.SyncRequest;
import com.ixvoza.smhs.sync.SyncRequestFactory;

import java.io.IOException;

/**
 * Loads the widget's data for a screen in the calling thread, before the screen shows its page.
 */
public class ContentLoader {

    private ContentLoader() {
    }

    /**
     * Runs one data refresh and records it.
     *
     * @param launchConfig the screen's request context; the refresh reads the same stored settings
     * @param full         fetch everything, expired or not
     * @throws TermsRequiredException the terms must be accepted first
     */
    public static void loadContent(Context context, AppConfig launchConfig, ViewType viewType, boolean full)
            throws TermsRequiredException, IOException, NetworkException {
        long startTime = System.currentTimeMillis();
        SyncRequest request = SyncRequestFactory.create(context, viewType, DeviceInfo.getConnectionType(context), full, null, true);
        try {
            request.execute(context);
            request.finish(startTime, true);
        } catch (TermsRequiredException e) {
            request.finish(startTime, false);
            throw e;
        } catch (IOException e) {
            request.finish(startTime, false);
            throw e;
        }
    }
}
