/*
 * Callback for the outcome of an auto login request: a result intent, or a timeout for one
 * package.
 */
package com.ixvoza.vodafone360updates.sew.managers;

import android.content.Context;
import android.content.Intent;

public interface AutoLoginListener {
    public void onLoginResult(Context context, Intent intent);
    public void onLoginTimeout(Context context, String packageName);
}
