/*
 * Stand-in for the Urban Airship SDK's receiver base class (closed SDK, served by no registry). Written from the
 * project's only subclass, CustomAirshipReceiver. No push server sends it anything: it turns the broadcasts that
 * the stand-in (ay.setChannelId, ay.deliverPush) or a test sends, with the actions below, into the callbacks the
 * subclass overrides. Register the subclass in the manifest with these actions.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

public abstract class AirshipReceiver extends BroadcastReceiver {

    public static final String ACTION_CHANNEL_CREATED = "com.urbanairship.standin.CHANNEL_CREATED";
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.standin.CHANNEL_UPDATED";
    public static final String ACTION_REGISTRATION_FAILED = "com.urbanairship.standin.REGISTRATION_FAILED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.standin.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_POSTED = "com.urbanairship.standin.NOTIFICATION_POSTED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.standin.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_BUTTON_OPENED = "com.urbanairship.standin.NOTIFICATION_BUTTON_OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.standin.NOTIFICATION_DISMISSED";

    /** String: the channel id. */
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /** Bundle: the push's extras. */
    public static final String EXTRA_PUSH = "push";
    /** boolean: whether a notification was posted for the push. */
    public static final String EXTRA_POSTED = "posted";
    /** int: the notification id. */
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    /** String: the action button id. */
    public static final String EXTRA_BUTTON_ID = "button_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Bundle push = intent.getBundleExtra(EXTRA_PUSH);
        PushMessage message = new PushMessage(push != null ? push : new Bundle());
        j notification = new j(message, intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
        switch (action) {
            case ACTION_CHANNEL_CREATED:
                b(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
                break;
            case ACTION_CHANNEL_UPDATED:
                a(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
                break;
            case ACTION_REGISTRATION_FAILED:
                a(context);
                break;
            case ACTION_PUSH_RECEIVED:
                a(context, message, intent.getBooleanExtra(EXTRA_POSTED, false));
                break;
            case ACTION_NOTIFICATION_POSTED:
                a(context, notification);
                break;
            case ACTION_NOTIFICATION_OPENED:
                b(context, notification);
                break;
            case ACTION_NOTIFICATION_BUTTON_OPENED:
                a(context, notification, new i(intent.getStringExtra(EXTRA_BUTTON_ID)));
                break;
            case ACTION_NOTIFICATION_DISMISSED:
                c(context, notification);
                break;
            default:
                break;
        }
    }

    /** Channel created. */
    protected void b(Context context, String channelId) {
    }

    /** Channel updated. */
    protected void a(Context context, String channelId) {
    }

    /** Channel registration failed. */
    protected void a(Context context) {
    }

    /** Push received; posted tells whether a notification was posted for it. */
    protected void a(Context context, PushMessage message, boolean posted) {
    }

    /** Notification posted. */
    protected void a(Context context, j notification) {
    }

    /** Notification opened. */
    protected boolean b(Context context, j notification) {
        return false;
    }

    /** Notification action button opened. */
    protected boolean a(Context context, j notification, i actionButton) {
        return false;
    }

    /** Notification dismissed. */
    protected void c(Context context, j notification) {
    }
}
