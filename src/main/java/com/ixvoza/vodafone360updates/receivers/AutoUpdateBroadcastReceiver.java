/*
 * Handles package broadcasts about this app itself. It strips the "package:" prefix from the data
 * and compares the rest with its own package name. On a match it sends the same action and data to
 * each of the application's install service classes.
 */
package com.ixvoza.vodafone360updates.receivers;

import android.content.Context;
import android.content.Intent;

import com.ixvoza.vodafone360updates.HugoApplication;

public class AutoUpdateBroadcastReceiver extends AbstractBroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // The intent must carry data, since a null data string would throw here. For example,
    // "package:com.example.app" becomes "com.example.app".
    String packageName = intent.getDataString().replaceFirst("package:", "");
    if (packageName.equals(context.getPackageName())) {
      for (Class javaClass : ((HugoApplication) context.getApplicationContext()).getInstallServiceClasses()) {
        Intent serviceIntent = new Intent(context, javaClass);
        serviceIntent.setAction(intent.getAction());
        serviceIntent.setData(intent.getData());
        context.startService(serviceIntent);
      }
    }
  }

  @Override
  protected String getTag() {
    return "AutoUpdateBroadcastReceiver";
  }
}
