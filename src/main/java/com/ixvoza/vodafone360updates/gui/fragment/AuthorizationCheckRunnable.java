/*
 * Sends the check-authorization request for the given token to the URL stored in the home-link
 * table, then reports the outcome to the login fragment. On success it updates the widget cookie
 * before calling onLoginSuccess; on failure it calls onLoginError.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.communication.entities.home.HomeLinks;
import com.ixvoza.vodafone360updates.utils.Helper;

/**
 * Performs the check-authorization call with the given token.
 */
class AuthorizationCheckRunnable implements Runnable {
    final BaseLoginFragment fragment;

    final SecureToken authorization;
    AuthorizationCheckRunnable(BaseLoginFragment fragment, SecureToken authorization){
        this.fragment = fragment;
        this.authorization = authorization;
    }
    @Override
    public void run() {
        // The check-authorization URL is read from the locally stored home links; if getHomeLinks
        // returned null, the next call would throw NullPointerException.
        HomeLinks homeLinks = fragment.application.getDatabaseController().getHomeLinkTableController().getHomeLinks();

        fragment.logDebug("Performing check-authorization");
        //also overwrites maxAge and domain
        if (fragment.application.getClientRegistry().checkAuthorizationWithSspid(authorization,
                homeLinks.getCheckAuthorization())) {
            fragment.logDebug("We got check authorization and a renewed token (including maxAge and domain). Update widget");
            // Runs before onLoginSuccess, so the widget cookie is updated before the fragment's
            // success handling starts.
            Helper.updateWidgetCookie(fragment.application);
            fragment.onLoginSuccess();
        } else {
            fragment.logDebug("Could not renew token and update maxAge and domain");
            fragment.onLoginError();
        }
    }
}
