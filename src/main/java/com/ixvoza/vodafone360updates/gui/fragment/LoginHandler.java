/*
 * Handler that dispatches login messages to the fragment on the looper of the thread that created
 * it.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.os.Handler;
import android.os.Message;

class LoginHandler extends Handler {
    final BaseLoginFragment fragment;
    LoginHandler(BaseLoginFragment fragment){
        super();
        this.fragment = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        // Codes: 1 handles back, 2 finishes a successful login, 3 handles a login error; any other
        // code is ignored.
        if (msg.what == 1) {
            fragment.handleBackAction();
        } else if (msg.what == 2) {
            fragment.finishLoginSuccess();
        } else if (msg.what == 3) {
            fragment.handleLoginError();
        }
    }
}
