/*
 * Relays package broadcasts about other apps. After "package:" is stripped from the data, any
 * package other than this app's own sends the same action and data to each sync service class.
 * Events about this app itself are dropped here.
 */
package com.ixvoza.vodafone360updates.receivers;

import android.content.Context;
import android.content.Intent;

import com.ixvoza.vodafone360updates.HugoApplication;

public class PackageBroadcastReceiver extends AbstractBroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // For example, "package:com.example.app" becomes "com.example.app"; only the first
        // occurrence is removed.
        final String string = intent.getDataString().replaceFirst("package:", "");
        if (!string.equals(context.getPackageName())) {
            final HugoApplication hugoApplication = (HugoApplication) context.getApplicationContext();
            for (final Class clazz : hugoApplication.getSyncServiceClasses()) {
                final Intent intent2 = new Intent(context, clazz);
                intent2.setAction(intent.getAction());
                intent2.setData(intent.getData());
                context.startService(intent2);
            }
        }
    }

    @Override
    protected String getTag() {
        return "PackageBroadcastReceiver";
    }
}
