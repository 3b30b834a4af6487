/*
 * Contract for showing and hiding an action bar, called through the JavaScript bridge in
 * JsInterface.
 */
package com.ixvoza.smhs.components;

public interface ActionBarListener {
    public void showActionBar();
    public void hideActionBar();
}
