/*
 * Hosts a web page inside a WebView, switching among the web, loading and error views. onCreate
 * wires up the views and reads the view type from the intent. It then builds the launch config and
 * cookie helper, enables JavaScript with a "VFStartAPI" bridge and a custom client, and last
 * starts a DataRefreshTask given this activity. loadWebPage loads the config's web url with
 * headers from buildHeaders and records when the load began. onActivityResult loads or closes
 * after the terms screen. The getters and the sspidPresent setter expose this state to the
 * components that receive the activity.
 */
package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.components.ActionBarListener;
import com.ixvoza.smhs.components.JsInterface;
import com.ixvoza.smhs.components.WrapperBrowser.BrowserWebViewClient;
import com.ixvoza.smhs.components.WrapperBrowser.DataRefreshTask;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.net.AppConfig;
import com.ixvoza.smhs.net.CookieHelper;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The widget's web screen: refreshes the data, then shows the widget's web page (setting WebUrl)
 * with the request headers of the API calls.
 */
public class HostActivity extends Activity implements ActionBarListener {

    /**
     * Each state maps to exactly one visible view in showState.
     */
    public enum HostState {
        ERROR, LOADING, WEB
    }

    private WebView webView;
    private View loading;
    private View error;
    private AppConfig launchConfig;
    private CookieHelper cookieHelper;
    private ViewType viewType;
    private long startTime;
    /**
     * Changed only through setSspidPresent and false until then.
     */
    private boolean sspidPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrapper);
        webView = (WebView) findViewById(R.id.webView);
        loading = findViewById(R.id.wrapper_loading);
        error = findViewById(R.id.error_info);

        try {
            // valueOf throws on a null extra or an unknown name, so a missing "viewtype" falls
            // back to APP.
            viewType = ViewType.valueOf(getIntent().getStringExtra("viewtype"));
        } catch (Exception e) {
            viewType = ViewType.APP;
        }
        launchConfig = new AppConfig(getApplicationContext(), true);
        try {
            // When the constructor throws, cookieHelper stays null and getCookieHelper returns
            // null.
            cookieHelper = new CookieHelper();
        } catch (Exception e) {
            Logger.error("Cannot load Cookie Manager: %s", e.getMessage());
        }

        // JavaScript and the bridge are set up before any page load, so the loaded page can reach
        // "VFStartAPI".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(this, this), "VFStartAPI");
        webView.setWebViewClient(new BrowserWebViewClient(this));

        // Started only after every field and the WebView are set up, since the task is handed this
        // activity.
        new DataRefreshTask(this).startRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the terms screen: accepted terms show the page, declined ones close this screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadWebPage();
            } else {
                finish();
            }
        }
    }

    /**
     * Loads the web page of the launch config, timing the load.
     */
    public void loadWebPage() {
        String url = launchConfig.getWebUrl();
        // A null or empty url shows the error view, loads nothing and leaves startTime unchanged.
        if (TextUtils.isEmpty(url)) {
            showState(HostState.ERROR);
            return;
        }
        showState(HostState.LOADING);
        // Taken just before loadUrl so getStartTime measures from the start of this load.
        startTime = System.currentTimeMillis();
        webView.loadUrl(url, buildHeaders(launchConfig, true));
    }

    /**
     * @param withIdentity also send the device id and the MSISDN override, as on the first load
     * @return the headers the API requests carry, for a page load
     */
    public Map<String, String> buildHeaders(AppConfig config, boolean withIdentity) {
        // Null values are dropped by putHeader, so the map holds only headers that have a value.
        Map<String, String> headers = new HashMap<String, String>();
        putHeader(headers, "User-Agent", config.getUserAgent());
        putHeader(headers, "Accept-Language", config.getLocale());
        putHeader(headers, "x-application-name", config.getProductName());
        putHeader(headers, "x-platform", config.getPlatform());
        putHeader(headers, "x-start-version", config.getOperatorCode());
        putHeader(headers, "x-vfstart-previewdate", config.getModelName());
        // With false, the device id and MSISDN headers are left out; loadWebPage always passes
        // true.
        if (withIdentity) {
            putHeader(headers, "vfandroid-device-id", DeviceInfo.getDeviceId(this));
            putHeader(headers, "x-sdp-msisdn", com.ixvoza.smhs.Config.msisdn);
        }
        return headers;
    }

    /**
     * Only null is skipped; an empty string is still sent as a header.
     */
    private static void putHeader(Map<String, String> headers, String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
    }

    public void showState(HostState state) {
        webView.setVisibility(state == HostState.WEB ? View.VISIBLE : View.GONE);
        loading.setVisibility(state == HostState.LOADING ? View.VISIBLE : View.GONE);
        error.setVisibility(state == HostState.ERROR ? View.VISIBLE : View.GONE);
    }

    public CookieHelper getCookieHelper() {
        return cookieHelper;
    }

    public AppConfig getLaunchConfig() {
        return launchConfig;
    }

    public long getStartTime() {
        return startTime;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isSspidPresent() {
        return sspidPresent;
    }

    public void setSspidPresent(boolean sspidPresent) {
        this.sspidPresent = sspidPresent;
    }

    @Override
    public void showActionBar() {
        // getActionBar can return null when the window has no action bar, hence the check before
        // each call.
        if (getActionBar() != null) {
            getActionBar().show();
        }
    }

    @Override
    public void hideActionBar() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }
}
