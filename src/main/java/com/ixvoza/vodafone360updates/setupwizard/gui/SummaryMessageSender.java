/*
 * Worker-thread runnable that obtains a message from the summary activity's hideHandler, tags it
 * with code 1 and sends it, so showButtons runs on the handler's thread.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.os.Message;

class SummaryMessageSender implements Runnable {
    
    private final SummaryHandlerPoster poster;
    
    SummaryMessageSender(final SummaryHandlerPoster poster) {
        this.poster = poster;
    }
    
    @Override
    public void run() {
        final Message hideMessage = poster.activity.hideHandler.obtainMessage();
        hideMessage.what = 1;
        poster.activity.hideHandler.sendMessage(hideMessage);
    }
    
}
