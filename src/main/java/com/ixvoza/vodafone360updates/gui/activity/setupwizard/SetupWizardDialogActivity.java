/*
 * Presents one of several setup-wizard dialogs in a single activity, chosen by the integer
 * "sw_dialog_type" intent extra and kept in dialogType. getLayoutId turns that type into a layout.
 * onCreate fills the layout's views with text fetched by lookupText keys and registers this
 * activity as the click listener. onClick turns the pressed button into a result code plus
 * optional extras (email, PIN, request type) before finishing. The email and PIN types validate
 * input first; on failure they stay open and put the field into an error state with a hint, an
 * icon, an error background and an attached text watcher. Back presses only show a toast, and the
 * terms type owns a WebView that onDestroy releases.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.gui.constants.SetupStrings;
import com.ixvoza.vodafone360updates.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All dialog variants share this one activity and branch on dialogType in getLayoutId, onCreate,
 * onClick, onBackPressed and onDestroy, so a new type needs a case in each of these that applies
 * to it.
 */
public class SetupWizardDialogActivity extends DialogActivity implements
		android.view.View.OnClickListener {
	/**
	 * Cleared at the start of an email or PIN click and set again at its end, on the error path
	 * too, so the next attempt is handled.
	 */
	private boolean clickEnabled = true;
	/**
	 * Read from the "sw_dialog_type" extra and 0 when the extra is absent, which hits the default
	 * branches: the password layout, then an immediate finish in onCreate.
	 */
	private int dialogType;
	/**
	 * Only read for type 7, where it defaults to true; it decides whether the email field is shown
	 * and validated, and it is echoed back with the result.
	 */
	private boolean askForEmail;
	/**
	 * Only read for type 7, where it defaults to true; it decides whether the PIN and confirm
	 * fields are shown and validated, and it is echoed back with the result.
	 */
	private boolean askForPin;
	/**
	 * Only set for type 9; passed to the contacts store to get the contacts whose names fill the
	 * installation-failed text.
	 */
	private String[] serviceList;
	/**
	 * Only set for types 15 and 16; stays -1 unless the caller supplies
	 * "sw_request_type_to_continue", and is handed back unchanged with either button.
	 */
	private int requestTypeToContinue = -1;

	@Override
	public final String getScreenName() {
		// Returns the same fixed name whatever dialogType is.
		return "No name page";
	}

	@Override
	public final int getLayoutId() {
		int layoutId;
		switch (dialogType) {
		case 4: // forgot password
			layoutId = R.layout.dialog_forgot_password_screen;
			break;
		case 5: // email
			layoutId = R.layout.dialog_email_screen;
			break;
		case 6: // re-enter pin
		case 7: // email and pin
			layoutId = R.layout.dialog_pin_email_screen;
			break;
		case 12: // terms and conditions
			layoutId = R.layout.dialog_terms_conditions;
			break;
		case 13: // roaming check
			layoutId = R.layout.dialog_roaming_check;
			break;
		case 15: // no 3G connection
		case 16: // no 3G connection, retry
			layoutId = R.layout.dialog_3gconnection_screen;
			break;
		default:
			layoutId = R.layout.dialog_password_screen;
			break;
		}
		return layoutId;
	}

	/**
	 * Reads the type and its type-specific extras, then runs one switch that finds the views of
	 * the chosen layout, sets their text from lookupText keys and wires clicks to onClick.
	 */
	@Override
	/**
	 * Called when the activity is first created
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// From the intent we get the dialog type and the text to be presented
		final Intent intent = this.getIntent();
		// Set before super.onCreate so dialogType is already known to anything the base class
		// setup calls, such as getLayoutId.
		dialogType = intent.getIntExtra("sw_dialog_type", 0);
		super.onCreate(savedInstanceState);
		// Extras are only read for the types that use them; the others leave askForEmail and
		// askForPin false, serviceList null and requestTypeToContinue at -1.
		if (this.dialogType == 7) {
			askForPin = intent.getBooleanExtra("ask_for_pin", true);
			askForEmail = intent
					.getBooleanExtra("ask_for_email", true);
		} else if (this.dialogType == 9) {
			serviceList = intent
					.getStringArrayExtra("sw_list_of_services");
		} else if (this.dialogType == 16
				|| this.dialogType == 15) {
			this.requestTypeToContinue = intent.getIntExtra(
					"sw_request_type_to_continue", -1);
		}

		// Based on the dialog type, we present one layout or another
		switch (this.dialogType) {
		// Unknown types finish without calling setResult, so a caller waiting for a result gets
		// RESULT_CANCELED.
		default:
			// Unknown dialog type, just finish the current activity
			this.finish();
			break;
		// Types 1 and 2 differ only in their text keys; their single OK button returns RESULT_OK
		// through onClick.
		case 1: // register pin details
			{
				final TextView tv1 = (TextView) this
						.findViewById(R.id.sw_registpass_main_title);
				final TextView tv2 = (TextView) this
						.findViewById(R.id.sw_registpass_main_text);
				final Button bt = (Button) this
						.findViewById(R.id.sw_registpass_button_ok);
				// Now we set them with the appropriate language values
				tv1.setText(lookupText("ID sw_registPinDetails_mainTitle"));
				tv2.setText(lookupText("ID sw_registPinDetails_mainText"));
				bt.setText(lookupText("ID sw_registPinDetails_buttonOk"));

				// Now we set clickListeners
				bt.setOnClickListener(this);
			}
			break;
		case 2: // register password details
			{
				final TextView tv1 = (TextView) this
						.findViewById(R.id.sw_registpass_main_title);
				final TextView tv2 = (TextView) this
						.findViewById(R.id.sw_registpass_main_text);
				final Button bt = (Button) this
						.findViewById(R.id.sw_registpass_button_ok);
				// Now we set them with the appropriate language values
				tv1.setText(lookupText("ID sw_registPass_mainTitle"));
				tv2.setText(lookupText("ID sw_registPass_mainText"));
				bt.setText(lookupText("ID sw_registPass_buttonOk"));
				// Now we set clickListeners
				bt.setOnClickListener(this);
			}
			break;
		case 3: // password sent successfully
			{
				final TextView tv1 = (TextView) this
						.findViewById(R.id.sw_registpass_main_title);
				final TextView tv2 = (TextView) this
						.findViewById(R.id.sw_registpass_main_text);
				final Button bt = (Button) this
						.findViewById(R.id.sw_registpass_button_ok);
				// Now we set them with the appropriate language values
				tv1.setText(lookupText("ID sw_passwordSent_mainTitle"));
				// The stored email address replaces the email placeholder in the main text. The
				// display_name values of the cursor from getAllContacts, joined with ", ", then
				// replace the names placeholder in that same string.
				final String emailAddress = (((HugoApplication) getApplication())
						.getSettings()).getString("email_address");
				// Now we fill the placeholders of the text with the real
				// content:
				final Cursor c = ((HugoApplication) getApplication())
						.getContactsStore().getAllContacts();
				String contactsNamesString = lookupText("ID sw_passwordSent_mainText");
				contactsNamesString = replaceAllMatches(contactsNamesString,
						SetupStrings.PLACEHOLDER_EMAIL, emailAddress);
				contactsNamesString = replaceAllWithColumn(contactsNamesString,
						SetupStrings.PLACEHOLDER_NAMES, c,
						"display_name", ", ");
				tv2.setText(contactsNamesString);
				bt.setText(lookupText("ID sw_passwordSent_buttonOk"));
				// Now we set clickListeners
				bt.setOnClickListener(this);
			}
			break;
		case 8: // password sent error
			{
				final TextView tv1 = (TextView) this
						.findViewById(R.id.sw_registpass_main_title);
				final TextView tv2 = (TextView) this
						.findViewById(R.id.sw_registpass_main_text);
				final Button bt = (Button) this
						.findViewById(R.id.sw_registpass_button_ok);
				// Now we set them with the appropriate language values
				tv1.setText(lookupText("ID sw_passwordSentError_mainTitle"));
				// Same email substitution as type 3, plus the app placeholder filled with the
				// literal "Setup Wizard"; no contact names are inserted here.
				final String emailAddress = (((HugoApplication) getApplication())
						.getSettings()).getString("email_address");
				// Now we fill the placeholders of the text with the real content:
				String contactsNamesString = lookupText("ID sw_passwordSentError_mainText");
				contactsNamesString = replaceAllMatches(contactsNamesString,
						SetupStrings.PLACEHOLDER_EMAIL, emailAddress);
				contactsNamesString = replaceAllMatches(contactsNamesString,
						SetupStrings.PLACEHOLDER_APP, "Setup Wizard");
				tv2.setText(contactsNamesString);
				bt.setText(lookupText("ID sw_passwordSentError_buttonOk"));
				// Now we set clickListeners
				bt.setOnClickListener(this);
			}
			break;
		case 9: // installation failed
			{
				final TextView tv11 = (TextView) this
						.findViewById(R.id.sw_registpass_main_title);
				final TextView tv22 = (TextView) this
						.findViewById(R.id.sw_registpass_main_text);
				final Button bt2 = (Button) this
						.findViewById(R.id.sw_registpass_button_ok);
				// Now we set them with the appropriate language values
				tv11.setText(lookupText("ID sw_installationFailed_mainTitle"));
				// Now we fill the placeholders of the text with the real
				// content:
				final Cursor cursor = ((HugoApplication) getApplication())
						.getContactsStore().getContactsForServices(serviceList);
				String contactsNamesString2 = lookupText("ID sw_installationFailed_mainText");
				contactsNamesString2 = replaceAllWithColumn(contactsNamesString2,
						SetupStrings.PLACEHOLDER_NAMES, cursor,
						"display_name", ", ");
				// Closing only while still open avoids calling close on a cursor that is already
				// closed.
				if (!cursor.isClosed()) {
					cursor.close();
				}
				tv22.setText(contactsNamesString2);
				bt2.setText(lookupText("ID sw_buttonOK"));
				// Now we set clickListeners
				bt2.setOnClickListener(this);
			}
			break;
		// Two buttons here; onClick tells them apart by id, with send giving RESULT_OK and cancel
		// giving RESULT_CANCELED.
		case 4: // forgot password
			{
				final TextView tv1_ = (TextView) this
						.findViewById(R.id.sw_forgotpass_main_title);
				final TextView tv2_ = (TextView) this
						.findViewById(R.id.sw_forgotpass_main_text);
				final Button bt_sendEmail = (Button) this
						.findViewById(R.id.sw_forgotpass_button_send);
				final Button bt_cancel = (Button) this
						.findViewById(R.id.sw_forgotpass_button_cancel);

				// Now we set them with the appropriate language values
				tv1_.setText(lookupText("ID sw_forgotPass_mainTitle"));
				// Now we fill the placeholders of the text with the real
				// content:
				final String emailAddress_ = ((HugoApplication) getApplication())
						.getSettings().getString("email_address");
				String contactsNamesString_ = lookupText("ID sw_forgotPass_mainText");
				contactsNamesString_ = replaceAllMatches(contactsNamesString_,
						SetupStrings.PLACEHOLDER_EMAIL, emailAddress_);
				tv2_.setText(contactsNamesString_);
				bt_cancel.setText(lookupText("ID sw_forgotPass_buttonCancel"));
				bt_cancel.setOnClickListener(this);
				bt_sendEmail.setText(lookupText("ID sw_forgotPass_buttonSend"));
				bt_sendEmail.setOnClickListener(this);
			}
			break;
		// The entered address is only read and checked in onClick; here the field just gets its
		// hint.
		case 5: // email
			{
				final TextView tv1__ = (TextView) this
						.findViewById(R.id.sw_title);
				final TextView tv2__ = (TextView) this
						.findViewById(R.id.sw_description);
				tv1__.setText(lookupText("ID sw_registEmail_mainTitle"));
				tv2__.setText(lookupText("ID sw_registEmail_mainText"));

				final EditText email = (EditText) this
						.findViewById(R.id.sw_input_email);
				email.setHint(lookupText("ID sw_registEmail_hintEmail"));

				final Button bt = (Button) this
						.findViewById(R.id.sw_register_button);
				bt.setText(lookupText("ID sw_registEmail_buttonRegister"));
				bt.setOnClickListener(this);
			}
			break;
		// The fields shown depend on askForEmail and askForPin. Hidden fields use GONE so they
		// take no space, and onClick skips validating them.
		case 7: // email and pin
			{
				final TextView tv1d = (TextView) this
						.findViewById(R.id.sw_loginpin_main_title);
				final TextView tv2d = (TextView) this
						.findViewById(R.id.sw_loginpin_main_text);
				final TextView tv3d = (TextView) this
						.findViewById(R.id.sw_loginpin_support_text);
				tv1d.setText(lookupText("ID sw_registPin_mainTitle"));
				tv2d.setText(lookupText("ID sw_registPin_mainText"));
				final String whatIs = lookupText("ID sw_registPin_whatIs");
				// OR-ing the underline flag into the current paint flags keeps the existing flags
				// and underlines the support text. Its click goes to a WhatIsPinClickListener
				// rather than to onClick.
				tv3d.getPaint().setFlags(
						tv3d.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
				tv3d.setText(whatIs);
				tv3d.setOnClickListener(new WhatIsPinClickListener(this));
				// Now take care of the email
				final EditText email = (EditText) this
						.findViewById(R.id.sw_loginpin_input_email);
				if (askForEmail) {
					email.setVisibility(View.VISIBLE);
					email.setHint(lookupText("ID sw_registPin_hintEmail"));
				} else {
					email.setVisibility(View.GONE);
				}
				// Now take care of the pin
				final EditText pin = (EditText) this
						.findViewById(R.id.sw_loginpin_input_pin);
				// Both PIN fields mask their input whether or not they are shown.
				pin.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				final EditText confirmPin = (EditText) this
						.findViewById(R.id.sw_loginpin_confirm_pin);
				confirmPin.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				if (askForPin) {
					pin.setVisibility(View.VISIBLE);
					pin.setHint(lookupText("ID sw_registPin_hintPin"));
					confirmPin.setVisibility(View.VISIBLE);
					confirmPin
							.setHint(lookupText("ID sw_registPin_hintConfirm"));
				} else {
					pin.setVisibility(View.GONE);
					confirmPin.setVisibility(View.GONE);
				}
				final Button bt_register = (Button) this
						.findViewById(R.id.sw_loginpin_continue_button);
				bt_register
						.setText(lookupText("ID sw_registPin_buttonRegister"));
				bt_register.setOnClickListener(this);
				final Button bt_cancel = (Button) this
						.findViewById(R.id.sw_loginpin_cancel_button);
				bt_cancel
						.setText(lookupText("ID sw_registPin_buttonCancel"));
				bt_cancel.setOnClickListener(this);

				// Reports the current analytics screen once the form is set up; type 6 does the
				// same.
				Analytics.trackScreen(Analytics.getCurrentScreen());
			}
			break;
		// Reuses the type 7 layout but hides the support link, the confirm field and the whole
		// email container, leaving only the PIN field and the two buttons.
		case 6: // re-enter pin
			{
				final TextView tv1e = (TextView) this
						.findViewById(R.id.sw_loginpin_main_title);
				final TextView tv2e = (TextView) this
						.findViewById(R.id.sw_loginpin_main_text);

				final TextView tv4 = (TextView) this
						.findViewById(R.id.sw_loginpin_support_text);
				tv4.setVisibility(View.GONE);
				final EditText confirmPin = (EditText) this
						.findViewById(R.id.sw_loginpin_confirm_pin);
				confirmPin.setVisibility(View.GONE);

				final RelativeLayout container = (RelativeLayout) this
						.findViewById(R.id.sw_loginpin_input_email_outer);
				container.setVisibility(View.GONE);

				tv1e.setText(lookupText("ID sw_reEnterPin_mainTitle"));
				tv2e.setText(lookupText("ID sw_reEnterPin_mainText"));
				final EditText pin = (EditText) this
						.findViewById(R.id.sw_loginpin_input_pin);
				pin.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				pin.setVisibility(View.VISIBLE);
				pin.setHint(lookupText("ID sw_reEnterPin_hintPin"));

				final Button bt_register = (Button) this
						.findViewById(R.id.sw_loginpin_continue_button);
				bt_register.setText(lookupText("ID sw_reEnterPin_buttonRegister"));
				bt_register.setOnClickListener(this);

				final Button bt_cancel = (Button) this
						.findViewById(R.id.sw_loginpin_cancel_button);
				bt_cancel.setText(lookupText("ID sw_reEnterPin_buttonCancel"));
				bt_cancel.setOnClickListener(this);

				Analytics.trackScreen(Analytics.getCurrentScreen());
			}
			break;
		// Unlike the other single-button types, its click also calls finishAllActivities in
		// onClick.
		case 11: // missing content
			{
				final TextView tv111 = (TextView) this
						.findViewById(R.id.sw_registpass_main_title);
				final TextView tv222 = (TextView) this
						.findViewById(R.id.sw_registpass_main_text);
				final Button bt_22 = (Button) this
						.findViewById(R.id.sw_registpass_button_ok);
				// Now we set them with the appropriate language values
				tv111.setText(lookupText("ID sw_missingContent_mainTitle"));
				tv222.setText(lookupText("ID sw_missingContent_mainText"));

				bt_22.setText(lookupText("ID sw_buttonOK"));
				// Now we set clickListeners
				bt_22.setOnClickListener(this);
			}
			break;
		// Text only; its OK button returns RESULT_OK.
		case 10: // msisdn undetected
			{
				final TextView tv11x = (TextView) this
						.findViewById(R.id.sw_registpass_main_title);
				final TextView tv22x = (TextView) this
						.findViewById(R.id.sw_registpass_main_text);
				final Button bt_22x = (Button) this
						.findViewById(R.id.sw_registpass_button_ok);
				// Now we set them with the appropriate language values
				tv11x.setText(lookupText("ID sw_msisdnUndetected_mainTitle"));
				tv22x.setText(lookupText("ID sw_msisdnUndetected_mainText"));

				bt_22x.setText(lookupText("ID sw_buttonOK"));
				// Now we set clickListeners
				bt_22x.setOnClickListener(this);
			}
			break;
		// OK returns RESULT_OK and cancel returns RESULT_CANCELED, told apart by view id in
		// onClick.
		case 13: // roaming check
		{
			final TextView tv11p = (TextView) this
					.findViewById(R.id.vanilla_roamingdialog_text_title);
			final TextView tv22p = (TextView) this
					.findViewById(R.id.vanilla_roamingdialog_text_description);
			final Button bt_cancel = (Button) this.findViewById(R.id.vanilla_roamingdialog_button_cancel);
			final Button bt_ok = (Button) this.findViewById(R.id.vanilla_roamingdialog_button_ok);

			// Now we set them with the appropriate language values
			tv11p.setText(lookupText("ID sw_roamcheck_mainTitle"));
			tv22p.setText(lookupText("ID sw_roamcheck_mainText"));

			bt_ok.setText(lookupText("ID sw_roamcheck_buttonOk"));
			bt_cancel.setText(lookupText("ID sw_roamcheck_buttonCancel"));

			// Now we set clickListeners
			bt_ok.setOnClickListener(this);
			bt_cancel.setOnClickListener(this);
		}
			break;
		case 12: // terms and conditions
			TextView tv1p = (TextView) this
					.findViewById(R.id.vanilla_termsdialog_text_title);
			ImageView iv = (ImageView) this
					.findViewById(R.id.vanilla_termsdialog_image_logo);
			Button bt_ok = (Button) this
					.findViewById(R.id.vanilla_termsdialog_button_ok);

			WebView webContent = (WebView) this
					.findViewById(R.id.vanilla_termsdialog_content);

			// Now we set them with the appropriate language values
			iv.setImageResource(R.drawable.ic_header_notifications);
			tv1p.setText(lookupText("ID sw_dialogTermsCond_mainTitle"));

			// The page address comes from the app config. A missing or empty value replaces this
			// dialog with the type 14 connection-error dialog, and on that path the OK button gets
			// no listener because this instance is finishing.
			String url = ((HugoApplication) getApplication()).getConfig()
					.getString("terms_conditions_url_vanilla");
			if (url == null || url.length() == 0) {
				restartWithConnectionError();
			} else {

				webContent.loadUrl(url);
				webContent.setWebViewClient(new TermsWebViewClient2(this));

				bt_ok.setText(lookupText("ID sw_dialogTermsCond_buttonOk"));
				// Now we set clickListeners
				bt_ok.setOnClickListener(this);

				// Null-checked so a layout without an R.id.busy view still loads the page.
				View busyIndicator = findViewById(R.id.busy);
				if (busyIndicator != null)
					busyIndicator.setVisibility(View.VISIBLE);
			}
			break;
		// Its single button is answered in onClick with RESULT_OK and a finish.
		case 14: // terms and conditions connection error
		{
			TextView tv_title = (TextView) this.findViewById(R.id.sw_registpass_main_title);
			TextView tv_text = (TextView) this.findViewById(R.id.sw_registpass_main_text);
			Button bt_reload = (Button) this.findViewById(R.id.sw_registpass_button_ok);
	
			// Now we set them with the appropriate language values
			tv_title.setText(lookupText("ID sw_dialogTermsCond_errorConnectionDialogTitle"));
			tv_text.setText(lookupText("ID sw_dialogTermsCond_errorConnectionDialogText"));
			bt_reload.setText(lookupText("ID sw_dialogTermsCond_errorDialogButton"));
	
			bt_reload.setOnClickListener(this);
		}
		break;
		// Reuses the forgot-password view ids. Types 15 and 16 differ only in the title and text
		// keys, while both buttons keep the same labels.
		case 15: // no 3G connection
		case 16: // no 3G connection, retry
		{
			final TextView tv_title = (TextView) this.findViewById(R.id.sw_forgotpass_main_title);
			final TextView tv_text = (TextView) this.findViewById(R.id.sw_forgotpass_main_text);
			final Button bt_sendEmail = (Button) this.findViewById(R.id.sw_forgotpass_button_send);
			final Button bt_cancel = (Button) this.findViewById(R.id.sw_forgotpass_button_cancel);
			if(this.dialogType == 15)
			{
				// Now we set them with the appropriate language values
				tv_title.setText(lookupText("ID sw_no3gconnection_mainTitle"));
				tv_text.setText(lookupText("ID sw_no3gconnection_mainText"));
			}
			else if(this.dialogType == 16)
			{
				tv_title.setText(lookupText("ID sw_no3gconnectionretry_mainTitle"));
				tv_text.setText(lookupText("ID sw_no3gconnectionretry_mainText"));
			}
			bt_cancel.setText(lookupText("ID sw_no3gconnection_buttonCancel"));
			bt_cancel.setOnClickListener(this);
			bt_sendEmail.setText(lookupText("ID sw_no3gconnection_buttonSend"));
			bt_sendEmail.setOnClickListener(this);
		}
		break;
		
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After super.onDestroy the terms WebView is looked up again and destroyed to release it;
		// the null check covers a view that cannot be found.
		switch (dialogType) {
		case 12: // terms and conditions
			// remove webview
			WebView webContent = (WebView) findViewById(R.id.vanilla_termsdialog_content);
			if (webContent != null) {
				webContent.destroy();
			}
			break;
		default:
			break;
		}
	}

	// ////// THIS BLOCK IS ABOUT CLICKING FUNCTIONALITY///////////////
	@Override
	public void onClick(View view) {
		// One fresh Intent is used only by the types that return extras: 5, 6, 7, 15 and 16.
		// Branches that break reach the single finish at the end. Branches that return either
		// finish themselves or keep the dialog open. Unknown types return with no result and no
		// finish.
		final Intent intent = new Intent();
		switch (this.dialogType) {
		default:
			return;
		// Types 1, 2, 3, 8, 9, 10, 12 and 14 have one button each, so any click sets RESULT_OK and
		// breaks to the final finish.
		case 1: // register pin details
			setResult(RESULT_OK);
			break;

		case 2: // register password details
			setResult(RESULT_OK);
			break;

		case 3: // password sent successfully
			setResult(RESULT_OK);
			break;

		case 8: // password sent error
			setResult(RESULT_OK);
			break;

		case 9: // installation failed
			setResult(RESULT_OK);
			break;

		case 4: // forgot password
			// An id matching neither button sets no result but still finishes.
			switch (view.getId()) {
			case R.id.sw_forgotpass_button_send:
				setResult(RESULT_OK);
				break;
			case R.id.sw_forgotpass_button_cancel:
				setResult(RESULT_CANCELED);
				break;
			}
			finish();
			return;
		case 5: // email
			// An empty or invalid address puts the field into an error state through
			// showEmailError and keeps the dialog open. A valid one is returned as "result_email"
			// with RESULT_OK. For example, "user@host" has no dot label after the domain, so it
			// fails isValidEmail and the dialog stays open.
			if (clickEnabled) {
				clickEnabled = false;
				boolean error = false;
				EditText emailView = (EditText) this
						.findViewById(R.id.sw_input_email);
				String EmailAdress = emailView.getText().toString();
				if (EmailAdress == null || "".equals(EmailAdress)
						|| !isValidEmail(EmailAdress)) {
					String errorText[] = { "ID sw_registEmail_emailMissing",
							"ID sw_registEmail_hintEmail",
							"ID sw_registEmail_emailWrong" };
					showEmailError(EmailAdress, emailView, errorText);
					error = true;
				} else {
					Logger.log("EmailDialogActivity: Email introduced was: "
							+ EmailAdress);
				}
				if (!error) {
					intent.putExtra("result_email", EmailAdress);
					setResult(RESULT_OK, intent);
					finish();
				}
				clickEnabled = true;
			}
			return;

		case 7: // email and pin
			if (clickEnabled) {
				clickEnabled = false;
				// Cancel returns RESULT_CANCELED but still echoes both ask flags in the result
				// intent.
				if (view.getId() == R.id.sw_loginpin_cancel_button) {
					Logger.log("EmailPinDialogActivity: Cancel pressed");
					intent.putExtra("ask_for_pin", askForPin);
					intent.putExtra("ask_for_email", askForEmail);
					setResult(RESULT_CANCELED, intent);
					finish();

				} else if (view.getId() == R.id.sw_loginpin_continue_button) {
					Logger.log("EmailPinDialogActivity: Continue pressed");
					boolean error = false;
					EditText pinView = (EditText) this
							.findViewById(R.id.sw_loginpin_input_pin);
					EditText confirmView = (EditText) this
							.findViewById(R.id.sw_loginpin_confirm_pin);
					EditText emailView = (EditText) this
							.findViewById(R.id.sw_loginpin_input_email);
					String pin = null;
					String confirm = null;
					String EmailAdress = null;

					// Each part is checked only when it is shown. error collects failures from
					// both, so an email error still lets the PIN checks run and mark their own
					// fields.
					if (askForEmail) {
						EmailAdress = emailView.getText().toString();
						if (EmailAdress == null || "".equals(EmailAdress)
								|| !isValidEmail(EmailAdress)) {
							showEmailError(EmailAdress, emailView,
									defaultEmailErrors());
							error = true;
						} else {
							Logger.log("EmailPinDialogActivity: Email introduced was: "
									+ EmailAdress);
						}
					}
					if (askForPin) {
						if (askForEmail) {
							if (error) {
								error = true;
							} else {
								error = false;
							}
						}
						pin = pinView.getText().toString();
						confirm = confirmView.getText().toString();
						// The PIN must be exactly six digits and equal the confirmation. For
						// example, "123456" with "123456" passes, "12345" fails isValidPin, and
						// "123456" with "123465" fails only the match test.
						if (pin == null || "".equals(pin) || !isValidPin(pin)
								|| !pin.equals(confirm)) {
							Logger.log("EmailPinDialogActivity: Pin introduced was invalid: pin(***) confirm(***)");
							Drawable icon = getResources().getDrawable(
									R.drawable.inset_notification_error);
							int errors = 0;
							PinTextWatcher pin_tw = new PinTextWatcher(this,
									pinView);
							ConfirmPinTextWatcher confirm_tw = new ConfirmPinTextWatcher(
									this, confirmView);
							// An empty PIN also fails isValidPin, so the next block runs too and
							// its wrong-PIN hint replaces the missing-PIN hint; errors reaches 2
							// in that case.
							if (pin == null || "".equals(pin)) {
								errors += 1;
								String hintText = lookupText("ID sw_registPin_pin_missing");
								// Clearing the text is what makes the error hint visible, since an
								// EditText shows its hint only while empty.
								pinView.setText("");
								pinView.setHint(hintText);
								pinView.setHintTextColor(getResources()
										.getColor(
												R.color.sw_edit_text_hint_error));
								pinView.setCompoundDrawablesWithIntrinsicBounds(
										null, null, icon, null);
								pinView.addTextChangedListener(pin_tw);
								pinView.setBackgroundResource(R.drawable.input_text_vf_background_error);
							}
							if (!isValidPin(pin)) {
								String hintText = lookupText("ID sw_registPin_pin_wrong");
								pinView.setText("");
								pinView.setHint(hintText);
								pinView.setHintTextColor(getResources()
										.getColor(
												R.color.sw_edit_text_hint_error));
								pinView.setCompoundDrawablesWithIntrinsicBounds(
										null, null, icon, null);
								pinView.addTextChangedListener(pin_tw);
								pinView.setBackgroundResource(R.drawable.input_text_vf_background_error);
								errors += 1;
							}
							// The confirm field gets the mismatch hint only when the values
							// differ; otherwise it is just cleared once the PIN itself failed.
							// error is set on both paths because this block runs only when the PIN
							// is invalid or mismatched.
							if (confirm == null || !pin.equals(confirm)) {
								String hintText = lookupText("ID sw_registPin_pin_missmatch");
								confirmView.setText("");
								confirmView.setHint(hintText);
								confirmView.setHintTextColor(getResources()
										.getColor(
												R.color.sw_edit_text_hint_error));
								confirmView
										.setCompoundDrawablesWithIntrinsicBounds(
												null, null, icon, null);
								confirmView.addTextChangedListener(confirm_tw);
								confirmView
										.setBackgroundResource(R.drawable.input_text_vf_background_error);
								error = true;
							} else {
								if (errors != 0) {
									confirmView.setText("");
								}
								error = true;
							}
						} else {
							Logger.log("EmailPinDialogActivity: Pin introduced was: ***");
						}
					}

					// Values are returned only when there is no error; a field that was not asked
					// for goes back as null.
					if (!error) {
						Logger.log("EmailPinDialogActivity: No Errors return values askForPin("
								+ askForPin
								+ ") pin(***) askForEmail("
								+ askForEmail + ") email(" + EmailAdress + ")");
						intent.putExtra("ask_for_pin", askForPin);
						intent.putExtra("ask_for_email", askForEmail);
						intent.putExtra("result_pin", pin);
						intent.putExtra("result_email", EmailAdress);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Logger.log("EmailPinDialogActivity: Errors introducing data");
					}
				}
				clickEnabled = true;
			}
			return;

		// Cancel returns RESULT_CANCELED without extras. Continue checks the single PIN like type
		// 7 does, but with no confirmation field.
		case 6: // re-enter pin
			if (clickEnabled) {
				clickEnabled = false;
				boolean error = false;
				if (view.getId() == R.id.sw_loginpin_cancel_button) {
					Logger.log("ReEnterPinDialogActivity: Cancel pressed");
					setResult(RESULT_CANCELED);
					finish();

				} else if (view.getId() == R.id.sw_loginpin_continue_button) {
					Logger.log("ReEnterPinDialogActivity: Continue pressed");
					EditText pinView = (EditText) this
							.findViewById(R.id.sw_loginpin_input_pin);
					String pin = pinView.getText().toString();
					if (pin == null || "".equals(pin) || !isValidPin(pin)) {
						Logger.log("EmailPinDialogActivity: Pin introduced was invalid: pin(***)");
						Drawable icon3 = getResources().getDrawable(
								R.drawable.inset_notification_error);
						// The empty-PIN hint is the literal "Enter 6-digit PIN" rather than a
						// lookupText key. An empty PIN then also fails isValidPin, so the
						// wrong-PIN hint from the next block is the one left. Each block attaches
						// its own watcher, PinErrorWatcher or PinWrongWatcher.
						if (pin == null || "".equals(pin)) {
							error = true;
							pinView.setText("");
							pinView.setHint("Enter 6-digit PIN");
							pinView.setHintTextColor(getResources().getColor(
									R.color.sw_edit_text_hint_error));
							pinView.setCompoundDrawablesWithIntrinsicBounds(
									null, null, icon3, null);
							pinView.setBackgroundResource(R.drawable.input_text_vf_background_error);
							pinView.addTextChangedListener(new PinErrorWatcher(
									this, pinView));
						}
						if (!isValidPin(pin)) {
							error = true;
							String hintText = lookupText("ID sw_registPin_pin_wrong");
							pinView.setText("");
							pinView.setHint(hintText);
							pinView.setHintTextColor(getResources().getColor(
									R.color.sw_edit_text_hint_error));
							pinView.setCompoundDrawablesWithIntrinsicBounds(
									null, null, icon3, null);
							pinView.setBackgroundResource(R.drawable.input_text_vf_background_error);
							pinView.addTextChangedListener(new PinWrongWatcher(
									this, pinView));
						}
					} else {
						Logger.log("EmailPinDialogActivity: Pin introduced was: ***");
					}
					if (!error) {
						Logger.log("ReEnterPinDialogActivity: No Errors, returning pin(***)");
						intent.putExtra("result_pin", pin);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Logger.log("EmailPinDialogActivity: Errors introducing data");
					}
				}
				clickEnabled = true;
			}
			return;

		// Returns without reaching the final finish because it has already finished, and it also
		// calls finishAllActivities.
		case 11: // missing content
			setResult(RESULT_OK);
			finish();
			finishAllActivities();
			return;

		case 10: // msisdn undetected
			setResult(RESULT_OK);
			break;

		case 12: // terms and conditions
			setResult(RESULT_OK);

			break;
		case 13: // roaming check
			// A click on any other view leaves the dialog open with no result.
			if (view.getId() == R.id.vanilla_roamingdialog_button_ok) {
				setResult(RESULT_OK);
				break;
			} else if (view.getId() == R.id.vanilla_roamingdialog_button_cancel) {
				setResult(RESULT_CANCELED);
				finish();
			}
			return;
		case 14: // terms and conditions connection error
			setResult(RESULT_OK);
			break;
		case 15: // no 3G connection
		case 16: // no 3G connection, retry
		{
			// The request type to continue is handed back to the caller
			// together with the result code.
			final int id = view.getId();
			// Either button hands back requestTypeToContinue, which is -1 if none was given, and
			// only the result code tells send from cancel. Any other id still reaches the final
			// finish with no result set.
			if (id == R.id.sw_forgotpass_button_send) {
				intent.putExtra("sw_request_type_to_continue", this.requestTypeToContinue);
				setResult(RESULT_OK,intent);
			} else if (id == R.id.sw_forgotpass_button_cancel) {
				intent.putExtra("sw_request_type_to_continue", this.requestTypeToContinue);
				setResult(RESULT_CANCELED,intent);

			}
		}
		break;
		}
		// Shared exit for every branch that breaks instead of returning.
		finish();
	}

	/**
	 * super.onBackPressed is never called, so Back does not close these dialogs. The terms dialog
	 * is the one exception and is finished explicitly, and the toast is shown for every type, that
	 * one included.
	 */
	@Override
	public void onBackPressed() {
		Logger.log("SetupWizardDialogActivity: onBackPressed called");
		switch (dialogType) {
		// As the only case, it needs no break: the toast after the switch runs either way.
		case 12: // terms and conditions
			finish();
		}

		Context context = getApplicationContext();
		CharSequence text = lookupText("ID sw_on_back_pressed");
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	// //////////////// METHODS FOR CHECKING PIN-EMAIL VALIDITY OR SHOWING
	// ERRORS ///////////////////

	private static boolean isValidEmail(String email) {
		Pattern p = Pattern
				.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
						+ "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * True only for exactly six characters that all pass Character.isDigit. For example, "004219"
	 * is valid, "12 456" fails on the space, and "1234567" fails the length test without being
	 * scanned. The argument must be non-null because length() is called on it.
	 */
	private static boolean isValidPin(String pin) {
		boolean valid = false;
		if (pin.length() == 6) {
			for (int i = 0; i < pin.length(); i++) {
				if (!Character.isDigit(pin.charAt(i))) {
					return false;
				}
			}
			valid = true;
		}
		return valid;
	}

	/**
	 * Message keys in the order showEmailError indexes them: missing at 0, hint at 1, wrong at 2.
	 */
	private static String[] defaultEmailErrors() {
		String[] result = { "ID sw_registPin_emailMissing",
				"ID sw_registPin_hintEmail",
				"ID sw_registPin_emailWrong" };
		return result;
	}

	/**
	 * An array that is null or not exactly three long is replaced by the defaults. An empty
	 * address gets the missing text first, but "" also fails isValidEmail, so the second block
	 * runs and leaves the wrong-email text as the hint. A non-empty invalid address gets only the
	 * second block. Both blocks clear the field, colour the hint, add the error icon on the right
	 * and the error background, and attach the watcher built here.
	 */
	private void showEmailError(String email, EditText emailView,
			String[] errorText) {
		if (errorText == null || errorText.length != 3) {
			errorText = defaultEmailErrors();
		}
		Logger.log("EmailDialogActivity: Email introduced was invalid: "
				+ email);
		EmailTextWatcher email_tw = new EmailTextWatcher(this, emailView,
				errorText);
		Drawable icon = getResources().getDrawable(
				R.drawable.inset_notification_error);
		if ("".equals(email)) {
			String hintText = lookupText(errorText[0]);
			emailView.setText("");
			emailView.setHint(hintText);
			emailView.setHintTextColor(getResources().getColor(
					R.color.sw_edit_text_hint_error));
			emailView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,
					null);
			emailView.addTextChangedListener(email_tw);
			emailView.setBackgroundResource(R.drawable.input_text_vf_background_error);
		}
		if (!isValidEmail(email)) {
			String hintText = lookupText(errorText[2]);
			emailView.setText("");
			emailView.setHint(hintText);
			emailView.setHintTextColor(getResources().getColor(
					R.color.sw_edit_text_hint_error));
			emailView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,
					null);
			emailView.addTextChangedListener(email_tw);
			emailView.setBackgroundResource(R.drawable.input_text_vf_background_error);
		}
	}

	// ///////////////// METHODS FOR BEHAVIOUR OF THE WEBVIEW ON THE TERMS AND
	// CONDITIONS DIALOG ///////////////////////

	final void restartWithConnectionError() {
		// Starts a fresh instance of this activity as dialog type 14 and finishes this one, so the
		// error dialog takes the terms dialog's place. The new instance is launched with
		// startActivity, not for a result.
		final Intent intent = new Intent(this, SetupWizardDialogActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("sw_dialog_type", 14);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

}
