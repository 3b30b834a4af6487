/*
 * Shows a terms page in a WebView. onCreate reports the terms screen, and sends an element-shown
 * report when a screen id extra is present. It then shows the busy view and loads the page. The
 * URL and title come from intent extras. With no URL it opens SetupWizardDialogActivity and
 * closes; otherwise it configures the web view with TermsWebViewClient and wires the back button.
 * Back walks web history when the focused view can go back, and otherwise finishes.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;

public class TermsAndConditionsActivity extends SetupWizardCommonActivity implements
        View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.term_conditions_screen);
        SmapiReportingController.sendEvent(SmapiReportingController.termsAndConditionsShownEvent(getApplication()));
        // The screen id extra serves as both element type and id; the title extra falls back to
        // the localized default title.
        String elementType = (String) getIntent().getExtra("com.ixvoza.vodafone360updates.sw.screen_id");
        if (!TextUtils.isEmpty(elementType)) {
            SmapiController.getInstance().sendElementShown(elementType, elementType,
                    (String) getIntent().getExtra("com.ixvoza.vodafone360updates.sw.terms_and_conditions_title",
                            localize("ID sw_termsCond_mainTitle")));
        }
        trackWizardStart();

        // Nothing in this class hides the busy view again; hideBusy is package-visible for that.
        showBusy();
        loadTermsPage();
    }

    @Override
    public String getLogTag() {
        return "TermsAndConditionsActivity";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button) {
            closeScreen();
        }
    }

    private void closeScreen() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NewApi")
    private void loadTermsPage() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText((String) getIntent().getExtra("com.ixvoza.vodafone360updates.sw.terms_and_conditions_title",
                localize("ID sw_termsCond_mainTitle")));

        // The title has a localized fallback but the URL has none, so a null or empty URL leads to
        // the error dialog.
        final String tncUrl = getIntent().getStringExtra("com.ixvoza.vodafone360updates.sw.terms_and_conditions_url");

        if (TextUtils.isEmpty(tncUrl)) {
            showNoWebViewDialog();
        } else {
            webView = (WebView) findViewById(R.id.tc_content);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // A wide viewport with overview mode starts a wide page zoomed out to fit the screen,
            // and the built-in zoom controls let the user enlarge it.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Set before loadUrl, so the client receives the callbacks of the first load.
            webView.setWebViewClient(new TermsWebViewClient(this));
            webView.loadUrl(tncUrl);

            TextView errorText = (TextView) findViewById(R.id.progress_description);
            errorText.setText(localize("ID sw_waiting_screenText"));

            Button button = (Button) findViewById(R.id.button);
            button.setText(localize("ID sw_buttonBack"));
            button.setOnClickListener(this);
        }
    }

    final void showNoWebViewDialog() {
       
        Intent intent = new Intent(this, SetupWizardDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("sw_dialog_type", 14);
        intent.putExtras(bundle);
        startActivity(intent);

        // The dialog is started before this screen finishes, so the user lands on the dialog
        // rather than the previous screen.
        closeScreen();
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed called");

        // webView stays null when no URL was given; page history is used only while the web view
        // holds focus.
        if (null != webView && webView.isFocused() && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public String getScreenId() {
        return "TnC";
    }

    final void hideBusy() {
        // The busy view may be missing from the layout, so both busy methods check for null before
        // changing its visibility.
        if (null != findViewById(R.id.busy)) {
            findViewById(R.id.busy).setVisibility(View.GONE);
        }
    }

    private void showBusy() {
        if (null != findViewById(R.id.busy)) {
            findViewById(R.id.busy).setVisibility(View.VISIBLE);
        }
    }

}
