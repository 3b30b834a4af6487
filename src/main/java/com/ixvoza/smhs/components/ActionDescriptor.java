/*
 * Holds one resolved action: either an intent to start or a string resource message to show, along
 * with a target package and a numeric action type. The intent constructor takes the intent's own
 * package when no package name is given, and the message constructor leaves the intent null.
 */
package com.ixvoza.smhs.components;

import android.content.Context;
import android.content.Intent;

import com.ixvoza.smhs.support.Navigation;

public final class ActionDescriptor {
    int actionType;
    Intent intent;
    String packageName;
    /**
     * A value of -1 means no message; hasMessage and showMessage treat any value below zero as
     * absent.
     */
    int messageResId = -1;

    public ActionDescriptor(int messageResId, String packageName, int actionType) {
        this.messageResId = messageResId;
        this.packageName = packageName;
        this.actionType = actionType;
    }

    public ActionDescriptor(Intent intent, String packageName, int actionType) {
        this.intent = intent;
        if (packageName == null) {
            this.packageName = intent.getPackage();
        } else {
            this.packageName = packageName;
        }
        this.actionType = actionType;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getActionType() {
        return actionType;
    }

    public boolean hasMessage() {
        return messageResId >= 0;
    }

    /**
     * Posts the message through Navigation.runOnMainThread and does nothing when no message
     * resource was set.
     */
    public void showMessage(Context context) {
        if(messageResId >= 0) {
            Navigation.runOnMainThread(context, messageResId);
        }
    }
}
