/*
 * Shows the first page of the setup wizard and sends the user on to the summary page, to the terms
 * dialog, or out of the wizard. onCreate does all the setup. It asks the Agent service to drop its
 * keep-alive and jumps to the updates screen if the wizard is already finished. Otherwise it marks
 * the wizard as started and starts the scheduler and monitor. It then tags the welcome-shown
 * analytics event with how the page was reached and shows the welcome artwork as either a static
 * image or a WebView page. onClick handles the three tappable views, and onDestroy releases the
 * WebView.
 */
package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.outgoing.statistics.UserActionEvent;
import com.ixvoza.vodafone360updates.controllers.Communication.messages.outgoing.statistics.WizardSkippedEvent;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.content.LocalisedStrings;
import com.ixvoza.vodafone360updates.controllers.content.WelcomePageData;
import com.ixvoza.vodafone360updates.gui.activity.AfterLaunchActivity;
import com.ixvoza.vodafone360updates.gui.text.TextMarkers;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SetupWizardWelcomeActivity extends SetupWizardCommonActivity
  implements View.OnClickListener
{
  /**
   * Welcome page source; queried once in onCreate for the artwork URIs.
   */
  private WelcomePageData welcomePageData;
  /**
   * Holds at most the two URI columns read from the first cursor row; empty when the query returns
   * no rows.
   */
  private HashMap welcomeValues;
  private LocalisedStrings localisedStrings;

  // Never returns null: a missing localised text becomes an empty string
  private String getLocalisedString(String paramString)
  {
    // localisedStrings is only assigned in onCreate, so this lookup must not run before that
    // point.
    String str = this.localisedStrings.get(paramString);
    if (str == null)
      str = new String();
    return str;
  }

  @Override
  public final String getPageName()
  {
    return "Welcome Page";
  }

  @Override
  public void onBackPressed()
  {
    Logger.log("SetupWizardWelcomeActivity: onBackPressed called");
    // Unlike the skip button, leaving by back does not set wizardSkipped and reports no skip
    // event.
    finish();
  }

  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.tc_access_text:
    {
      Logger.log("SetupWizardWelcomeActivity: Pressed terms and conditions text.");
      Intent localIntent = new Intent(this, SetupWizardDialogActivity.class);
      // The dialog type extra selects which dialog SetupWizardDialogActivity shows; the result
      // comes back under request code 1.
      localIntent.putExtra("sw_dialog_type", 12);
      startActivityForResult(localIntent, 1);
      break;
    }
    case R.id.continue_button:
      AppSettings.setWelcomeContinuePressed(getApplication());
      // The user action event below is always reported, but the analytics "next" event is only
      // tracked outside seamless mode.
      if (!((HugoApplication)getApplication()).isSeamlessMode())
        Analytics.track(Analytics.welcomeNextEvent());
      this.eventReporter.report(new UserActionEvent("welcome_page_next_pressed"));
      Logger.log("SetupWizardWelcomeActivity: Pressed Continue.");
      startActivityForResult(new Intent(this, SummaryActivity.class), 0);
      break;
    case R.id.skip_button:
      this.eventReporter.report(new WizardSkippedEvent("Welcome Page", Integer.valueOf(0)));
      // The flag is set before finish() so it is already true while the activity is finishing.
      this.wizardSkipped = true;
      Analytics.track(Analytics.welcomeSkipEvent());
      finish();
      break;
    default:
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent localIntent1 = new Intent(this, Agent.class);
    localIntent1.setAction("com.ixvoza.vodafone360upadtes.intent.action.ACTION_REMOVE_KEEP_ALIVE");
    startService(localIntent1);
    // A saved state of 2 is the value this branch logs as "already finished". The early return
    // skips setContentView, so no views exist in that case.
    if (AppSettings.getWizardState(getApplication()) == 2)
    {
      getIntent();
      Logger.log("SetupWizardCommonActivity: Wizard already finished, opening updates.");
      Intent localIntent3 = new Intent(this, AfterLaunchActivity.class);
      localIntent3.addCategory("android.intent.category.LAUNCHER");
      startActivity(localIntent3);
      finish();
      return;
    }
    setContentView(R.layout.setup_wizard_welcome_page);
    Logger.log("SetupWizardWelcomeActivity: Show setup wizard welcome activity");
    HugoApplication localHugoApplication = (HugoApplication)getApplication();
    // Prepares the wizard before the localised strings are fetched from the application.
    localHugoApplication.prepareSetupWizard();
    this.localisedStrings = ((HugoApplication)getApplication()).getLocalisedStrings();
    // Each of these four steps runs only when its stored flag says it has not happened yet.
    if (!AppSettings.isWizardNotificationSent(getApplication()))
      AppSettings.putBoolean(getApplication(), "wizardnotificationsent", true);
    if (!AppSettings.isWizardStarted(getApplication()))
      AppSettings.setWizardStarted(getApplication(), true);
    if (!AppSettings.isSchedulerStarted(getApplication()))
      ((HugoApplication)getApplication()).getScheduler().start();
    if (!AppSettings.isMonitorStarted(getApplication()))
      ((HugoApplication)getApplication()).getMonitor().start();
    // All three launch-source extras default to false when the intent lacks them.
    boolean bool1 = getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTIFICTION", false);
    boolean bool2 = getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_AGENT", false);
    boolean bool3 = getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.FROM_NOTNOW_NOTIFICATION", false);
    AnalyticsEvent localAnalyticsEvent = Analytics.welcomeShownEvent();
    // In seamless mode a notification launch is typed by its source. FROM_AGENT wins over
    // FROM_NOTNOW_NOTIFICATION, and "resumeWizard" is the fallback. A launch without the
    // notification extra is "happyPath". Outside seamless mode only a notification launch gets a
    // type ("resumeWizard"); any other launch is tracked untyped.
    if (localHugoApplication.isSeamlessMode())
    {
      if (bool1)
      {
        this.eventReporter.report(new UserActionEvent("click_notification"));
        if (bool2)
          Analytics.putAttribute(localAnalyticsEvent, "type", "nonHappyPath");
        else if (bool3)
          Analytics.putAttribute(localAnalyticsEvent, "type", "notNow");
        else
          Analytics.putAttribute(localAnalyticsEvent, "type", "resumeWizard");
      }
      else
      {
        this.eventReporter.report(new UserActionEvent("start_seamless"));
        Analytics.putAttribute(localAnalyticsEvent, "type", "happyPath");
      }
    }
    else if (bool1)
      Analytics.putAttribute(localAnalyticsEvent, "type", "resumeWizard");
    Analytics.track(localAnalyticsEvent);
    this.welcomePageData = localHugoApplication.getWelcomePageData();
    HashMap localHashMap = new HashMap();
    Cursor localCursor = this.welcomePageData.query();
    // Only the first row is used. With no rows the map stays empty and neither the ImageView nor
    // the WebView visibility is changed.
    if (localCursor.moveToFirst())
    {
      localHashMap.put("welcomeImageAnimationUri", localCursor.getString(localCursor.getColumnIndex("welcomeImageAnimationUri")));
      localHashMap.put("titleIconUri", localCursor.getString(localCursor.getColumnIndex("titleIconUri")));
    }
    localCursor.close();
    this.welcomeValues = localHashMap;
    TextView localTextView1 = (TextView)super.findViewById(R.id.welcome_title);
    TextView localTextView2 = (TextView)super.findViewById(R.id.welcome_description);
    WebView localWebView = (WebView)super.findViewById(R.id.animated_welcome_webview);
    ImageView localImageView = (ImageView)findViewById(R.id.welcome_image);
    Button localButton1 = (Button)findViewById(R.id.skip_button);
    TextView localTextView3 = (TextView)findViewById(R.id.tc_access_text);
    Button localButton2 = (Button)findViewById(R.id.continue_button);
    // When hasValidImage accepts the URI, the ImageView is shown and the WebView hidden; otherwise
    // the WebView shows the URI as a page.
    if (this.welcomeValues.containsKey("welcomeImageAnimationUri"))
    {
      String str = (String)this.welcomeValues.get("welcomeImageAnimationUri");
      if (hasValidImage(str))
      {
        localImageView.setVisibility(0);
        localWebView.setVisibility(8);
        if (str.contains("/sw_data"))
        {
          // Bundled images are read from the assets
          try
          {
            // Asset paths are relative, so the leading character is dropped: "/sw_data/w.png"
            // opens "sw_data/w.png".
            InputStream localInputStream = getAssets().open(str.substring(1));
            localImageView.setImageDrawable(Drawable.createFromStream(localInputStream, null));
          }
          catch (IOException localIOException)
          {
            Logger.log("SetupWizardWelcomeActivity: No image was found with file name " + str + " for the welcome page");
          }
        }
        else
        {
          // Non-bundled paths are resolved under the app's private files directory: "/img/w.png"
          // becomes filesDir + "/img/w.png".
          String str2 = getApplication().getFilesDir() + str;
          File localFile1 = new File(str2);
          if (localFile1.exists())
            localImageView.setImageBitmap(BitmapFactory.decodeFile(localFile1.getAbsolutePath()));
          else
            Logger.log("SetupWizardWelcomeActivity: No image was found with file name " + str2 + " for the welcome page");
        }
      }
      else
      {
        localImageView.setVisibility(8);
        localWebView.setVisibility(0);
        // A null URI skips the rewriting below and is passed to loadUrl unchanged.
        if (str != null)
        {
          if (str.startsWith("/sw_data/"))
          {
            str = "file:///android_asset" + str;
            if (!str.contains("."))
              str = str + "index.html";
          }
          else
          {
            String str2 = getApplication().getFilesDir() + str;
            File localFile2 = new File(str2);
            Uri localUri = Uri.fromFile(localFile2);
            if (localFile2.isDirectory())
              str = localUri.toString() + "/index.html";
            else
              str = localUri.toString();
          }
        }
        localWebView.setScrollBarStyle(33554432);
        // The artwork page needs JavaScript, and wide viewport lets it use its own viewport width.
        localWebView.getSettings().setJavaScriptEnabled(true);
        localWebView.getSettings().setUseWideViewPort(true);
        // Overview mode is set only when the release string is not 1.0, 1.1 or 1.5 and SDK_INT is
        // above 6.
        if ((!Build.VERSION.RELEASE.startsWith("1.0")) && (!Build.VERSION.RELEASE.startsWith("1.1")) && (!Build.VERSION.RELEASE.startsWith("1.5")) && (Build.VERSION.SDK_INT > 6))
          localWebView.getSettings().setLoadWithOverviewMode(true);
        // The page is display-only, so taps and long presses are not handled as clicks.
        localWebView.setClickable(false);
        localWebView.setLongClickable(false);
        localWebView.setWebViewClient(new WelcomeWebViewClient(this, (byte)0));
        localWebView.loadUrl(str);
      }
    }
    localTextView1.setText(getLocalisedString("ID sw_welc_mainTitle"));
    localTextView2.setText(getLocalisedString("ID sw_welc_mainText"));
    // Seamless mode shows a "later" skip button and hides the terms text; otherwise only the terms
    // text is shown and made tappable.
    if (((HugoApplication)getApplication()).isSeamlessMode())
    {
      localButton1.setVisibility(0);
      localButton1.setText(getLocalisedString("ID sw_buttonLater"));
      localButton1.setOnClickListener(this);
      localTextView3.setVisibility(8);
    }
    else
    {
      localTextView3.setVisibility(0);
      // The underline start and end markers are swapped for <u> and </u>, so Html.fromHtml
      // underlines the text between them.
      localTextView3.setText(Html.fromHtml(replaceAllMatches(replaceAllMatches(getLocalisedString("ID sw_welc_termsCondText"), TextMarkers.UNDERLINE_START, "<u>"), TextMarkers.UNDERLINE_END, "</u>")));
      localTextView3.setOnClickListener(this);
      localButton1.setVisibility(8);
    }
    localButton2.setText(getLocalisedString("ID sw_buttonNext"));
    localButton2.setOnClickListener(this);
    reportNoService();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // The lookup returns null when onCreate returned early before setContentView, hence the check.
    WebView localWebView = (WebView)super.findViewById(R.id.animated_welcome_webview);
    // destroy() is called explicitly so the WebView's resources are released when the activity is
    // destroyed.
    if (localWebView != null)
      localWebView.destroy();
  }

  @Override
  protected void onNewIntent(Intent paramIntent)
  {
    // This and the lifecycle overrides below only add a log line after the superclass call.
    super.onNewIntent(paramIntent);
    Logger.log("SetupWizardWelcomeActivity: onNewIntent called");
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    Logger.log("SetupWizardWelcomeActivity: onRestart called");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    Logger.log("SetupWizardWelcomeActivity: onResume called");
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    Logger.log("SetupWizardWelcomeActivity: onStart called");
  }
}
