/*
 * Shows the terms and conditions inside a WebView, loaded from a URL held in the setup options,
 * with a translated title and a back button that closes the page. When that option is missing or
 * empty, an error dialog is opened and the page finishes at once, without setting up the web view.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.data.LocalisedStrings;
import com.ixvoza.vodafone360updates.controllers.data.SetupOptionsController;
import com.ixvoza.vodafone360updates.utils.Logger;

public class TermsAndConditionsActivity extends SetupWizardCommonActivity implements OnClickListener {
    
    private WebView webView;
    private LocalisedStrings stringsController;
    private SetupOptionsController setupOptionsController;

    /**
     * Hides the busy overlay if the current layout contains one. It is static and package-visible
     * so that code holding the activity can call it.
     */
    static void hideProgressOverlay(TermsAndConditionsActivity activity) { 
        if (activity.findViewById(R.id.busy) != null) {
            activity.findViewById(R.id.busy).setVisibility(View.GONE);
        }
    }

    /**
     * method to translate any string references to translated strings 
     * @param stringRef string reference to look up
     * @return translated string
     */
    private String translate(String stringRef) {
        return stringsController.lookup(stringRef);
    }

    /**
     * Show an error dialog and close this page
     */	
	final void showDialogAndFinish() {
	    // The dialog is started without a result and this page finishes right after, so the dialog
	    // stays up once the page has closed.
	    Intent i = new Intent(this, SetupWizardDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("sw_dialog_type", 14);
        i.putExtras(bundle);
        startActivity(i);
        finish();
	}


    @Override
    public final String getScreenName() {
        return "No name page";
    }

	@Override
	public void onBackPressed() {
		// Back steps through the web view's history while it has focus and earlier pages to return
		// to; otherwise it closes the page.
		if ((webView != null) && webView.isFocused() && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
		Logger.log("TermsAndConditionsActivity: onBackPressed called");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button) {
			finish();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stringsController = ((HugoApplication) getApplication()).getLocalisedStrings();
        setContentView(R.layout.term_conditions_screen);
        
        this.setupOptionsController = ((HugoApplication)getApplication()).getSetupOptionsController();
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(translate("ID sw_termsCond_mainTitle"));
        
        // get config url for terms and conditions        
        String url = this.setupOptionsController.getOption("terms_conditions_url");
        // check if url is available or not 
        if ((url == null) || (url.length() == 0)) {
        	// The web view stays null on this path, which onBackPressed checks before using it.
        	showDialogAndFinish();        	
        } else {
            webView = (WebView)findViewById(R.id.tc_content);
            webView.loadUrl(url);
            // Turn Javascript on
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setWebViewClient(new TermsWebViewClient(this));

            TextView progressText = (TextView)findViewById(R.id.progress_description);
            // Fills in the text of the busy overlay's progress message.
            progressText.setText(lookupText("ID sw_waiting_screenText"));

            View backButton1 = findViewById(R.id.button);
            Button backLabel1 = (Button)backButton1;
            // The button is labelled through the translated strings and only closes the page.
            backLabel1.setText(translate("ID sw_buttonBack"));
            backButton1.setOnClickListener(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
