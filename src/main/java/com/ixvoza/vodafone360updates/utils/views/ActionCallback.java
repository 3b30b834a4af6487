/*
 * Declares a single callback, onAction, which takes no arguments and returns nothing.
 */
package com.ixvoza.vodafone360updates.utils.views;

public interface ActionCallback {
    void onAction();
}
