/*
 * Setup wizard login screen built on the base login fragment. It takes a base URL and an optional
 * screenshot file name as arguments, shows the screenshot and a busy overlay over the login
 * content, and sends success, back and navigation to the setup wizard activities. onCreate must
 * run before onCreateView, because the view step reads the screenshot path that onCreate copies
 * out of the arguments. The overlay found in onCreateView is shared by hideLoading, hideContent
 * and setContentVisibility: the first two skip it while it is null, but setContentVisibility needs
 * it to be set already.
 */
package com.ixvoza.vodafone360updates.sew.gui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.fragment.BaseLoginFragment;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardActivationActivity;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardSummaryActivity;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardVodafoneIdLoginAppActivity;
import com.ixvoza.vodafone360updates.sew.util.SetupWizardUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.io.FileNotFoundException;

/**
 * Login fragment used during the setup wizard
 */
public class SWVodafoneIdFragment extends BaseLoginFragment {
    /**
     * Busy overlay from the inflated layout; it stays null until onCreateView gets a view to
     * search.
     */
    private View busyView;
    /**
     * File name in app-private storage, or null when the arguments carried no screenshot.
     */
    private String screenshotPath;
    /**
     * Set only when a screenshot decodes, so otherwise hideContent leaves it alone.
     */
    private ImageView screenshotView;
    private TextView progressDescription;

    /**
     * Example: newInstance(url, null) gives arguments holding only extra_base_url, so no
     * screenshot is shown.
     */
    public static SWVodafoneIdFragment newInstance(String baseUrl, String screenshotPath) {
        SWVodafoneIdFragment fragment = new SWVodafoneIdFragment();
        fragment.setArguments(createArguments(baseUrl, screenshotPath));
        return fragment;
    }

    /**
     * Builds the arguments for a new instance of the fragment
     *
     * @param filename filename of the screenshot file, null if no screenshot should be showed
     */
    public static Bundle createArguments(String baseUrl, String filename) {
        Bundle args = new Bundle();
        // A null name leaves the key out rather than storing null; onCreate's getString returns
        // null in both cases.
        if (filename != null) {
            args.putString("extra_screenshot", filename);
        }
        args.putString("extra_base_url", baseUrl);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.screenshotPath = getArguments().getString("extra_screenshot");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            busyView = view.findViewById(R.id.busy);

            // Show custom progress text
            progressDescription = (TextView) busyView.findViewById(R.id.progress_description);
            // The host activity supplies the text only when it is the login app activity class
            // checked in getLocalizedText; any other host gives an empty string, which keeps the
            // layout's default text.
            String customText = getLocalizedText("ID sw_waiting_screenText");
            if (!TextUtils.isEmpty(customText)) {
                progressDescription.setText(customText);
            }

            Bitmap bitmap = null;
            if (screenshotPath != null) {
                try {
                    // Decode the bitmap from disk
                    bitmap = BitmapFactory.decodeStream(application.openFileInput(screenshotPath));
                    application.deleteFile(screenshotPath);
                } catch (FileNotFoundException e) {
                    logError("Error trying to read image from file", e);
                }
                // decodeStream returns null for data it cannot decode; the screenshot view then
                // keeps its layout visibility.
                if (bitmap != null) {
                    screenshotView = (ImageView) view.findViewById(R.id.screenshot);
                    screenshotView.setVisibility(View.VISIBLE);
                    screenshotView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }
            // The view is returned with the overlay already shown and blocking touches.
            hideLoading();
        }

        return view;
    }

    @Override
    protected String getKeyPrefix() {
        return "sw_";
    }

    @Override
    protected String getLogTag() {
        return "SWVodafoneIdFragment";
    }

    @Override
    public void finishLoginSuccess() {
        super.finishLoginSuccess();
        // The base class finishes the login first; the reminder time is then recomputed with the
        // argument 2.
        SetupWizardUtils.computeReminderTime(application, 2);
    }

    @Override
    protected void handleBackAction() {
        super.handleBackAction();
        // The flag is recorded only after the base class has handled the back action.
        SettingsManager.setLoginBacked(application, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void hideLoading() {
        // Despite its name, this marks the fragment busy and shows the overlay; TouchBlocker
        // returns true for every touch, so the views beneath get no input.
        setBusy(true);
        if (busyView != null) {
            busyView.setVisibility(View.VISIBLE);
            busyView.setOnTouchListener(new TouchBlocker(this));
        }
    }    

    @Override
    public void hideContent() {
        // Undoes hideLoading: it clears the busy state and hides the overlay and the screenshot,
        // skipping any view not yet found.
        setBusy(false);
        if (screenshotView != null) {
            screenshotView.setVisibility(View.GONE);
        }
        if (busyView != null) {
            busyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentVisibility(int visibility) {
        // The visibility is written only when it differs from the current one.
        if (visibility != busyView.getVisibility()) {
            busyView.setVisibility(visibility);
        }
    }

    @Override
    public void navigateNext() {
        logDebug("Proceed to Activation page. ");
        startActivity(new Intent(application, SetupWizardActivationActivity.class));
        // Finishing the host takes it off the back stack, so pressing back on the activation
        // screen does not return here.
        getActivity().finish();
    }

    @Override
    public void navigateBack() {
        logDebug("Start SetupWizardSummaryActivity again.");
        startActivity(new Intent(application, SetupWizardSummaryActivity.class));
        getActivity().finish();
    }

    private String getLocalizedText(String string) {
        // Any other host activity gives an empty string, which callers treat as no custom text.
        if (getActivity() instanceof SetupWizardVodafoneIdLoginAppActivity) {
            return ((SetupWizardVodafoneIdLoginAppActivity)getActivity()).localize(string);
        }
        return "";
    }
}
