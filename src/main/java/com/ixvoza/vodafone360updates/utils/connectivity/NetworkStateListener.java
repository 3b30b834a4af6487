package com.ixvoza.vodafone360updates.utils.connectivity;

/**
 * Receives the outcome of NetworkUtils.validateNetworkConnection: 1 connected, 2 no usable data
 * connection, 3 roaming blocked, 4 no SIM card.
 */
public interface NetworkStateListener {

    /**
     * state is one of the four codes listed above, numbered from 1.
     */
    void onNetworkState(int state);
}
