/*
 * Receives the login result broadcast and forwards a result to the listener only if its package is
 * still pending in AutoLoginManager. Late, repeated or unrequested results are only logged.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver to process the auto login result from the setup wizard application
 */
public class AutoLoginResultReceiver extends BroadcastReceiver {
	
	private AutoLoginListener callback;
	/*package*/ final AutoLoginManager owner;
	
	public AutoLoginResultReceiver(AutoLoginManager someowner, AutoLoginListener call) {
        owner = someowner;
		callback = call;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pPackage = intent.getStringExtra("package");
        // La nous sommes dans le thread UI
        if (pPackage != null) {
        	// False means this is the first result for a pending request. The same call removes
        	// the entry, so a repeat result is dropped.
        	if (!AutoLoginManager.tryMarkExecuted(pPackage)) {
        		if (callback != null) {
					Logger.a("AutoLoginManager: Called onLoginResult(" + pPackage + ")");
					context.getApplicationContext();
        			callback.onLoginResult(intent);
        		} else {
					Logger.a("AutoLoginManager: Received result of service(" + pPackage + ") but no callback was set");
        		}
        	} else {
				Logger.a("AutoLoginManager: Received result of service(" + pPackage + ") after already having executed");
        	}
        } else {
			// Without a package extra, the result cannot be matched to a request, so only its
			// extras are logged.
			Logger.a("AutoLoginManager: Received result with no packageName. Extras were: " + intent.getExtras());
        }
    }

}
