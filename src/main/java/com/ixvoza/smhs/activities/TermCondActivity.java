/*
 * Shows terms and conditions in a WebView added at runtime and returns the user's answer to the
 * caller. The view type comes from the intent, with WIDGET_BIG as the default. The loading view
 * hides when the page finishes, or at once when there is no url. Accepting stores the acceptance,
 * queues an event, starts a refresh and returns RESULT_OK. Declining returns RESULT_CANCELED.
 */
package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.events.oobox.OoboxTaccptEvent;
import com.ixvoza.smhs.module.TermsAndConditions;
import com.ixvoza.smhs.services.RefreshService;
import com.ixvoza.smhs.support.DeviceInfo;

/**
 * Shows the terms and conditions the profile names (their url) and records the user's answer.
 * Accepting refreshes the data; the result is RESULT_OK on accept, RESULT_CANCELED otherwise.
 */
public class TermCondActivity extends Activity {

    private ViewType viewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termscond);

        try {
            // A null or unknown extra makes valueOf throw, which selects WIDGET_BIG.
            viewType = ViewType.valueOf(getIntent().getStringExtra("viewtype"));
        } catch (Exception e) {
            viewType = ViewType.WIDGET_BIG;
        }

        final View loading = findViewById(R.id.termsandconds_loading);
        TermsAndConditions terms = new TermsAndConditions(getApplicationContext());
        // With no url, no WebView is created, but both buttons still work.
        if (!TextUtils.isEmpty(terms.getUrl())) {
            WebView webView = new WebView(this);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The spinner stays visible until the first page finishes loading.
                    loading.setVisibility(View.GONE);
                }
            });
            ((ViewGroup) findViewById(R.id.termsandcondsWebviewLayout)).addView(webView, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.loadUrl(terms.getUrl());
        } else {
            loading.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_primary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        findViewById(R.id.btn_secondary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void accept() {
        // The result is set before finish so the caller receives RESULT_OK; HostActivity then
        // loads its page.
        DashboardQueries.acceptTermsAndConditions(getApplicationContext());
        SmapiManager.addEvent(new OoboxTaccptEvent(DeviceInfo.getBearer(getApplicationContext()), viewType));
        RefreshService.startRefresh(getApplicationContext(), true, false, viewType, true);
        setResult(RESULT_OK);
        finish();
    }
}
