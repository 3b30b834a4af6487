/*
 * Network callback for one login run. onExecute checks authorization against the home links'
 * authorize link and keeps the boolean result. onFinishedExecuting restores the default network
 * once, if the service still holds a network callback, and then ends the login. The stored result
 * picks the call: finishLogin(true, true) for a token update, finishLogin(false, false) otherwise.
 * If onExecute never ran, the result is false.
 */
package com.ixvoza.vodafone360updates.agent;

import com.ixvoza.vodafone360updates.communication.entities.home.HomeLinks;
import com.ixvoza.vodafone360updates.utils.NetworkChangeCallback;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

class LoginNetworkCallback implements NetworkChangeCallback {

    final LoginService service;
    final HomeLinks links;

    private boolean tokenUpdate;

    LoginNetworkCallback(final LoginService manager, HomeLinks links) {
        this.service = manager;
        this.links = links;
        this.tokenUpdate = false;
    }

    @Override
    public void onExecute() {
        service.logMessage("Execute with mobile data channel.");
        tokenUpdate = service.app.getClientRegistry().checkAuthorization(links.getAuthorize());
    }

    @Override
    public void onFinishedExecuting() {
        if (null != service.networkCallback) {
            service.logMessage("Resetting network to default preferences.");
            NetworkUtils.resetNetworkToDefault(service.app, service.networkCallback);
            // Clearing the service's callback means a repeated finish call skips the network
            // reset.
            service.networkCallback = null;
        }

        if (!tokenUpdate) {
            service.logMessage("sendFinishedLoginActionToMainProcess");
            service.finishLogin(false, false);
        } else {
            service.logMessage("sendUpdateTokenActionToMainProcess");
            service.finishLogin(true, true);
        }
    }
}
