/*
 * Shows a short toast with a string resource when run, using the context and resource id given at
 * construction. Post it to a thread with a Looper, such as the main thread.
 */
package com.ixvoza.smhs.support;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

    ToastRunnable(Context context, int resourceId) {
        this.context = context;
        messageId = resourceId;
    }

    public void run() {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, messageId, 0).show();
    }
    final Context context;
    final int messageId;
}
