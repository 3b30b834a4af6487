/*
 * Runs thirty seconds after an auto login request. It removes the package from the pending list
 * before checking listeners, so a late result broadcast is then ignored, and it reports a timeout
 * only when the package was still pending and some listener is registered.
 */
package com.ixvoza.vodafone360updates.sew.managers;

import android.content.Context;

class LoginTimeoutTask implements Runnable {
    final AutoLoginManager manager;
    final String packageName;
    final Context context;

    LoginTimeoutTask(AutoLoginManager autoLoginManager, String app, Context ctx) {
        manager = autoLoginManager;
        packageName = app;
        context = ctx;
    }

    @Override
    public void run() {
        if (!manager.removePending(packageName) && !manager.listeners.isEmpty()) {
            AutoLoginManager.log("Called onLoginTimeout(" + packageName + ")");
            manager.notifyTimeout(context, packageName);
        }
    }
}
