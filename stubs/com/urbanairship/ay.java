/*
 * Stand-in for the Urban Airship push SDK's central object (closed SDK, served by no registry; the project calls it
 * under these short names). Written from the project's callers only. It never reaches a push server and never
 * answers as if one were there: it keeps a channel id, a registration token and the message inbox in memory, and
 * delivers only what a test (or run) hands it -- start(), setChannelId(), deliverPush(), q().add(...), reset().
 */
package com.urbanairship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushRegistration;
import com.urbanairship.richpush.b_2;

public class ay {

    private static ay instance = new ay();
    private static Context context;
    private static boolean started;

    private final b_2 inbox = new b_2();
    private final PushRegistration registration = new PushRegistration();
    private String channelId;

    /** The started instance; throws while start() has not run. */
    public static ay a() {
        if (!started) {
            throw new IllegalStateException("Airship stand-in not started");
        }
        return instance;
    }

    /** The Context handed to start(), or null. */
    public static Context i() {
        return context;
    }

    /** True once start() has run. */
    public static boolean j() {
        return started;
    }

    /** Starting is immediate here, so it is never under way. */
    public static boolean k() {
        return false;
    }

    /** Version reported for the SDK. */
    public static String m() {
        return "stand-in";
    }

    public PushRegistration p() {
        return registration;
    }

    /** The message inbox. */
    public b_2 q() {
        return inbox;
    }

    /** Starts the stand-in with the app's Context; what it held before stays. */
    public static synchronized void start(Context ctx) {
        context = ctx.getApplicationContext();
        started = true;
    }

    /** Forgets everything: not started, no channel, no token, empty inbox. */
    public static synchronized void reset() {
        instance = new ay();
        context = null;
        started = false;
    }

    public synchronized String getChannelId() {
        return channelId;
    }

    /**
     * Keeps the channel id and tells the app's receivers that the channel was created (first id) or updated.
     */
    public void setChannelId(Context ctx, String id) {
        String action;
        synchronized (this) {
            action = channelId == null ? AirshipReceiver.ACTION_CHANNEL_CREATED : AirshipReceiver.ACTION_CHANNEL_UPDATED;
            channelId = id;
        }
        ctx.sendBroadcast(new Intent(action).setPackage(ctx.getPackageName())
                .putExtra(AirshipReceiver.EXTRA_CHANNEL_ID, id));
    }

    /** Hands a push (its extras) to the app's receivers as received, with no notification posted. */
    public static void deliverPush(Context ctx, Bundle push) {
        ctx.sendBroadcast(new Intent(AirshipReceiver.ACTION_PUSH_RECEIVED).setPackage(ctx.getPackageName())
                .putExtra(AirshipReceiver.EXTRA_PUSH, push));
    }
}
