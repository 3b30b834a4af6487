package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.AppLog;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

/**
 * Base of the screens hosted by MainActivity: access to the application and the host, the toolbar
 * of the screen, the transition it is opened with and the report of the screen being shown.
 */
public abstract class AbstractFragment extends Fragment {

    private Toolbar toolbar;

    private View menuActionIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to a tracked screen reports it again.
        if (shouldTrackScreen()) {
            reportScreenShown();
        }
    }

    /**
     * Reports that this screen is shown.
     */
    private void reportScreenShown() {
        BaseApplication application = getBaseApplication();
        // Null while the fragment is not attached to an activity; nothing is reported then.
        if (application == null) {
            return;
        }
        logDebug("Screen shown: " + getScreenId());
        application.onScreenShown(getScreenId(), isFinalScreen());
        SmapiController.getInstance().sendElementShown("screen", getScreenName(), getScreenTitle());
    }

    public Context getAppContext() {
        // Null while the fragment is not attached.
        return getActivity() != null ? getActivity().getApplicationContext() : null;
    }

    public BaseApplication getBaseApplication() {
        return (BaseApplication) getAppContext();
    }

    /**
     * The app's database and its tables.
     */
    public DatabaseHelper getAppContainer() {
        // Needs the fragment attached, since the application is reached through the activity.
        return getBaseApplication().getDatabaseController();
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Opens another screen in the host activity.
     */
    public void openFragment(Fragment fragment) {
        MainActivity activity = getMainActivity();
        // The host only shows AbstractFragment screens; any other fragment is ignored.
        if (activity != null && fragment instanceof AbstractFragment) {
            activity.showFragment((AbstractFragment) fragment);
        }
    }

    /**
     * Returns the text the server's translations hold for the key.
     */
    public String getLabel(String key) {
        // A null key gives null without asking the translator.
        return key == null ? null : Translator.translate(getAppContext(), key);
    }

    /**
     * Sets up the toolbar of the layout: title, the menu icon that opens the drawer, colour.
     */
    protected void setupToolbar(View parent, String title) {
        setupToolbar(parent, title, 0);
    }

    protected void setupToolbar(View parent, String title, int color) {
        toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        // Layouts without a toolbar are left alone, and the toolbar field stays null, so the later
        // toolbar helpers do nothing.
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(title);
        View menuIcon = parent.findViewById(R.id.iv_toolbar_menu);
        if (menuIcon != null) {
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getMainActivity() != null) {
                        getMainActivity().openDrawer();
                    }
                }
            });
        }
        // A colour of 0 means the default one, used for both the toolbar and the status bar.
        setToolbarColor(color != 0 ? color : getDefaultToolbarColor());
        applyStatusBarColor(parent, color != 0 ? color : getDefaultToolbarColor());
    }

    protected void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    protected void setToolbarColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    protected int getDefaultToolbarColor() {
        // Needs an attached activity to resolve the colour.
        return ContextCompat.getColor(getActivity(), R.color.catalogue_red);
    }

    /**
     * Adds an action icon at the end of the toolbar.
     */
    protected void addMenuIcon(int drawableId, View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        // At most one action icon sits on the toolbar at a time; a new one replaces the old.
        removeMenuIcon();
        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(drawableId);
        icon.setOnClickListener(listener);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.END;
        toolbar.addView(icon, params);
        menuActionIcon = icon;
    }

    /**
     * Removes the action icon added by addMenuIcon, if any.
     */
    protected void removeMenuIcon() {
        if (toolbar != null && menuActionIcon != null) {
            toolbar.removeView(menuActionIcon);
        }
        menuActionIcon = null;
    }

    /**
     * Colours the status bar and the layout's status bar background, if it has one.
     */
    protected void applyStatusBarColor(View parent, int color) {
        if (getActivity() != null) {
            Helper.applyStatusBarColor(getActivity(), (RelativeLayout) parent.findViewById(R.id.rl_statusbar), color);
        }
    }

    /**
     * The animations the host uses to open this screen: those of getTransition().
     */
    public FragmentAnimations getFragmentAnimations() {
        // Null unless a subclass overrides getTransition.
        return getTransition();
    }

    public FragmentAnimations getTransition() {
        return null;
    }

    /**
     * The main screens (those with a back arrow) are kept on the back stack; any other screen
     * clears it.
     */
    public boolean keepInBackStack() {
        return isMainScreen();
    }

    public boolean isMainScreen() {
        return false;
    }

    /**
     * True when back may leave this screen.
     */
    public boolean isReportable() {
        return true;
    }

    public boolean shouldHideStatusBar() {
        return false;
    }

    public boolean handleBackPressed() {
        return false;
    }

    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    /**
     * Off unless a subclass overrides this or isScreenTracked.
     */
    protected boolean shouldTrackScreen() {
        return isScreenTracked();
    }

    protected boolean isScreenTracked() {
        return false;
    }

    /**
     * Defaults run screen id to screen name to fragment name to the class's simple name.
     */
    protected String getScreenName() {
        return getFragmentName();
    }

    protected String getScreenTitle() {
        return null;
    }

    protected String getScreenId() {
        return getScreenName();
    }

    protected String getEventName() {
        return null;
    }

    protected boolean isFinalScreen() {
        return false;
    }

    protected boolean isRatingEnabled() {
        return true;
    }

    protected boolean isInterstitialEnabled() {
        return true;
    }

    protected String getLogTag() {
        return getFragmentName();
    }

    public void logDebug(String message) {
        AppLog.log(getLogTag() + ": " + message);
    }

    protected void logError(String message, Throwable throwable) {
        AppLog.log(getLogTag() + ": " + message, throwable);
    }
}
