/*
 * Exposes methods to JavaScript in a WebView. Two calls wrap ActionHandler using the page's fetch
 * and action URLs, two forward action bar visibility to the listener, and the rest log HTML or
 * return the app version name. Each action call builds a fresh phase-2 ActionHandler with no
 * module, replacing the previous one.
 */
package com.ixvoza.smhs.components;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.PackageUtils;

public class JsInterface {

    private Context mContext;
    private ActionBarListener mWrapperListener;
    private ActionHandler mActionHandler;

    public JsInterface(Context c, ActionBarListener listener) {
        mContext = c;
        mWrapperListener = listener;
    }

    /**
     * Resolves the descriptor and returns its action type, or -1 when neither URL yields a
     * descriptor; for example, a "tel:" actionUrl with an empty fetchUrl gives 3.
     */
    @JavascriptInterface
    public int getActionInfo(String fetchUrl, String actionUrl) {

        Logger.info("Fetchurl [%s], actionurl[%s]", fetchUrl, actionUrl);

        mActionHandler = new ActionHandler(mContext, actionUrl, fetchUrl, null,null,null,false,false);
        mActionHandler.resolveDescriptor();
        return mActionHandler.getActionType();
    }

    /**
     * Because module is null, buildEvent returns no event, so only the intent or message is
     * launched and nothing is queued to SmapiManager.
     */
    @JavascriptInterface
    public void performAction(String fetchUrl, String actionUrl) {

        Logger.info("Fetchurl [%s], actionurl[%s]", fetchUrl, actionUrl);

        mActionHandler = new ActionHandler(mContext, actionUrl, fetchUrl, null,null,null,false,false);
        mActionHandler.perform(BaseEvent.ViewType.APP);
    }

    @JavascriptInterface
    public void showActionBar() {
        Logger.info("Wrapper show action bar");
        mWrapperListener.showActionBar();
    }

    @JavascriptInterface
    public void hideActionBar() {
        Logger.info("Wrapper hide action bar");
        mWrapperListener.hideActionBar();
    }

    @JavascriptInterface
    public void processHTML(String html) {
        Logger.info("Process HTML %s", html);
    }

    @JavascriptInterface
    public String getVersion() {
        return PackageUtils.getVersionName(mContext);
    }

}
