/*
 * Network-change rule for LoginService that starts it through ServiceStarter with an
 * implicit-login action, in place of the base connectivity intent.
 */
package com.ixvoza.vodafone360updates.utils.smartnetwork;

import android.content.Context;
import android.net.NetworkInfo;

import com.ixvoza.vodafone360updates.agent.LoginService;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class LoginSmartNetworkChange extends SmartNetworkChange {
    public LoginSmartNetworkChange() {
        super(LoginService.class);
    }

    @Override
    public void startService(Context context, NetworkInfo info) {
        ServiceStarter.startLoginService(context, "com.ixvoza.startone.implicit_login");
    }

    @Override
    public boolean shouldFire(Context context, NetworkInfo info) {
        Logger.log("LoginSmartNetworkChange: checking if should fire connectivity change");
        return info != null && info.isConnected() && info.isAvailable() && ServiceStarter.canSync(context, true);
    }
}
