package com.ixvoza.lib.sec.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixvoza.lib.sec.connectivity.Clock;
import com.ixvoza.lib.sec.connectivity.NetworkState;
import com.ixvoza.lib.sec.connectivity.RoamingChecker;
import com.ixvoza.lib.sec.exception.Action;
import com.ixvoza.lib.sec.exception.SecProtocolException;

import java.security.InvalidParameterException;

/**
 * Guard class for determining the current connection state regarding up/downloading.
 */
public final class ConnectionGuard {

    /**
     * Checks the current connection is sufficient for uploading data, otherwise throws.
     * @param context the application context.
     * @param enrichment if TRUE a mobile connection is required for enrichment.
     * @param uploadWhileRoaming if TRUE uploads are allowed while roaming, othewise uploads are only allowed when not roaming.
     */
    public static void checkConnection (Context context, boolean enrichment, boolean uploadWhileRoaming) throws SecProtocolException {
        // Throws before any network lookup when the context is missing.
        if (context == null)
            throw new InvalidParameterException("context must not be NULL");

        NetworkState state = NetworkState.current(context);
        // With no connection, enrichment asks to wait for mobile internet and otherwise for any
        // internet.
        if (state == null || !state.isConnected()) {
            if (enrichment)
                throw new SecProtocolException(Action.WAIT_FOR_MOBILE_INTERNET, null, "No connection, so wait for mobile internet at [" + Clock.now() + "]");
            throw new SecProtocolException(Action.WAIT_FOR_INTERNET, null, "No connection, so wait for internet at [" + Clock.now() + "]");
        }

        switch (state.getType()) {
            // Mobile connections pass unless roaming uploads are disabled and the device is
            // roaming.
            case ConnectivityManager.TYPE_MOBILE:
                if (!uploadWhileRoaming && RoamingChecker.isRoaming(context))
                    throw new SecProtocolException(Action.WAIT_FOR_INTERNET, null, "Uploading of data is currently disabled when roaming at [" + Clock.now() + "]");
                // go through and don't throw exception
                break;

            default:
                // Any non-mobile connection passes only when enrichment is not required.
                if (enrichment)
                    throw new SecProtocolException(Action.WAIT_FOR_MOBILE_INTERNET, null, "Active connection type [" + state.getType() + "][" + state.getTypeName() + "] doesn't support enrichment, so wait for mobile internet at [" + Clock.now() + "]");
                break;
        }
    }
}
