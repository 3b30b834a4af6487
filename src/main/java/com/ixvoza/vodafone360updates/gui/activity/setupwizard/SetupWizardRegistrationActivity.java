/*
 * Runs the registration step of a setup wizard. onCreate uses the app settings, an existing IDM
 * account and the services database to choose between a plain waiting screen and a form. On the
 * form, a sign-up click checks the email and password, saves them to the phone number state, and
 * then either opens a PIN dialog (when a service supports IDM) or starts registration on a
 * background thread. Dialog answers come back through onActivityResult: request code 2 carries the
 * PIN and request code 3 the mobile-network confirmation. Outcomes run as runnables posted on the
 * handler created in onCreate. Focus listeners share focusedTags, aboutToOpen and the saved scroll
 * values so the two nested scroll views can be sized.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.Communication.server.response.RegistrationResponse;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.storage.PhoneNumberState;
import com.ixvoza.vodafone360updates.gui.text.SetupStrings;
import com.ixvoza.vodafone360updates.gui.view.ScrollChangedScrollView;
import com.ixvoza.vodafone360updates.gui.view.SoftKeyboardListenerRelativeLayout;
import com.ixvoza.vodafone360updates.utils.AccountManager;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.RegistrationCallback;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The implementation of the registration screen.
 */
public class SetupWizardRegistrationActivity extends SetupWizardCommonActivity implements View.OnClickListener, RegistrationCallback {

    /**
     * Helper that sends the IDM account request.
     */
    private static AccountManager idmHelper;

    /**
     * The reference to an Android handler.
     * Used to post runnables to the UI thread.
     */
    Handler handler;

    /**
     * Indicates whether the sign up button accepts clicks.
     */
    private boolean clickable = true;

    /**
     * Indicates whether pin has been entered.
     */
    private boolean pinEntered = false;

    /**
     * Indicates whether implicit registration is possible.
     * When set, the password fields are hidden.
     */
    boolean implicitRegistration;

    /**
     * Indicates whether a service that needs email is found.
     * Services that need email will show the registration form even if the implicit registration is possible.
     */
    boolean emailRequired;

    /**
     * Indicates whether at least one service that supports IDM is found.
     */
    private boolean idmSupported;

    /**
     * Request type passed to the dialog shown when the mobile network is not connected.
     */
    int requestTypeToContinue;

    /**
     * Height of the buttons, used to size the inner scroll view.
     * See adjustScrollHeight().
     */
    protected int buttonsHeight = -1;

    /**
     * Total height of the layout, used to size the inner scroll view.
     * See adjustScrollHeight().
     */
    protected int totalHeight = -1;

    /**
     * Indicates whether the Email, Password or Confirmation Password text boxes are in focus.
     */
    protected boolean inputFocused = false;

    /**
     * Indicates that the soft keyboard is about to open.
     */
    protected boolean aboutToOpen = false;

    /**
     * Keeps the tags of all input fields that are in focus.
     */
    ArrayList focusedTags = new ArrayList();

    /**
     * Keeps the tag of the input field that last gained focus.
     */
    protected String focusedTag = null;

    protected boolean waitingForIdm = false;

    protected boolean passwordRequired = false;
    
    /**
     * Constants that indicate there are issues with the password format provided.
     * The error message that is shown to the user depends on this value.
     */
    private static final int NOT_VALID_TOO_SHORT = 1;
    private static final int NOT_VALID_MIXED_CASE_MISSING  = 2;
    private static final int NOT_VALID_NUMBER_MISSING  = 3;
    private static final int NOT_VALID_STYPE_CHARACTER_MISSING  = 4;
    
    /**
     * Scroll position saved when an input field gains or loses focus.
     */
    int innerScrollY = 0;

    /**
     * Height of the outer scroll view saved when an input field gains or loses focus.
     */
    int outerHeight = 0;

    protected boolean pinAsked = false;

    protected boolean retrying = false;

    protected boolean confirmSent = false;

    /**
     * Clears the field and shows an error hint and icon on it.
     */
    final void showFieldError(EditText field, String message, Drawable dr, String fieldTag) {
        // Clearing the text first lets the error message show as the hint, because a hint only
        // appears while the field is empty.
        field.setText("");
        field.setHint(message);
        field.setHintTextColor(getResources().getColor(R.color.sw_edit_text_hint_error));
        field.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
        field.setBackgroundResource(R.drawable.input_text_vf_background_error);
        // Callers pass the lookup key of the field's normal hint as fieldTag, for example "ID
        // sw_regist_hintEmail", so the watcher can tell which field it belongs to once the user
        // types again.
        field.addTextChangedListener(new FieldErrorWatcher(this, field, fieldTag));
    }

