/*
 * Last setup-wizard screen: it reads a title and description from the launching intent's extras,
 * fills the layout with these and localized texts, and wires the finish button. A WebView plays an
 * animation from an HTML page built in code, with its scripts loaded from the app's assets. Each
 * time the activity is created it also dispatches an event telling the wizard to exit.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.Communication.model.events.wizard.ExitWizardEvent;
import com.ixvoza.vodafone360updates.utils.TouchBlocker;

public class FinalScreenActivity extends SetupWizardCommonActivity
{
    private String titleText;
    private String descriptionText;

    /**
     * Reports foreground unconditionally, whatever the activity's lifecycle state.
     */
    protected final boolean isAppInForeground()
    {
        return true;
    }

    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.final_screen);
        // The launcher hand-off runs only when the intent carries the LAUNCHER category, not when
        // another wizard screen starts this one.
        if (getIntent().hasCategory("android.intent.category.LAUNCHER"))
            ((HugoApplication)getApplication()).handleLauncherStart();

        Intent localIntent = getIntent();
        // getStringExtra returns null when the extra is absent, and a null title or description
        // then reaches setText below.
        String str1 = localIntent.getStringExtra("com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_TITLETEXT");
        this.titleText = str1;
        String str2 = localIntent.getStringExtra("com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_DESCTEXT");
        this.descriptionText = str2;
        TextView localTextView1 = (TextView)findViewById(R.id.final_title);
        TextView localTextView2 = (TextView)findViewById(R.id.top_title);
        TextView localTextView3 = (TextView)findViewById(R.id.top_text);
        Button localButton = (Button)findViewById(R.id.button);
        String str3 = lookupText("ID sw_activFinish_mainTitle");
        localTextView1.setText(str3);
        localTextView2.setText(this.titleText);
        localTextView3.setText(this.descriptionText);
        String str4 = lookupText("ID sw_activ_buttonFinish");
        localButton.setText(str4);
        // The listener gets this activity, so the button's click handling can act on it.
        FinishClickListener localFinishClickListener = new FinishClickListener(this);
        localButton.setOnClickListener(localFinishClickListener);
        WebView localWebView = (WebView)findViewById(R.id.webviewAnimation);
        // JavaScript is needed because the page draws the animation on a canvas from script.
        localWebView.setScrollBarStyle(33554432);
        localWebView.getSettings().setJavaScriptEnabled(true);
        localWebView.getSettings().setUseWideViewPort(true);
        // Overview mode is only enabled on platform versions that support it
        if ((!Build.VERSION.RELEASE.startsWith("1.0")) && (!Build.VERSION.RELEASE.startsWith("1.1")) && (!Build.VERSION.RELEASE.startsWith("1.5")) && (Build.VERSION.SDK_INT > 6))
        {
            WebSettings settings = localWebView.getSettings();
            settings.setLoadWithOverviewMode(true);
        }

        // The localized all-apps text is placed in the ALL_APPS_TEXT script variable before the
        // animation script runs, so that script can read it; a double quote in the text would end
        // the string literal early.
        String str5 = "<!DOCTYPE html><html><head>    <meta charset=\"UTF-8\">    <title>all_apps_arrow</title><script> var ALL_APPS_TEXT = \""
                + lookupText("ID sw_activFinish_allApps")
                + "\";</script><script src=\"easeljs-0.7.0.min.js\"></script><script src=\"tweenjs-0.5.0.min.js\"></script><script src=\"movieclip-0.7.0.min.js\"></script><script src=\"all_apps_arrow.js\"></script><script>var canvas, stage, exportRoot;function init() {canvas = document.getElementById(\"canvas\");exportRoot = new lib.all_apps_arrow();stage = new createjs.Stage(canvas);stage.addChild(exportRoot);stage.update();createjs.Ticker.setFPS(lib.properties.fps);createjs.Ticker.addEventListener(\"tick\", stage);}</script>    <style>        html{            height: 100%;        }        body {            min-height: 100%;        }    </style></head><body onload=\"init();\" height=\"100%\" style=\"margin:0px; padding: 0px; background-color:#FFFFFF\"><div style=\"width: 100%;    text-align: center;    position: absolute;    bottom: 0px;\">        <canvas id=\"canvas\" width=\"399\" height=\"801\"                style=\"background-color:#FFFFFF\"></canvas>        <!--         position:absolute; bottom:0px;                border: 1px solid red;display: block;vertical-align: bottom;margin-left: auto;                margin-right: auto;-->    </div></body></html>";
        // The touch listener is set before loading, so it is in place for the page's whole
        // lifetime.
        localWebView.setOnTouchListener(new TouchBlocker());
        // The asset base URL makes the relative script sources in the page resolve under
        // sw_tooltip_data in the app's assets.
        localWebView.loadDataWithBaseURL("file:///android_asset/sw_tooltip_data/", str5, "text/html", "UTF-8", null);
        // Runs on every onCreate, so recreating the activity dispatches this event again.
        this.eventDispatcher.dispatch(new ExitWizardEvent("finish_wizard"));
    }

    /**
     * Only delegates to the superclass; no cleanup is added here.
     */
    protected void onDestroy()
    {
        super.onDestroy();
    }

    protected void onNewIntent(Intent paramIntent)
    {
        super.onNewIntent(paramIntent);
    }

    protected void onStop()
    {
        super.onStop();
    }

    public final String getScreenName()
    {
        return "FinalScreen Page";
    }
}
