/*
 * Runs one of three small result-returning dialogs, chosen by the integer extra sw_dialog_type:
 * type 13 asks about the roaming prompt, 14 reports a connection error with a single button, and
 * 19 offers continuing on 3G or on Wi-Fi. The dialogType field drives three switches: the layout
 * choice, the view setup in showDialog and the click handling in onClick, so all three must list
 * the same cases. Each path ends by setting a result and finishing, and type 19 also returns the
 * request type it was given.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;

/**
 * Shows one of the simple setup wizard dialogs, chosen by the dialog type
 * passed in the intent.
 */
public class SetupWizardDialogActivity extends DialogActivity implements
		View.OnClickListener {
	/** The type of the dialog */
	private int dialogType;
	/** The type of the request. */
	private int requestType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate so that dialogType is already set if the
		// superclass asks getLayoutResId for the layout while it builds the screen.
		dialogType = getIntent().getIntExtra("sw_dialog_type", 0);
		// Defaults to -1 when the caller passes no request type; type 19 hands this value back
		// unchanged in its result intent.
		requestType = getIntent().getIntExtra("sw_request_type_to_continue", -1);

		super.onCreate(savedInstanceState);
		// showDialog looks views up by id, so it has to run after super.onCreate has set up the
		// content.
		showDialog();
	}

	@Override
	public String getLogTag() {
		return "SetupWizardDialogActivity";
	}

	// 13: roaming check, 14: connection error, 19: continue on 3G or Wi-Fi
	private void showDialog() {
		switch (dialogType) {
		case 13:
			showResumeNotification();
			break;
		case 14:
			hasSavedNetworkState();
			break;
		case 19:
			restoreNetworkState();
			break;

		// An unknown type closes the screen without calling setResult, so the caller gets the
		// default cancelled result.
		default:
			finish();
			break;
		}

	}

	@Override
	public int getLayoutResId() {
		// Any type other than 13, 14 and 19 falls back to the password layout; those three share
		// the general dialog layout.
		int layoutResId = R.layout.dialog_password_screen;
		switch (dialogType) {

		case 13:
		case 14:
		case 19:
			layoutResId = R.layout.dialog_geral;
			break;
		}
		return layoutResId;
	}

	@Override
	public void onClick(final View view) {
		switch (dialogType) {

		case 13:
			handleRoamCheckClick(view);
			break;
		// The connection error dialog hides its cancel button and listens only on ok, so this
		// click always returns RESULT_OK.
		case 14:
			isAppInForeground();
			break;
		case 19:
			finishWithRequestType(view);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		log("onBackPressed called");
		// Result code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
		// tell a back press apart from either button.
		setResult(2);
		finish();
	}

	private void showResumeNotification() {
		final TextView title = (TextView) findViewById(R.id.dialog_title);
		final TextView text = (TextView) findViewById(R.id.dialog_text);

		final Button buttonCancel = (Button) findViewById(R.id.dialog_button_cancel);
		final Button buttonOk = (Button) findViewById(R.id.dialog_button_ok);
		final RelativeLayout rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);

		title.setText(localize("ID sw_roamcheck_mainTitle_r3"));
		text.setText(localize("ID sw_roamcheck_mainText_r3"));

		buttonOk.setText(localize("ID sw_roamcheck_buttonOk_r3"));
		buttonCancel.setText(localize("ID sw_roamcheck_buttonCancel_r3"));

		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		// Posting defers the button layout step until the buttons are attached and laid out, after
		// this method returns.
		buttonOk.post(new DialogButtonsLayoutRunnable(this, rlButtons,
				buttonOk, buttonCancel));
	}

	private void isAppInForeground() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Handle the click event on ok or cancel
	 */
	private void handleRoamCheckClick(final View view) {
		// Clicks on any other view leave the dialog open with no result set.
		if (view.getId() == R.id.dialog_button_ok) {
			// Send "user choose to go to the wizard" event
			SmapiReportingController
					.sendEvent(SmapiReportingController
							.roamingPopupStartEvent(app));
			setResult(RESULT_OK);
			finish();
		} else if (view.getId() == R.id.dialog_button_cancel) {
			// Send "user choose not to go to the wizard" event
			SmapiReportingController
					.sendEvent(SmapiReportingController
							.roamingPopupLaterEvent(app));
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void hasSavedNetworkState() {
		((TextView) findViewById(R.id.dialog_title))
				.setText(localize("ID sw_dialogTermsCond_errorConnectionDialogTitle"));
		((TextView) findViewById(R.id.dialog_text))
				.setText(localize("ID sw_dialogTermsCond_errorConnectionDialogText"));

		Button done = (Button) findViewById(R.id.dialog_button_ok);
		done.setText(localize("ID sw_dialogTermsCond_errorDialogButton"));

		// GONE, unlike INVISIBLE, also frees the cancel button's space, leaving ok alone in the
		// row.
		findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);

		done.setOnClickListener(this);

	}

	/**
	 * Updates dialog controls to offer continuing on 3G or on Wi-Fi.
	 */
	private void restoreNetworkState() {
		final TextView title = (TextView) findViewById(R.id.dialog_title);
		final TextView text = (TextView) findViewById(R.id.dialog_text);

		final Button cancel = (Button) findViewById(R.id.dialog_button_cancel);
		final Button done = (Button) findViewById(R.id.dialog_button_ok);
		final RelativeLayout rlButtonsCont = (RelativeLayout) findViewById(R.id.rl_buttons);

		title.setText(localize("ID sw_change_to_3g_title_r3"));
		done.setText(localize("ID sw_change_to_3g_choose_3g_r3"));
		cancel.setText(localize("ID sw_change_to_3g_choose_wifi_r3"));
		done.setOnClickListener(this);
		cancel.setOnClickListener(this);
		text.setText(localize("ID sw_change_to_3g_body_r3"));

		done.post(new DialogButtonsRelayoutRunnable(this, rlButtonsCont, done,
				cancel));

	}

	private void finishWithRequestType(final View v) {
		Intent data = new Intent();
		data.putExtra("sw_request_type_to_continue", requestType);
		// Cancel is the Wi-Fi choice and ok the 3G choice, as labelled in restoreNetworkState;
		// either way the request type travels in data.
		if (v.getId() == R.id.dialog_button_cancel) {
			setResult(RESULT_CANCELED, data);
		} else if (v.getId() == R.id.dialog_button_ok) {
			setResult(RESULT_OK, data);
		}
		finish();
	}

    @Override
    public String getScreenId() {
        return "No name page";
    }

}