    /**
     * Password validation.
     * <code>
     * 1 Be at least 8 characters
     * 2 Have at least one lower and one upper case character
     * 3 Contain digits (0-9)
     * 4 Contain special characters such as +-_?%&$!#
     * </code>
     */
    private static int validatePassword(String password) {

        // is password valid length
        if (password == null || password.length() < 8) {
            // A null string, or one under 8 characters, fails before any character is scanned. For
            // example, "Ab1$xyz" has 7 characters and returns NOT_VALID_TOO_SHORT even though it
            // has every character class.
            Logger.log("SetupWizardRegistrationActivity: Password is too short");
            return NOT_VALID_TOO_SHORT;
        }

        // check password has at least one lower and one upper case character
        boolean has_lowercase = false;
        boolean has_uppercase = false;
        boolean has_digit = false;
        boolean has_special = false;

        // Because the branches form an else-if chain, each character counts toward at most one
        // class. Characters outside the nine listed specials, such as '@' or a space, count toward
        // none.
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);

            if (Character.isLowerCase(c)) {
                has_lowercase = true;
            } else if (Character.isDigit(c)) {
                has_digit = true;
            } else if (Character.isUpperCase(c)) {
                has_uppercase = true;
            } else if (c == '$' || c == '!' || c == '+' || c == '-' || c == '#' || c == '?' || c == '_' || c == '%' || c == '&') {
                has_special = true;
            }
        }

        // The rules are checked in a fixed order and only the first failure is reported.
        // "password" fails on mixed case before digits are looked at. "Password1" passes case and
        // digit but returns NOT_VALID_STYPE_CHARACTER_MISSING.
        if (!(has_uppercase && has_lowercase)) {
            Logger.log("SetupWizardRegistrationActivity: Password is not a mix of upper and lowercase");
            return NOT_VALID_MIXED_CASE_MISSING;
        }
        
        if (!has_digit) {
            Logger.log("SetupWizardRegistrationActivity: Password has no numbers");
            return NOT_VALID_NUMBER_MISSING;
        }

        if (!has_special) {
            Logger.log("SetupWizardRegistrationActivity: Password has no special characters");
            return NOT_VALID_STYPE_CHARACTER_MISSING;
        }
        
        // Zero means every rule passed. For example, "Passw0rd!" has 9 characters, upper and lower
        // case, the digit 0 and the special '!'.
        return 0;
    }

    /**
     * Asks every parent scroll view of the given view to disallow or allow intercepting touch events.
     */
    static void disallowParentScrollIntercept(View view, Boolean disallow) {
        // Walks up the whole parent chain, stopping at a null parent or one that is not a View.
        // Each ScrollView met on the way is told the flag, so every enclosing scroll view is
        // covered, not just the nearest. The Boolean is unboxed for the call, so passing null
        // would throw.
        while (view.getParent() != null && view.getParent() instanceof View) {
            if (view.getParent() instanceof ScrollView) {
                view.getParent().requestDisallowInterceptTouchEvent(disallow);
            }
            view = (View) view.getParent();
        }
    }

    /**
     * Applies the enabled flag depth-first to the view and all of its descendants; a view that is
     * not a ViewGroup ends the recursion. onClick uses it to lock the whole form while busy, and
     * enableForm uses it to unlock it.
     */
    private void setEnabledRecursive(View layout, boolean flag) {
        layout.setEnabled(flag);

        if (!(layout instanceof ViewGroup)) {
            return;
        }

        final ViewGroup group = (ViewGroup) layout;
        final int children = group.getChildCount();

        for (int x = 0; x < children; x++) {
            View child = group.getChildAt(x);
            setEnabledRecursive(child, flag);
        }
    }

    /**
     * Keeps track of the focused input fields and saves the scroll state.
     */
    static void onInputFocusChanged(SetupWizardRegistrationActivity activity, View view, boolean hasFocus) {
        Logger.log("SetupWizardRegistrationActivity: hasFocus(" + hasFocus + ")");
        // Locks on the activity while changing focusedTags. The tag is cast to String, so every
        // field using this path needs a String tag. focusedTag is only updated on gaining focus,
        // so after a focus loss it still names the last field that gained focus.
        synchronized (activity) {
            if (hasFocus) {
                activity.focusedTags.add((String) view.getTag());
                activity.focusedTag = (String) view.getTag();
            } else {
                activity.focusedTags.remove(view.getTag());
            }
        }

        // Takes a fresh snapshot of the outer height and inner scroll position unless inputFocused
        // and aboutToOpen are both already set. That keeps the earlier snapshot while the keyboard
        // is opening for a focused field.
        if (!(activity.inputFocused && activity.aboutToOpen)) {
            activity.outerHeight = ((ScrollChangedScrollView) activity.findViewById(R.id.outer_scroll_view_content)).getHeight();
            activity.innerScrollY = ((ScrollChangedScrollView) activity.findViewById(R.id.inner_scroll_view_content)).getScrollY();
            activity.aboutToOpen = true;
        }

        // When no field holds focus any more, the snapshot is taken again and aboutToOpen is
        // cleared, so the next focus gain starts a new opening sequence.
        if (activity.focusedTags.size() == 0) {
            final ScrollChangedScrollView outerScroll = (ScrollChangedScrollView) activity.findViewById(R.id.outer_scroll_view_content);
            activity.outerHeight = outerScroll.getHeight();
            activity.innerScrollY = outerScroll.getScrollY();
            activity.aboutToOpen = false;
        }
        Logger.log("SetupWizardLoginActivity: hasFocus(" + hasFocus + ")aboutToOpen(" + activity.aboutToOpen + ")");
    }

    /**
     * Handles the response of the registration request.
     */
    static void handleRegistrationResponse(SetupWizardRegistrationActivity activity, RegistrationResponse resp) {
        // A null response is treated like any unrecognised failure: onRegistrationFailed posts
        // RegistrationFailedRunnable to the handler.
        if (resp == null) {
            Logger.log("SetupWizardRegistrationActivity: Registration Failed");
            activity.onRegistrationFailed();
            return;
        }

        // Success and each recognised error gets its own runnable, posted through the handler so
        // the UI work runs on the thread that created it in onCreate. Error codes only count with
        // status 400, and the constant is the receiver of equals, so a null error code simply
        // matches nothing and falls to the generic failure.
        if (resp.isSuccessful()) {
            Logger.log("SetupWizardRegistrationActivity: Registration Successful");
            activity.handler.post(new RegistrationSuccessRunnable(activity));
        } else if (resp.getStatusCode() == 400
                && ("POL2740|POL2740001".equals(resp.getErrorCode()) || "POL2740|POL2740002".equals(resp.getErrorCode()))) {
            Logger.log("SetupWizardRegistrationActivity: Registration Failed: " + resp.getErrorCode() + " ");
            activity.handler.post(new RegistrationPol2740ErrorRunnable(activity));
        } else if (resp.getStatusCode() == 400 && "POL2746|2746001".equals(resp.getErrorCode())) {
            Logger.log("SetupWizardRegistrationActivity: Registration Failed: POL2746|2746001 ");
            activity.handler.post(new RegistrationPol2746ErrorRunnable(activity));
        } else if (resp.getStatusCode() == 400 && "POL2742|POL2742057".equals(resp.getErrorCode())) {
            Logger.log("SetupWizardRegistrationActivity: Registration Failed: POL2742|POL2742057 ");
            activity.handler.post(new RegistrationPol2742ErrorRunnable(activity));
        } else {
            Logger.log("SetupWizardRegistrationActivity: Registration Failed");
            activity.onRegistrationFailed();
        }
    }

    /**
     * Shows or hides both password boxes and the password error icon together. The argument is a
     * View visibility constant such as View.GONE or View.VISIBLE.
     */
    private void setPasswordFieldsVisibility(int visibility) {
        final EditText password = (EditText) findViewById(R.id.sw_regist_input_pass);
        final ImageView passwordError = (ImageView) findViewById(R.id.sw_regist_input_pass_error);
        final EditText confirm = (EditText) findViewById(R.id.sw_regist_input_pass_confirm);
        password.setVisibility(visibility);
        passwordError.setVisibility(visibility);
        confirm.setVisibility(visibility);
    }

    /**
     * Sends the IDM registration request, or asks the user to continue when the mobile network is not connected.
     */
    static void sendIdmRegistration(SetupWizardRegistrationActivity activity) {
        Logger.log("SetupWizardRegistrationActivity: Sending registration request to idm account.");
        // When isMobileConnectedNoData() returns false, a dialog is started with request code 3,
        // so the user's answer arrives in the request code 3 branch of onActivityResult. The value
        // 5 is kept in requestTypeToContinue and also sent in the intent. Otherwise the IDM
        // request is sent straight away.
        if (!activity.isMobileConnectedNoData()) {
            Logger.log("SetupWizardLoginActivity: 3G not connected.");
            activity.requestTypeToContinue = 5;
            Intent intent = new Intent(activity, SetupWizardDialogActivity.class);
            intent.putExtra("sw_dialog_type", 15);
            intent.putExtra("sw_request_type_to_continue", activity.requestTypeToContinue);
            activity.startActivityForResult(intent, 3);
        } else {
            activity.startIdmRequest();
        }
    }

    /**
     * Builds the form's texts and listeners. It reads emailRequired and implicitRegistration, so
     * it must run after onCreate has set them.
     */
    final void setupViews() {
        final TextView tvMainTitle = (TextView) findViewById(R.id.sw_regist_main_title);
        final TextView tvMainText = (TextView) findViewById(R.id.sw_regist_main_text);
        final TextView tvAccountFor = (TextView) findViewById(R.id.sw_regist_account_for);
        final ImageView ivLine = (ImageView) findViewById(R.id.sw_regist_line);

        final EditText etEmail = (EditText) findViewById(R.id.sw_regist_input_email);
        final EditText etPassword = (EditText) findViewById(R.id.sw_regist_input_pass);
        final ImageView ivPassError = (ImageView) findViewById(R.id.sw_regist_input_pass_error);
        final EditText etConfirmPassword = (EditText) findViewById(R.id.sw_regist_input_pass_confirm);

        final Button btnSignUp = (Button) findViewById(R.id.outer_sw_regist_button_sign_up);

        tvMainTitle.setText(lookupText("ID sw_regist_mainTitle"));

        final String idReplace = SetupStrings.SERVICE_NAMES_PLACEHOLDER;

        String displayNames = null;

        // The service cursor is used only to fill the display_name values, joined with ", ", into
        // the SERVICE_NAMES_PLACEHOLDER of the main text. It is then closed if it is still open.
        Cursor cursorService = ((HugoApplication) getApplication()).getDatabase().queryServices(true, true, true, null);

        displayNames = joinColumnValues(lookupText("ID sw_regist_mainText"), idReplace, cursorService, "display_name", ", ");

        if (!cursorService.isClosed())
            cursorService.close();

        tvMainText.setText(displayNames);

        // The msisdn from the phone number state is put into the account-for template. The result
        // is parsed as HTML, so markup in the template is rendered rather than shown as text.
        String msisdnNumber = ((HugoApplication) getApplication()).getPhoneNumberState().getValue("msisdn");
        String text = formatWithValue(lookupText("ID sw_regist_accountFor"), SetupStrings.MSISDN_PLACEHOLDER, msisdnNumber);

        tvAccountFor.setText(Html.fromHtml(text));

        ivLine.setImageResource(R.drawable.footer_separator);

        // The email box is shown only when onCreate found a service that needs email. IME action
        // NEXT moves the keyboard on to the password box.
        if (emailRequired) {
            etEmail.setVisibility(View.VISIBLE);
            etEmail.setHint(lookupText("ID sw_regist_hintEmail"));
            etEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            etEmail.setVisibility(View.GONE);
        }

        // This block runs after the email block on purpose. With implicit registration the
        // password boxes are gone, so the email box is the last field and its IME action is
        // overridden to GO.
        if (implicitRegistration) {
            setPasswordFieldsVisibility(View.GONE);
            etEmail.setImeOptions(EditorInfo.IME_ACTION_GO);
        } else {
            setPasswordFieldsVisibility(View.VISIBLE);
            etEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // The transformation method masks the typed characters. The confirmation box below
            // gets the same treatment so both fields behave alike.
            etPassword.setTransformationMethod(new PasswordTransformationMethod());
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setHint(lookupText("ID sw_regist_hintPass"));
            ivPassError.setOnClickListener(new PasswordErrorClickListener(this));
            etConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
            etConfirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etConfirmPassword.setHint(lookupText("ID sw_regist_hintConfirm"));
        }

        // Set the listeners
        final InputFocusListener focusListener = new InputFocusListener(this);
        final EditorActionListener editorListener = new EditorActionListener(this);

        EditText etEmailAddress = (EditText) findViewById(R.id.sw_regist_input_email);
        EditText etPasswd = (EditText) findViewById(R.id.sw_regist_input_pass);
        EditText etConPassword = (EditText) findViewById(R.id.sw_regist_input_pass_confirm);

        etEmailAddress.setOnFocusChangeListener(focusListener);
        etPasswd.setOnFocusChangeListener(focusListener);
        etConPassword.setOnFocusChangeListener(focusListener);

        etEmailAddress.setOnEditorActionListener(editorListener);
        etPasswd.setOnEditorActionListener(editorListener);
        etConPassword.setOnEditorActionListener(editorListener);

        // The cast requires the layout's mainLayout to be a SoftKeyboardListenerRelativeLayout.
        // The same view is cast to RelativeLayout further down for the layout observer.
        final SoftKeyboardListenerRelativeLayout mainLayout = (SoftKeyboardListenerRelativeLayout) findViewById(R.id.mainLayout);
        mainLayout.setSoftKeyboardListener(new KeyboardListener(this));
        
        // Force the inner scroll view to lock the outer scroll view.
        final ScrollChangedScrollView innerScroll = (ScrollChangedScrollView) findViewById(R.id.inner_scroll_view_content);
        innerScroll.setOnTouchListener(new InnerScrollTouchListener(this));
        
        // Prevent the focus from staying with the text boxes.
        findViewById(R.id.clearFocusView).setOnFocusChangeListener(new ClearFocusListener(this));

        // Calculate the buttons height and total height once the layout is done.
        final LinearLayout outerButtons = (LinearLayout) findViewById(R.id.outer_buttons);
        final RelativeLayout rlMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        // Heights only become known after layout, so they are read in a global layout listener
        // rather than here. The listener gets both views whose sizes feed buttonsHeight and
        // totalHeight.
        ViewTreeObserver observer = rlMainLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new GlobalLayoutListener(this, rlMainLayout, outerButtons));

        btnSignUp.setText(lookupText("ID sw_regist_buttonSignUp"));
        // The activity itself handles the click. onClick checks the view id and treats any id
        // other than the sign-up button as a no-op that re-enables the form.
        btnSignUp.setOnClickListener(this);
    }

    /**
     * Reads the services and updates <code>idmSupported<code> with <code>true<code>
     * if at least one supports IDM. Otherwise <code>idmSupported<code> is <code>false<code>.
     */
    private void checkIdmSupport() {
        Cursor cursor = ((HugoApplication) getApplication()).getDatabase().queryIdmServices();
        // The flag is reset before scanning so a true value from an earlier call cannot survive. A
        // null cursor leaves it false. The loop stops at the first row whose supports_idm column
        // reads exactly "1".
        idmSupported = false;
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("supports_idm"));
            if ("1".equals(id)) {
                idmSupported = true;
                break;
            }
        }
        cursor.close();
    }

    /**
     * Show the security PIN screen.
     */
    private void showPinDialog() {
        Intent intent = new Intent(this, SetupWizardDialogActivity.class);

        // Request code 2 routes the answer to the PIN branch of onActivityResult. Both shown
        // callers open this dialog only after checkIdmSupport set idmSupported to true, and email
        // is never asked for here.
        intent.putExtra("ask_for_pin", idmSupported);
        intent.putExtra("ask_for_email", false);
        intent.putExtra("sw_dialog_type", 7);
        startActivityForResult(intent, 2);
    }

    /**
     * Starts the registration thread.
     */
    final void startRegistration() {
        // Each call starts a new RegistrationThread. From onClick the form stays disabled until
        // enableForm runs, so further taps are ignored meanwhile.
        new RegistrationThread(this).start();
    }

    /**
     * Posts the handling of a failed registration to the UI thread.
     */
    final void onRegistrationFailed() {
        // Posting through the handler lets background threads report failure;
        // RegistrationFailedRunnable then runs on the thread that created the handler in onCreate.
        handler.post(new RegistrationFailedRunnable(this));
    }

    /**
     * Starts the thread that continues the registration.
     */
    final void proceedWithRegistration() {
        // Called from the request code 3 branch of onActivityResult once the mobile check passes
        // after the user confirmed the dialog.
        new ProceedRegistrationThread(this).start();
    }

    /**
     * Sends the IDM account request.
     */
    final void startIdmRequest() {
        // This activity is registered as the RegistrationCallback before the sync starts, so
        // onRegistrationResult can receive the answer. idmHelper is static and is replaced on
        // every onCreate.
        idmHelper.register(this);
        idmHelper.startIdmSync(getApplication());
    }

    /**
     * The scroll is posted to the view's own queue, so it runs after pending layout work instead
     * of against stale sizes. scrollInnerTo below does the same for the inner view.
     */
    protected final void scrollOuterTo(int Y) {
        ScrollView outerScrollView = (ScrollChangedScrollView) findViewById(R.id.outer_scroll_view_content);
        
        outerScrollView.post(new ScrollOuterRunnable(this, outerScrollView, Y));
    }

    /**
     * The response is handed to a new NotificationUtils thread instead of being processed on the
     * caller's thread.
     */
    @Override
    public final void onRegistrationResult(RegistrationResponse resp) {
        new NotificationUtils(this, resp).start();
    }

    @Override
    public final String getScreenName() {
        return "IDM Registration Page";
    }

    protected final void scrollInnerTo(int Y) {
        ScrollView innerScrollView = (ScrollChangedScrollView) findViewById(R.id.inner_scroll_view_content);
        
        innerScrollView.post(new ScrollInnerRunnable(this, innerScrollView, Y));
    }

    /**
     * Does nothing until both heights have been measured, since -1 marks an unmeasured value. The
     * inner scroll view gets the remainder: for example, a total of 1200 px with 200 px of buttons
     * gives an inner height of 1000 px. The main layout is then invalidated so it redraws.
     */
    protected final void adjustScrollHeight() {
        if (totalHeight == -1 || buttonsHeight == -1) {
            return;
        }

        final int innerHeight = totalHeight - buttonsHeight;
        ScrollView inner = (ScrollView) findViewById(R.id.inner_scroll_view_content);
        ViewGroup.LayoutParams params = inner.getLayoutParams();
        params.height = innerHeight;
        inner.setLayoutParams(params);
        Logger.log("SetupWizardLoginActivity: totalHeight(" + totalHeight + ") buttonsHeight(" + buttonsHeight + ")");

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mainLayout.invalidate();
    }

    /**
     * Undoes the busy state set in onClick: clicks are accepted again, the busy overlay is hidden,
     * and every view is re-enabled. The null checks let it run whichever layout is currently set.
     */
    public final void enableForm() {
        clickable = true;

        final View busyView = findViewById(R.id.busy);
        if (busyView != null) {
            busyView.setVisibility(View.GONE);
        }

        final View mainLayout = findViewById(R.id.mainLayout);
        if (mainLayout != null) {
            setEnabledRecursive(mainLayout, true);
        }
    }

    /**
     * Needs progress_description in the current layout. onCreate calls it right after setting the
     * waiting screen.
     */
    protected final void showWaitingText() {
        final TextView tvDescription = (TextView) findViewById(R.id.progress_description);
        tvDescription.setText(lookupText("ID sw_waiting_screenText"));
    }

    /**
     * Handler for the onActivityResult.
     * Currently only two activities are started for result -
     * a sub-activity to ask for security PIN and
     * a confirmation sub-activity before proceeding to work via a mobile network.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PIN
        if (2 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String pin = data.getStringExtra("result_pin");
                // An empty or missing PIN clears pinEntered and re-enables the form; registration
                // is not started in that case. A non-empty PIN is stored on every service that has
                // requires_security_pin set, and registration starts afterwards.
                if (pin != null && !"".equals(pin)) {
                    String onIdentifier = "package_name";
                    pinEntered = true;
                    Application app = getApplication();
                    Cursor cursorService = ((HugoApplication) getApplication()).getDatabase().queryPinServices();
                    ContentValues cv = new ContentValues();
                    cv.put("security_pin", pin);
                    if (cursorService != null) {
                        // The loop walks from the first row to past the last. On an empty cursor
                        // isAfterLast() is already true, so nothing is updated, yet registration
                        // still starts below.
                        cursorService.moveToFirst();
                        while (cursorService.isAfterLast() == false) {
                            // Only rows with a nonzero requires_security_pin get the PIN. Each
                            // such row is updated by its package_name value, with the same
                            // ContentValues reused for every row.
                            if (cursorService.getInt(cursorService.getColumnIndex("requires_security_pin")) != 0) {
                                String packageName = cursorService.getString(cursorService.getColumnIndex(onIdentifier));
                                ((HugoApplication) app).getDatabase().updateService(packageName, cv);
                            }

                            cursorService.moveToNext();
                        }

                        cursorService.close();
                    }
                    startRegistration();
                } else {
                    pinEntered = false;
                    enableForm();
                }
            } else {
                // Any result other than RESULT_OK from the PIN dialog posts CancelListener on the
                // handler.
                handler.post(new CancelListener(this));
            }
        } else if (3 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.log("SetupWizardRegistrationActivity: User pressed ok button. Verify Msisdn and IDM and continue");

                // Mobile data is checked again after the user confirms. If it is still missing,
                // the waiting text changes and waitForMobileConnection gets 5, the same value
                // sendIdmRegistration stored in requestTypeToContinue.
                boolean dataCheck = isMobileConnectedNoData();
                if (dataCheck) {
                    proceedWithRegistration();
                    return;
                }

                final TextView tvDescription = (TextView) findViewById(R.id.progress_description);
                tvDescription.setText(lookupText("ID sw_wait3gconnection_text"));

                DialogData dd = new DialogData(this);
                waitForMobileConnection(dd, 5);
            } else {
                Logger.log("SetupWizardRegistrationActivity: User pressed cancel button. Leave the app");
                handler.post(new ExitAppRunnable(this));
            }
        } else {
            // Any other request code posts UnknownResultRunnable.
            handler.post(new UnknownResultRunnable(this));
        }
    }

    /**
     * super is never called, so Back does not leave this screen. With an input focused, Back moves
     * focus to clearFocusView; otherwise it only shows a toast.
     */
    @Override
    public void onBackPressed() {
        if (inputFocused) {
            findViewById(R.id.clearFocusView).requestFocus();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), lookupText("ID sw_on_back_pressed"), Toast.LENGTH_SHORT);
            toast.show();
        }
        Logger.log("SetupWizardRegistrationActivity: onBackPressed called");
    }

    @Override
    public void onClick(View v) {
        // The clickable flag is cleared before any checks, so taps arriving while validation or
        // registration is running return here immediately. The busy overlay gets a
        // NegativeListener for touches while it is shown.
        if (!clickable) {
            return;
        }

        clickable = false;

        final View busyView = findViewById(R.id.busy);
        if (busyView != null) {
            busyView.setVisibility(View.VISIBLE);
            final TextView tvDescription = (TextView) findViewById(R.id.progress_description);
            tvDescription.setText(lookupText("ID sw_waiting_screenText"));
            busyView.setOnTouchListener(new NegativeListener(this));
        }

        final View mainLayout = findViewById(R.id.mainLayout);
        if (mainLayout != null) {
            setEnabledRecursive(mainLayout, false);
        }

        // Only the sign-up button does work; any other id just re-enables the form.
        final int id = v.getId();

        if (id == R.id.outer_sw_regist_button_sign_up) {
            Logger.log("SetupWizardRegistrationActivity: Sign up button pressed.");

            // Clear the focus from the input fields.
            findViewById(R.id.clearFocusView).requestFocus();

            EditText etEmailAddress = (EditText) findViewById(R.id.sw_regist_input_email);
            EditText etPasswd = (EditText) findViewById(R.id.sw_regist_input_pass);
            EditText etConPassword = (EditText) findViewById(R.id.sw_regist_input_pass_confirm);

            boolean emailInvalid = false;
            boolean passInvalid = false;

            final Drawable iconError = getResources().getDrawable(R.drawable.inset_notification_error);

            // Check email first
            String userEmail = etEmailAddress.getText().toString();

            // The email is checked only when emailRequired is set, and an empty field gets a
            // different message from a badly formed one.
            if (emailRequired && (userEmail == null || "".equals(userEmail))) {
                Logger.log("SetupWizardRegistrationActivity: Email too short. Email(" + userEmail + ")");
                emailInvalid = true;
                showFieldError(etEmailAddress, lookupText("ID sw_regist_email_missing"), iconError, "ID sw_regist_hintEmail");
            } else if (emailRequired
                    && !Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
                            .matcher(userEmail).matches()) {
                Logger.log("SetupWizardRegistrationActivity: Email format is wrong. Email(" + userEmail + ")");
                emailInvalid = true;
                showFieldError(etEmailAddress, lookupText("ID sw_regist_email_wrong"), iconError, "ID sw_regist_hintEmail");
            }

            // Then check password
            String pass = null;
            // Password checks are skipped under implicit registration, where setupViews hid the
            // password fields.
            if (implicitRegistration == false) {
                pass = etPasswd.getText().toString();
                int res = 0;

                // An empty password maps straight to NOT_VALID_TOO_SHORT without calling
                // validatePassword; any other value gets the code from that method.
                if (pass == null || "".equals(pass)) {
                    res = NOT_VALID_TOO_SHORT;
                } else {
                    res = validatePassword(pass);
                }
                // Each code returned by validatePassword maps to its own error message on the
                // password field.
                switch (res) {
                case 0:
                    // password is valid
                    passInvalid = false;
                    break;
                case NOT_VALID_TOO_SHORT:
                    passInvalid = true;
                    showFieldError(etPasswd, lookupText("ID sw_regist_pass_missing"), iconError, "ID sw_regist_hintPass");
                    break;
                case NOT_VALID_MIXED_CASE_MISSING:
                    passInvalid = true;
                    showFieldError(etPasswd, lookupText("ID sw_regist_pass_no_mixed_case"), iconError, "ID sw_regist_hintPass");
                    break;
                case NOT_VALID_NUMBER_MISSING:
                    passInvalid = true;
                    showFieldError(etPasswd, lookupText("ID sw_regist_pass_no_number"), iconError, "ID sw_regist_hintPass");
                    break;
                case NOT_VALID_STYPE_CHARACTER_MISSING:
                    passInvalid = true;
                    showFieldError(etPasswd, lookupText("ID sw_regist_pass_no_special_character"), iconError, "ID sw_regist_hintPass");
                    break;
                default:
                    passInvalid = true;
                    showFieldError(etPasswd, lookupText("ID sw_regist_pass_missing"), iconError, "ID sw_regist_hintPass");
                    break;
                }

                // The confirmation must equal the password exactly, case included. A mismatch
                // shows its own error even when the password itself is valid. Email, password and
                // confirmation are all checked before returning, so every error shows at once.
                String conPass = etConPassword.getText().toString();
                if (!(conPass != null && conPass.equals(pass))) {
                    passInvalid = true;
                    Logger.log("SetupWizardRegistrationActivity: Confirmation password is wrong.");
                    showFieldError(etConPassword, lookupText("ID sw_regist_pass_missmatch"), iconError, "ID sw_regist_hintConfirm");
                } else if (passInvalid) {
                    // Clear the confirmation field too when the password is invalid.
                    etConPassword.setText("");
                }
            }

            // On any error the form is re-enabled and nothing is stored or sent.
            if (passInvalid == true || emailInvalid == true) {
                enableForm();
                return;
            }

            String email = null;
            String password = null;

            // we should have valid values in email & pass fields.
            email = etEmailAddress.getText().toString();
            if (implicitRegistration == false) {
                password = etPasswd.getText().toString();
            }

            PhoneNumberState state = ((HugoApplication) getApplication()).getPhoneNumberState();

            if (email != null) {
                state.setValue("email_address", email);
            }

            if (password != null) {
                state.setValue("idm_password", password);
            }

            // The PIN dialog is shown at most until a non-empty PIN is accepted. After that,
            // onActivityResult has set pinEntered, and later sign-ups go straight to registration.
            if (!pinEntered) {
                checkIdmSupport();
                if (idmSupported) {
                    showPinDialog();
                } else {
                    startRegistration();
                }
            } else {
                startRegistration();
            }
        } else {
            enableForm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("SetupWizardRegistrationActivity: Show Registration Activity");

        // The handler is created here, on the UI thread. Every post in this activity, including
        // those from background threads, relies on it existing first.
        handler = new Handler();
        idmHelper = new AccountManager();
        final Application app = getApplication();
        // Implicit registration needs both the feature setting enabled and an existing IDM
        // account.
        implicitRegistration = AppSettings.isFeatureEnabled(app) && AccountManager.hasIdmAccount(app);

        Cursor cursor = ((HugoApplication) getApplication()).getDatabase().queryServices(true, true, true, true);
        // emailRequired is true when the query returns at least one row, since moveToFirst is
        // false on an empty cursor. The cursor is closed right after this single check.
        emailRequired = cursor.moveToFirst();
        cursor.close();

        // With implicit registration and no service needing email, no form is shown. The waiting
        // screen appears, followed by either the PIN dialog or a direct start of registration.
        if (implicitRegistration && !emailRequired) {
            setContentView(R.layout.setup_wizard_waiting_screen);
            showWaitingText();

            Logger.log("SetupWizardRegistrationActivity: Implicit registration and no service needs email");
            checkIdmSupport();
            reportNoService();
            Analytics.trackScreen(Analytics.currentScreen());
            if (idmSupported) {
                showPinDialog();
            } else {
                startRegistration();
            }
        } else {
            Logger.log("SetupWizardRegistrationActivity: Show Registration page");
            setContentView(R.layout.registration_screen);

            // setupViews must run after setContentView, because it looks up views in the
            // registration layout. enableForm then sets clickable and hides any busy overlay.
            setupViews();

            enableForm();

            reportNoService();
            Analytics.trackScreen(Analytics.currentScreen());
        }
    }
}
