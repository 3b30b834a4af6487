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
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.Communication.idm.model.LoginResponse;
import com.ixvoza.vodafone360updates.controllers.Communication.idm.model.SetupSession;
import com.ixvoza.vodafone360updates.controllers.Communication.idm.model.IdmResponse;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.gui.strings.SetupStrings;
import com.ixvoza.vodafone360updates.gui.view.ScrollChangedScrollView;
import com.ixvoza.vodafone360updates.gui.view.SoftKeyboardListenerRelativeLayout;
import com.ixvoza.vodafone360updates.utils.AccountManager;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.EmailCallback;
import com.ixvoza.vodafone360updates.utils.LoginCallback;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.PasswordCallback;
import com.ixvoza.vodafone360updates.utils.ServiceCallback;

/**
 * Setup wizard screen where the user logs in to the idm account.
 */
public class SetupWizardLoginActivity extends SetupWizardCommonActivity
    implements View.OnClickListener, ServiceCallback, EmailCallback, PasswordCallback, LoginCallback {
  
  /**
   * Used to avoid multiple click events.
   */
  boolean clickEnabled = true; 
  /**
   * Determines whether or not the setup wizard is in waiting mode.
   */
  boolean pendingSetupCheck;
  boolean pendingError=false;
  /**
   * Request type on hold while waiting for a network connection.
   */
  int pendingRequestType=-1;
  /**
   * Controller for the idm requests.
   */
  private static AccountManager loginController;
  /**
   * Handler for posting work to the UI thread.
   */
  Handler handler;
  /**
   * Variable indicating if a password pin is required.
   */
  private boolean pinRequired = false;
  /**
   * Variable indicating whether the pin is already registered.
   */
  private boolean pinAlreadyRegistered = true;


  /**
   * The height of the buttons, used to size the inner scroll view.
   */
  int buttonsHeight=-1 ;
  /**
   * Total available height.
   */
  int totalHeight=-1;
  /**
   * Indicates if the soft keyboard is open or not.
   */
  boolean keyboardOpen=false;
  /**
   * Whether the soft keyboard is about to open.
   */
  protected boolean aboutToOpen = false;
  /**
   * Tag of the input view in focus.
   */
  String focusedFieldTag = null;
  /**
   * Tag of the last input view that gained focus.
   */
  protected String lastFocusedTag = null;
  protected boolean scrollLocked = false;
  protected boolean requestInFlight = false;
  /**
   * Saved scroll position.
   */
  int innerScrollY = 0;
  /**
   * Saved height of the outer scroll view.
   */
  int outerHeight = 0;
  protected boolean inputValid = false;
  protected boolean keyboardHidden = false;
  protected boolean scrollAnimating = false;

  /**
   * Button listener method. 
   * This is called when the Login and Forgot Password buttons are pressed.
   */
  @Override
  public void onClick(View arg0) {
    // The flag is cleared before any work and set again only by hideBusyOverlay or
    // resetClickEnabled. This means repeated taps are ignored until the current action ends.
    if (clickEnabled) {
      clickEnabled = false;
      showBusyOverlay();
      switch (arg0.getId()) {
        case R.id.sw_login_forgot_pass:
          Logger.log("SetupWizardLoginActivity: Forgot password button pressed.");
          findViewById(R.id.clearFocusView).requestFocus();          
          Intent dialogIntent2 = new Intent(this, SetupWizardDialogActivity.class);
          // Dialog type 4 with request code 3 is the forgot-password confirmation. Its result is
          // handled in onActivityResult.
          dialogIntent2.putExtra("sw_dialog_type", 4);
          startActivityForResult(dialogIntent2, 3);
          break;
        case R.id.sw_login_button_log_in:
          Logger.log("SetupWizardLoginActivity: Login button pressed.");
          findViewById(R.id.clearFocusView).requestFocus();          
          // Fetch the password
          Logger.log("SetupWizardLoginActivity: Login button pressed.");
          boolean invalidInput = false;
          EditText passT = (EditText) findViewById(R.id.sw_login_input_pass);
          String pass = passT.getText().toString();
          // Only an empty password is rejected. There is no minimum length.
          if (pass == null || "".equals(pass)) {
            Logger.log("SetupWizardLoginActivity: Error, short password. Password("+pass+").");
            invalidInput = true;
          }
          if (!invalidInput) {
            loginWithPassword(pass);
          } else {
            Drawable errorDrawable = this.getResources().
                getDrawable(R.drawable.inset_notification_error);
            showFieldError(passT, lookupText("ID sw_login_password_missing"), errorDrawable);
            hideBusyOverlay();
          }
          break;
        default:
          hideBusyOverlay();
          break;
      }
    }
  }

  /**
   * Sets up the login screen, or the waiting screen when the login can start straight away.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
    
    loginController = new AccountManager();

    // This is checked before the screen is chosen, so the error runnable is posted in any case,
    // while setup still goes on.
    if(!AppSettings.isSetupWizardServiceAdded(getApplication())){
      Logger.log("SetupWizardLoginActivity: Received Idm Account but could not add the service SETUPWIZARD");
      showLoginErrorDialog();
    }

    Application application = getApplication();
    // The login can start straight away only when an idm account was received and credentials are
    // stored.
    pendingSetupCheck = AppSettings.isIdmAccountReceived(application)
        && AccountManager.hasStoredCredentials(application);
    if (!pendingSetupCheck) {
      this.setContentView(R.layout.login_screen);
      initLoginScreen();
      hideBusyOverlay();
      reportNoService();
    } else {
      this.setContentView(R.layout.setup_wizard_waiting_screen);
      showWaitingText();
      reportNoService();
      // A null password is stored as "idm_password" before the sync thread runs, so the stored
      // credentials are the ones used.
      this.loginWithPassword(null);
    }
    Analytics.report(Analytics.loginEvent());
  }
  
  /**
   * Show the login failure screen.
   */
  private void showLoginErrorDialog() {
    handler.post(new ShowWaitingRunnable(this));    
  }
  
  /**
   * Initialises the texts and listeners of the login screen.
   */
  final void initLoginScreen() {

    TextView tv = (TextView) findViewById(R.id.sw_login_main_title);
    tv.setText(lookupText("ID sw_login_mainTitle"));
    tv = (TextView) findViewById(R.id.sw_login_main_text);
    Cursor accounts = ((HugoApplication) getApplication()).getDatabase().queryAccounts();
    tv.setText(replaceAllWithColumn(lookupText("ID sw_login_mainText"), SetupStrings.ACCOUNT_NAMES, accounts,
        "display_name", ", "));
    // The cursor is closed once its names are in the text, unless it is already closed.
    if (!accounts.isClosed()) {
      accounts.close();
    }
    tv = (TextView) findViewById(R.id.sw_login_account_for);
    String phoneNo = ((HugoApplication) getApplication()).getSettings().get("msisdn");
    tv.setText(replaceAllMatches(lookupText("ID sw_login_accountFor"),
        SetupStrings.PHONE_NUMBER, phoneNo));
    tv = (EditText) findViewById(R.id.sw_login_input_pass);
    tv.setTransformationMethod(new PasswordTransformationMethod());
    // Input type 128 is TYPE_TEXT_VARIATION_PASSWORD without a class flag. The transformation
    // method above masks the characters.
    tv.setInputType(128);
    ((EditText) findViewById(R.id.sw_login_input_pass)).setHint(lookupText("ID sw_login_hintPass"));
    tv = (TextView) findViewById(R.id.sw_login_forgot_pass);
    tv.setText(Html.fromHtml(lookupText("ID sw_login_forgotPass")));
    tv.setOnClickListener(this);

    Button buttonLogin = (Button) findViewById(R.id.sw_login_button_log_in);
    buttonLogin.setText(lookupText("ID sw_login_buttonLogin"));
    buttonLogin.setOnClickListener(this);

    //OnFocusListener to update the focused view
    FocusChangeListener focusListener = new FocusChangeListener(SetupWizardLoginActivity.this);
    //OnEditorAction listener of the password field
    EditorActionListener editorListener = new EditorActionListener(SetupWizardLoginActivity.this);
    
    EditText editT = (EditText) findViewById(R.id.sw_login_input_pass);
    editT.setOnFocusChangeListener(focusListener);
    editT.setOnEditorActionListener(editorListener);
    
    SoftKeyboardListenerRelativeLayout skgest = 
        (SoftKeyboardListenerRelativeLayout) findViewById(R.id.mainLayout);
    SoftKeyboardListener skListener = new SoftKeyboardListener(SetupWizardLoginActivity.this);
    skgest.setSoftKeyboardListener(skListener);

    ScrollChangedScrollView sv = 
        (ScrollChangedScrollView) findViewById(R.id.inner_scroll_view_content);
    View.OnTouchListener touchListener = new ScrollTouchListener(SetupWizardLoginActivity.this);
    sv.setOnTouchListener(touchListener);
    View clearFocus = findViewById(R.id.clearFocusView);
    ClearFocusListener clearFocusListener = new ClearFocusListener(SetupWizardLoginActivity.this);
    clearFocus.setOnFocusChangeListener(clearFocusListener);

    // set the height of the inner layout to the required dimensions
    final LinearLayout outerButtons = (LinearLayout) findViewById(R.id.outer_buttons);
    final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
    // The sizes are only known after layout, so the listener reads them from the global layout
    // pass.
    ViewTreeObserver vto = mainLayout.getViewTreeObserver();
    GlobalLayoutListener globalLayoutListener = 
        new GlobalLayoutListener(SetupWizardLoginActivity.this, mainLayout, outerButtons);
    vto.addOnGlobalLayoutListener(globalLayoutListener);
  }

  /**
   * 
   * Displays a busy overlay for the UI components
   */
  private void showBusyOverlay() {
    // Change the main layout to busy
    View busyView = findViewById(R.id.busy);
    if (busyView != null) {
      busyView.setVisibility(View.VISIBLE);
      showWaitingText();
      // The overlay takes its own touch listener so touches do not reach the disabled layout
      // beneath it.
      busyView.setOnTouchListener(new BusyTouchListener2(SetupWizardLoginActivity.this));
    }
  
    // Main layout, disable everything
    View mainLayout = findViewById(R.id.mainLayout);
    if (mainLayout != null) {
      setChildrenEnabled(mainLayout, false);
    }
  }

  /**
   * 
   * Hides the busy overlay
   */
  public final void hideBusyOverlay() {
    clickEnabled = true;
    // Hide the busy view
    View busyView = findViewById(R.id.busy);
    if (busyView != null) {
      busyView.setVisibility(View.GONE);
    }
  
    // Main layout, enable everything
    View mainLayout = findViewById(R.id.mainLayout);
    if (mainLayout != null) {
      setChildrenEnabled(mainLayout, true);
    }
  }

  /**
   * Overrides the default back button behaviour
   */
  @Override
  public void onBackPressed() {
    // Back only closes the keyboard by moving focus to clearFocusView. Otherwise a toast is shown,
    // and the activity is never finished from here.
    if (keyboardOpen) {
      View clearFocus = findViewById(R.id.clearFocusView);
      clearFocus.requestFocus();
    } else {
      Toast.makeText(getApplicationContext(), lookupText("ID sw_on_back_pressed"),
          Toast.LENGTH_SHORT).show();
    }
    Logger.log("SetupWizardLoginActivity: onBackPressed called");
    Logger.log("SetupWizardLoginActivity: keyboardOpen("+keyboardOpen+")");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Asks every parent scroll view of the given view whether to intercept touch events.
   * @param view the view whose parents are updated.
   * @param disallow whether the parents may not intercept touch events.
   */
  static void disallowParentScrollIntercept(View view, Boolean disallow) {
    // The walk goes up through every View ancestor and stops at the first parent that is not a
    // View. Each ScrollView ancestor gets the flag.
    for (; view.getParent() != null && view.getParent() instanceof View; view = (View) view.getParent()) {
      if (view.getParent() instanceof ScrollView) {
        view.getParent().requestDisallowInterceptTouchEvent(disallow);
      }
    }
  }

  /**
   * Enable or disable all the children of a viewgroup.
   * @param container of type ViewGroup.
   * @param enabled flag of type boolean.
   */
  private void setChildrenEnabled(View container, boolean enabled) {
    // The container itself is switched before its children, through the whole view tree.
    container.setEnabled(enabled);
    if (container instanceof ViewGroup) {
      ViewGroup viewGroupContainer = (ViewGroup) container;
      for (int i = 0; i < viewGroupContainer.getChildCount(); i++) {
        setChildrenEnabled(viewGroupContainer.getChildAt(i), enabled);
      }
    }
  }
 
  /**
   * Shows an error hint and icon on an input field.
   * 
   * @param editTextField of type EditText.
   * @param errorMessage of type String.
   * @param errorIcon of type Drawable.
   */
  private void showFieldError(EditText editTextField, String errorMessage, Drawable errorIcon) {
    Logger.log("SetupWizardLoginActivity: Setting text: " + errorMessage);
    // The text is cleared so that the error hint becomes visible.
    editTextField.setText("");
    editTextField.setHint(errorMessage);
    editTextField.setHintTextColor(getResources().
        getColor(R.color.sw_edit_text_hint_error));
    editTextField.setBackgroundResource(R.drawable.input_text_vf_background_error);
    editTextField.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
    // Each call adds a further watcher, so repeated errors on the same field stack watchers.
    PinFieldWatcher pinWatcher = new PinFieldWatcher(SetupWizardLoginActivity.this, editTextField);
    editTextField.addTextChangedListener(pinWatcher);
  }

  /**
   * Keeps track of the focused input and the scroll state when the focus of an input changes.
   * @param activity the login activity.
   * @param view the view whose focus changed.
   * @param hasFocus whether the view gained the focus.
   */
  static void onInputFocusChanged(SetupWizardLoginActivity activity, View view, boolean hasFocus) {
    Logger.log("SetupWizardLoginActivity: hasFocus(" + hasFocus + ")");
    // The tags are written under the activity lock because other listeners read them.
    synchronized (activity) {
      if (hasFocus) {
        activity.focusedFieldTag = (String) view.getTag();
        activity.lastFocusedTag = (String) view.getTag();
      } else {
        activity.focusedFieldTag = null;
      }
    }
    Logger.log("SetupWizardLoginActivity: keyboardOpen(" + activity.keyboardOpen
        + ") aboutToOpen(" + activity.aboutToOpen + ")");
    // The current sizes are saved unless the keyboard is already open and an opening was already
    // recorded. This keeps the values from before the keyboard resized the layout.
    if (!(activity.keyboardOpen && activity.aboutToOpen)) {
      activity.outerHeight = ((ScrollChangedScrollView) activity.findViewById(R.id.outer_scroll_view_content))
          .getHeight();
      activity.innerScrollY = ((ScrollChangedScrollView) activity.findViewById(R.id.inner_scroll_view_content))
          .getScrollY();
      activity.aboutToOpen = true;
    }
    Logger.log("SetupWizardLoginActivity: focus(" + activity.focusedFieldTag + ")");
    // On focus loss, the height and scroll position are read from the outer scroll view, while the
    // focus-gain branch reads the scroll position from the inner one.
    if (activity.focusedFieldTag == null) {
      activity.outerHeight = ((ScrollChangedScrollView) activity.findViewById(R.id.outer_scroll_view_content))
          .getHeight();
      activity.innerScrollY = ((ScrollChangedScrollView) activity.findViewById(R.id.outer_scroll_view_content))
          .getScrollY();
      activity.aboutToOpen = false;
    }
    Logger.log("SetupWizardLoginActivity: hasFocus(" + hasFocus + ")focus(" + activity.focusedFieldTag
        + ")aboutToOpen(" + activity.aboutToOpen + ")");
  }

  /**
   * Shows an error on an input field of the given activity.
   */
  static void showFieldErrorFor(SetupWizardLoginActivity activity, EditText editTextField,
      String errorMessage, Drawable errorIcon) {
    activity.showFieldError(editTextField, errorMessage, errorIcon);
  }

  /**
   * Run the request of the given type.
   * 
   * @param requestType the type of request to run.
   */
  private void startRequestOfType(int requestType){
    // Requests run on a new thread so that network calls stay off the UI thread.
    Thread requestThread = new RequestRetryThread(SetupWizardLoginActivity.this, requestType);
    requestThread.start();
  }

  /**
   * Runs the request of the given type on the given activity.
   */
  static void startRequestFor(SetupWizardLoginActivity activity, int requestType) {
    activity.startRequestOfType(requestType);
  }

  /**
   * Logs into idm with a password.
   * @param password of type String.
   */
  private void loginWithPassword(String password) {
    ((HugoApplication) getApplication()).getSettings().put("idm_password", password);
    Thread loginIdmThread = new IdmAccountSyncThread(SetupWizardLoginActivity.this);
    loginIdmThread.start();
  }

  /**
   * Sends the login request, or asks for a network connection first.
   */
  static void sendLoginRequest(SetupWizardLoginActivity activity) {
    Logger.log("SetupWizardLoginActivity: Sending login request for SETUPWIZARD");
    // Without a mobile data connection the request is parked as type 0 and a connection dialog
    // (type 15, request code 7) is opened. onActivityResult reads the type back from the result to
    // resume it.
    if (!activity.isMobileConnectedNoData()) {
      Logger.log("SetupWizardLoginActivity: 3G not connected.");
      activity.pendingRequestType = 0;
      Intent connectionDialogIntent = new Intent(activity, SetupWizardDialogActivity.class);
      connectionDialogIntent.putExtra("sw_dialog_type", 15);
      connectionDialogIntent.putExtra("sw_request_type_to_continue", activity.pendingRequestType);
      activity.startActivityForResult(connectionDialogIntent, 7);
    } else {
      activity.startIdmLogin();
    }
  }

  /**
   * Allows click events again.
   */
  static boolean resetClickEnabled(SetupWizardLoginActivity activity) {
    activity.clickEnabled = true;
    return true;
  }

  /**
   * Sends the generate password request, or asks for a network connection first.
   */
  static void sendGeneratePasswordRequest(SetupWizardLoginActivity activity) {
    Logger.log("SetupWizardLoginActivity: Sending generate password request for SETUPWIZARD");
    if (!activity.isMobileConnectedNoData()) {
      Logger.log("SetupWizardLoginActivity: 3G not connected.");
      // Type 1 marks a pending generate-password request for the connection dialog to continue.
      activity.pendingRequestType = 1;
      Intent connectionDialogIntent = new Intent(activity, SetupWizardDialogActivity.class);
      connectionDialogIntent.putExtra("sw_dialog_type", 15);
      connectionDialogIntent.putExtra("sw_request_type_to_continue", activity.pendingRequestType);
      activity.startActivityForResult(connectionDialogIntent, 7);
    } else {
      activity.requestPasswordGeneration();
    }
  }

  /**
   * 
   * Changes the text displayed to the user
   * 
   */
  final void showWaitingText() {
    ((TextView) findViewById(R.id.progress_description)).setText(lookupText(
        "ID sw_waiting_screenText"));
  }

  /**
   * Shows that the login failed.
   */
  private void showLoginFailure(){
    handler.post(new LoginFailedRunnable(SetupWizardLoginActivity.this));
  }
  /**
   * This method calls Idm to log in.
   */
  final void startIdmLogin() {
    // The callback is set on the shared controller just before each call, so responses reach this
    // activity.
    loginController.setLoginCallback((LoginCallback)this);
    loginController.login(getApplication(), "SETUPWIZARD", "SETUPWIZARD");
  }
  /**
   * This method calls Idm to make a request to generate a new password.
   */
  final void requestPasswordGeneration(){
    loginController.setPasswordCallback(this);
    loginController.requestNewPassword(getApplication());
  }
  /**
   * This method calls Idm to register the choosen services.
   */
  final void requestServicesAdd(){
    loginController.setServiceCallback(this);
    loginController.addServices(getApplication());
  }
  /**
   * This method calls Idm to make a request to add a Email Address to idm.
   */
  final void requestEmailAdd(){
    loginController.setEmailCallback(this);
    loginController.addEmail(getApplication());
  }
  /**
   * This method executes on the main thread and scrolls the outer layout to the specified location.
   * @param scrollHeight the height to scroll.
   */
  protected final void scrollOuterViewTo(final int scrollHeight){
    final ScrollChangedScrollView sv = 
        (ScrollChangedScrollView) findViewById(R.id.outer_scroll_view_content);
    // Posting to the view defers the scroll until the view is processed on the UI thread.
    sv.post(new OuterScrollRunnable(this, sv, scrollHeight));
  }
  /**
   * This method executes on the main thread and scrolls the inner layout to the specified location.
   * @param scrollHeight the height to scroll.
   */
  protected final void scrollInnerViewTo(final int scrollHeight){
    final ScrollChangedScrollView sv = 
        (ScrollChangedScrollView) findViewById(R.id.inner_scroll_view_content);
    sv.post(new InnerScrollRunnable(this, sv, scrollHeight));
  }
  /**
   * 
   * Called when a response is received from idm login.
   * 
   * @param response the LoginResponse object.
   */
  @Override
  public final void onLoginResponse(final LoginResponse response) {
    boolean askForEmail = false;
    if (response != null) {
      // validate if login was successful
      if (response.isSuccessful()) {
        Logger.log("SetupWizardLoginActivity: Login Successful");
        Application application = getApplication();
        SetupSession setupSession = AccountManager.getSession(application);
        // The session is applied only when one is stored, and a null session is skipped.
        if(setupSession!=null){
          setupSession.apply(application);
        }
        // Check which idm services need a pin
        Cursor idmPackageList = ((HugoApplication) application).getDatabase().queryIdmServices();
        // Both flags are reset before scanning so a repeated login does not keep the result of an
        // earlier response.
        pinAlreadyRegistered = true;
        pinRequired = false;
        if (idmPackageList != null) {
          while (idmPackageList.moveToNext()) {
            int nameIndex = idmPackageList.getColumnIndex("supports_idm");
            // Any service with supports_idm "1" requires a pin. If one of them also has a nonzero
            // present_idm_account_list, the pin is not yet registered.
            if ("1".equals(idmPackageList.getString(nameIndex))) {
              pinRequired = true;
              if (idmPackageList.getInt(
                  idmPackageList.getColumnIndex("present_idm_account_list"))!=0) {
                pinAlreadyRegistered = false;
              }
            }
          }
          idmPackageList.close();
        }
        application = getApplication();
        Cursor cursor = ((HugoApplication) application).getDatabase().queryServicesWith(Boolean.valueOf(true),
                                      Boolean.valueOf(true),
                                      Boolean.valueOf(true),
                                      Boolean.valueOf(true));
        // The cursor is only used to test whether any matching service exists. It is closed on
        // both paths, and the email is needed only when a match exists and no address is stored.
        boolean moveToFirst = cursor.moveToFirst();
        if (!moveToFirst) {
          cursor.close();
          askForEmail = false;
        } else {
          cursor.close();
          String email = ((HugoApplication) application).getSettings().get("email_address");
          if (email == null || "".equals(email)) {
            askForEmail = true;
          }
        }
        // With neither a pin nor an email needed, the flow goes straight to adding the services.
        // The other branches open a dialog whose result continues in onActivityResult.
        if (!pinRequired && !askForEmail) {
          // Don't need to ask for either, just add services
          application = getApplication();
          addServicesToAccount();
        } else {
          Logger.log("SetupWizardLoginActivity: Ask for email("+askForEmail+"). Ask for pin("+pinRequired+"). " +
              "Was pin already registered("+!pinAlreadyRegistered+")");
          // ask if the user needs to add an email
          if (askForEmail && !pinRequired) {
            Intent startDialogIntent = new Intent(this, SetupWizardDialogActivity.class);
            startDialogIntent.putExtra("sw_dialog_type", 5);
            startActivityForResult(startDialogIntent, 2);
          } else if (!askForEmail && pinRequired && !pinAlreadyRegistered) {
            Intent startDialogIntent = new Intent(this, SetupWizardDialogActivity.class);
            startDialogIntent.putExtra("sw_dialog_type", 6);
            startActivityForResult(startDialogIntent, 6);
          } else {
            // ask for the pin and/or the email
            Intent startDialogIntent = new Intent(this, SetupWizardDialogActivity.class);
            startDialogIntent.putExtra("sw_dialog_type", 7);
            startDialogIntent.putExtra("ask_for_pin", pinRequired);
            startDialogIntent.putExtra("ask_for_email", askForEmail);
            startActivityForResult(startDialogIntent, 1);
          }
        }
      } else {
        // This one error code leads to a retry prompt instead of the generic failure screen.
        if ("POL4112|POL4112003".equals(response.getErrorCode())) {
          Logger.log("SetupWizardLoginActivity: Login Failed: POL4112|POL4112003");
          handler.post(new LoginRetryRunnable(SetupWizardLoginActivity.this));
        } else {
          Logger.log("SetupWizardLoginActivity: Login Failed");
          showLoginFailure();
        }
      }
    } else {
      Logger.log("SetupWizardLoginActivity: Login Failed");
      showLoginFailure();
    }
  }

  /**
   * Called when a response is received for adding the email address to idm.
   */
  @Override
  public final void onEmailAdded(IdmResponse response) {
    // Only HTTP status 200 counts as success here. The other responses rely on isSuccessful.
    if (response != null && response.getStatusCode() == 200) {
      getApplication();
      addServicesToAccount();
    } else {
      Logger.log("SetupWizardLoginActivity: Failed to add email to idm account.");
      showLoginErrorDialog();
    }
  }

  /**
   * Called when a response is received for generating a new password.
   */
  @Override
  public final void onPasswordGenerated(IdmResponse response) {
    if (response != null && response.isSuccessful()) {
      Logger.log("SetupWizardLoginActivity: Password Generated successfully");
      // tell the user to check their email for their new password.
      Intent startDialogIntent = new Intent(this, SetupWizardDialogActivity.class);
      startDialogIntent.putExtra("sw_dialog_type", 3);
      startActivityForResult(startDialogIntent, 4);
    } else {
      Logger.log("SetupWizardLoginActivity: Error generating password");
      // tell user about error in service
      Intent startDialogIntent = new Intent(this, SetupWizardDialogActivity.class);
      startDialogIntent.putExtra("sw_dialog_type", 8);
      startActivityForResult(startDialogIntent, 5);
    }
  }

  /**
   * This method adds a Email address to the account.
   */
  protected final void addEmailToAccount(String emailAddress) {
    Logger.log("SetupWizardLoginActivity: Started to add email("+emailAddress+") to idm account.");
    if (!isMobileConnectedNoData()) {
      Logger.log("SetupWizardLoginActivity: 3G not connected.");
      // Type 3 marks a pending add-email request.
      pendingRequestType = 3;
      Intent connectionDialogIntent = new Intent(SetupWizardLoginActivity.this,
          SetupWizardDialogActivity.class);
      connectionDialogIntent.putExtra("sw_dialog_type", 15);
      connectionDialogIntent.putExtra("sw_request_type_to_continue",
          pendingRequestType);
      startActivityForResult(connectionDialogIntent, 7);
    } else {
      requestEmailAdd();
    }
  }
  /**
   * Resizes the inner scroll view to the required dimensions.
   */
  protected final void resizeInnerScrollView(){
    // Both heights start at -1 and are filled in by the layout listener. The resize waits until
    // both are known. For example, a total of 800 and buttons of 120 give an inner height of 680.
    if(totalHeight!=-1&&buttonsHeight!=-1){
      int newHeight = totalHeight-buttonsHeight;
      ScrollView scrollview = (ScrollView)findViewById(R.id.inner_scroll_view_content);
      ViewGroup.LayoutParams currentParams = scrollview.getLayoutParams();
      currentParams.height = newHeight;
      scrollview.setLayoutParams(currentParams);
      Logger.log("SetupWizardLoginActivity: totalHeight("+totalHeight+") buttonsHeight("+buttonsHeight+")");
      final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
      mainLayout.invalidate();
    }
  }
  
  /**
   * This method adds the services to the account
   */
  protected final void addServicesToAccount() {
    Logger.log("SetupWizardLoginActivity: Started to add services to idm account.");
    if (!isMobileConnectedNoData()) {
      Logger.log("SetupWizardLoginActivity: 3G not connected.");
      // Type 2 marks a pending add-services request.
      pendingRequestType = 2;
      Intent connectionDialogIntent = new Intent(SetupWizardLoginActivity.
          this, SetupWizardDialogActivity.class);
      connectionDialogIntent.putExtra("sw_dialog_type", 15);
      connectionDialogIntent.putExtra("sw_request_type_to_continue",
          pendingRequestType);
      startActivityForResult(connectionDialogIntent, 7);
    } else {
      requestServicesAdd();
    }
  }

  /**
   * Handles the results of the dialogs started by this activity.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Request codes: 1 combined pin/email, 2 email, 3 forgot password, 4 check email, 5 password
    // error, 6 pin, 7 connection.
    if (1 == requestCode) {
      // Ask for an Idm PIN and Email. If the user presses positive, save the resulting pin to the
      // account.
      if (resultCode == Activity.RESULT_OK) {
        // The combined dialog is expected to return the ask flags it received, so the result says
        // which inputs were requested.
        final boolean askForPin = intent.getBooleanExtra("ask_for_pin", false);
        final boolean askForEmail = intent.getBooleanExtra("ask_for_email", false);
        final String pin = intent.getStringExtra("result_pin");
        final String email = intent.getStringExtra("result_email");
        // The email is checked and saved before any pin is submitted. A missing email aborts the
        // flow even when a pin was given.
        if (askForEmail) {
          if (email == null || "".equals(email)) {
            Logger.log("SetupWizardLoginActivity: Failed to receive email("+email+") to idm account.");
            showLoginErrorDialog();
            return;
          }
          // Add the email to the settings
          ((HugoApplication) getApplication()).getSettings().put("email_address", email);
          Thread pinEmailThread = new EmailLoginThread(SetupWizardLoginActivity.this, askForPin,
                                                       pin, email);
          pinEmailThread.start();
        } else if (askForPin) {
          Thread pinThread = new PinSubmitThread(SetupWizardLoginActivity.this, pin);
          pinThread.start();
        }
      } else {
          // The result intent is read without a null check, so the cancel path relies on the
          // dialog always returning data.
          final boolean askForEmail = intent.getBooleanExtra("ask_for_email", false);
          handler.post(new EmailPromptRunnable(SetupWizardLoginActivity.this, askForEmail));
      }
    } else if (2 == requestCode) {
      // If the user presses positive, save the resulting email address and add it to the account.
      if (resultCode == Activity.RESULT_OK) {
        String email = intent.getStringExtra("result_email");
        if (email == null || "".equals(email)) {
          Logger.log("SetupWizardLoginActivity: Failed to receive email("+email+") to idm account.");
          showLoginErrorDialog();
          return;
        }
        // Add email to the settings.
        ((HugoApplication) getApplication()).getSettings().put("email_address", email);
        Thread emailLoginThread = new EmailAddThread(SetupWizardLoginActivity.this, email);
        emailLoginThread.start();
      } else {
        handler.post(new EmailAddFailedRunnable(SetupWizardLoginActivity.this));
      }
    } else if (3 == requestCode) {
      // Result of the forgot password dialog.
      if (Activity.RESULT_OK == resultCode) {
        Thread forgotPasswordThread = new ForgotPasswordThread(SetupWizardLoginActivity.this);
        forgotPasswordThread.start();
      } else if (Activity.RESULT_CANCELED == resultCode) {
        handler.post(new ForgotPasswordCancelRunnable(SetupWizardLoginActivity.this));
      }
    } else if (4 == requestCode) {
      // Result of the check email dialog.
      goToHomeScreen();
      handler.post(new ServicesDoneRunnable(SetupWizardLoginActivity.this));
    } else if (5 == requestCode) {
      // Result of the password generation error dialog.
      showLoginErrorDialog();
    } else if (6 == requestCode) {
      // Result of the idm pin dialog.
      if (Activity.RESULT_CANCELED == resultCode) {
        handler.post(new PinDialogCancelRunnable(SetupWizardLoginActivity.this));
      } else if (Activity.RESULT_OK == resultCode) {
        // Save the pin and continue registration
        String pin = intent.getStringExtra("result_pin");
        Thread savePinThread = new PinSaveThread(SetupWizardLoginActivity.this, pin);
        savePinThread.start();
      }
    } else if (7 == requestCode) {
      if (intent != null) {
        // The request type returned by the dialog decides which request resumes. -1 means none was
        // returned.
        final int requestType = intent.getIntExtra("sw_request_type_to_continue", -1);
        if (requestType != -1) {
          if (Activity.RESULT_OK == resultCode) {
            // Connectivity is checked again after the dialog closes. If there is still no data
            // connection, the busy overlay stays up while waiting, and the request then continues
            // with the same type.
            if (isMobileConnectedNoData()) {
              startRequestOfType(requestType);
            } else {
              // Shows a waiting screen until connectivity is made
              showBusyOverlay();
              TextView tv = (TextView) findViewById(R.id.progress_description);
              tv.setText(lookupText("ID sw_wait3gconnection_text"));
              waitForMobileConnection(new WaitConnectionRunnable(SetupWizardLoginActivity.this),
                  requestType);
            }
          } else {
            handler.post(new ConnectionFailedRunnable(SetupWizardLoginActivity.this));
          }
        } else {
          handler.post(new NoRequestTypeRunnable(SetupWizardLoginActivity.this));
        }
      } else {
        if (pendingRequestType != -1) {
          // No result data, ask for the network connection again
          final Intent connectionDialogIntent = new Intent(SetupWizardLoginActivity.this,
              SetupWizardDialogActivity.class);
          connectionDialogIntent.putExtra("sw_dialog_type", 15);
          connectionDialogIntent.putExtra("sw_request_type_to_continue",
              pendingRequestType);
          startActivityForResult(connectionDialogIntent, 7);
        } else {
          handler.post(new NoPendingRunnable(SetupWizardLoginActivity.this));
        }
      }
    } else {
      handler.post(new UnknownResultRunnable(SetupWizardLoginActivity.this));
    }
  }

  @Override
  public final String getScreenName() {
    return "IDM Login Page";
  }

  /**
   * This method saves an idm pin to all require pin applications.
   * @param pin is of type String
   */
  protected final void  savePinToAccounts(String pin){
    Application application = getApplication();
    Cursor cursor = ((HugoApplication) application).getDatabase().queryServices();
    ContentValues values= new ContentValues();
    if (cursor != null) {
      // Update the user pin for all packages requiring it
      cursor.moveToFirst();
      // Every service row is visited, and only rows with a nonzero requires_security_pin get the
      // pin.
      while (!cursor.isAfterLast()) {
        if (cursor.getInt(cursor.getColumnIndex("requires_security_pin")) != 0) {
          String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
          values= new ContentValues();
          values.put("security_pin", pin);
          ((HugoApplication) application).getDatabase().updateService(packageName,
              values);
        }
        cursor.moveToNext();
      }
      cursor.close();
    }
  }

  @Override
  public final void onLoginReady() {
    handler.post(new LoginReadyRunnable(SetupWizardLoginActivity.this));
    
  }
}
