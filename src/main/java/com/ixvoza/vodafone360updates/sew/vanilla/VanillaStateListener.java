package com.ixvoza.vodafone360updates.sew.vanilla;

/**
 * Interface for the vanilla thread states.
 * 
 * 
 */
public interface VanillaStateListener {

    /**
     * Receives one of the state codes 0 to 4 sent by VanillaThread.decideNextStep.
     */
    void onStateChanged(int newState);
}
