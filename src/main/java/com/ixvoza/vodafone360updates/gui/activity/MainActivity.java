/*
 * Hosts the app's fragments in a single container and runs a navigation drawer around them. It
 * binds to SyncService so fragments can attach installer listeners. It also shows a chain of
 * startup dialogs: root warning, then self-update, then zero-rating. onCreate chooses the first
 * fragment from the launch intent, using the notification extras and whether terms were accepted.
 * The stateSaved flag, set in onSaveInstanceState and cleared in onResume, decides how fragment
 * transactions commit. A pending root warning holds back both later dialogs until
 * onDeviceRootAccepted clears it.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.NotificationService;
import com.ixvoza.vodafone360updates.agent.NotificationType;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.gui.fragment.AbstractFragment;
import com.ixvoza.vodafone360updates.gui.fragment.SelfUpdateDialogFragment;
import com.ixvoza.vodafone360updates.gui.fragment.SubCategoryList;
import com.ixvoza.vodafone360updates.gui.fragment.VodafoneIdFragment;
import com.ixvoza.vodafone360updates.gui.fragment.YoutubeVideoFragment;
import com.ixvoza.vodafone360updates.gui.adapter.NavigationMenuAdapter;
import com.ixvoza.vodafone360updates.gui.adapter.NavigationMenuListener;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageLoader;
import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.common.NavMenuFactory;
import com.ixvoza.vodafone360updates.common.NavMenuItem;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.ActivityLauncher;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.DialogUtils;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.NotificationUtils;
import com.ixvoza.vodafone360updates.utils.PolluxManager;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends CommonActivity implements NavigationMenuListener {

    /**
     * Package-private so MainActivityDrawerListener can read the layout width when positioning the
     * first menu item.
     */
    DrawerLayout drawerLayout;

    private RecyclerView navigationMenu;

    /**
     * Written by MainActivityServiceConnection when the bind completes and cleared on disconnect.
     * It stays null until that asynchronous callback runs.
     */
    SyncService syncService;
    boolean syncServiceBound;

    /**
     * Created lazily on the first rooted check and nulled in onDeviceRootAccepted. While it is
     * non-null, showZeroRatingDialogIfNeeded returns at once, and onResume re-runs the root check.
     */
    private AlertDialog rootWarningDialog;

    /**
     * Package-private so ZeroRatingClickListener can null it after acceptance. A non-null value
     * that is not showing means the dialog was dismissed by onPause and is waiting to be re-shown.
     */
    AlertDialog zeroRatingDialog;

    /**
     * Flag to check if the activity state was saved or not.
     * If state is saved then certain operations on the fragment (like commit, or back press) will cause an exception.
     */
    private boolean stateSaved;

    /**
     * Read once from the launch intent in onCreate. showSelfUpdateDialogIfNeeded resets it after
     * one use, so only the first call skips the "already shown" check.
     */
    private boolean showUpdateDialog;

    /**
     * The same instance must be passed to bindService and unbindService, so it is held in a field.
     */
    private ServiceConnection syncServiceConnection = new MainActivityServiceConnection(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so the stored startup time also covers the base class's
        // own creation work.
        getBaseApp().setStartupTime(new Date().getTime()); // store start time
        super.onCreate(savedInstanceState);

        // If the base class already finished the activity during creation, all view, service and
        // fragment setup is skipped.
        if (isFinishing()) {
            return;
        }

        YoutubeVideoFragment.setTransparentFormat(getWindow());

        setContentView(R.layout.main_activity);
        // On Lollipop and above the navigation bar is styled dark
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.dark_grey));
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.nav_menu_overlay));

        navigationMenu = (RecyclerView) findViewById(R.id.navigation_menu);
        navigationMenu.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        navigationMenu.setLayoutManager(layoutManager);

        // BIND_AUTO_CREATE starts the service if it is not running. syncService is only available
        // after the connection callback, so listener calls made right after onCreate can find it
        // null.
        bindService(new Intent(this, SyncService.class), syncServiceConnection, Context.BIND_AUTO_CREATE);
        logMessage("bind sync service...");

        drawerLayout.addDrawerListener(new MainActivityDrawerListener(this));
        // The drawer starts locked closed. setDrawerEnabled(true) is the only place in this class
        // that unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        boolean isTcAccepted = AppSettings.getBooleanOrDefault(getApplicationContext(), "setting.application.terms_and_conditions_accepted", false);
        final Intent intent = getIntent();
        // The notification path is taken only after the terms are accepted. A tapped notification
        // before acceptance falls to the else branch and gets the normal start fragment.
        if (intent != null && intent.getBooleanExtra("com.ixvoza.startone.extra.from_notification", false) && isTcAccepted) {
            //Dismiss notification
            NotificationUtils.dismissNotification(getApplicationContext(), intent.getIntExtra("com.ixvoza.startone.extra.notification_id", -1));
            // When the update-dialog extra is set, no notification event is reported here. The
            // showUpdateDialog field, read at the end of onCreate, lets the self-update dialog be
            // forced later.
            if (intent.getBooleanExtra("com.ixvoza.startone.extra.show.update.dialog", false)) {
                final SubCategoryList subCategoryList = SubCategoryList.trackScreen();
                showFragment((AbstractFragment) subCategoryList);
            } else {
                final NotificationType notificationType = (NotificationType) intent.getSerializableExtra("com.ixvoza.startone.extra.notification_type");

                final ArrayList<String> catalogItemNames = intent.getStringArrayListExtra("com.ixvoza.startone.extra.catalog_item_names");
                final ArrayList<String> packageNames = intent.getStringArrayListExtra("com.ixvoza.startone.extra.package_names");
                // A null action counts as false, so only intents carrying the notification action
                // are treated as call-to-action taps.
                final boolean isAction = intent.getAction() != null && intent.getAction().equals("com.ixvoza.startone.action.notification_action");
                final boolean isAppInstall = intent.getBooleanExtra("com.ixvoza.startone.extra.from_app_install_notification", false);
                final boolean isUserConfirmed = intent.getBooleanExtra("com.ixvoza.startone.extra.start.push.user_confirmed.uninstall", false);
                final String commandId = intent.getStringExtra("com.ixvoza.startone.extra.start.push.command.id");

                // The event is reported before the fragment is built. Types the reporter does not
                // map send nothing.
                reportNotificationEvent(notificationType, isAction, isUserConfirmed, isAppInstall, catalogItemNames, packageNames, commandId);

                showFragment((AbstractFragment) SubCategoryList.newFromNotification(true, notificationType, catalogItemNames, intent.getStringExtra("com.ixvoza.startone.extra.catalog_item.inner_item_id"),
                        isAction,
                        intent.getBooleanExtra("com.ixvoza.startone.extra.start.push.user_confirmed", false),
                        intent.getStringExtra("com.ixvoza.startone.extra.start.push.command.id"),
                        intent.getBooleanExtra("com.ixvoza.startone.extra.start.push.user_confirmed.uninstall", false),
                        intent.getLongExtra("com.ixvoza.startone.extra.start.push.user_confirmed.job.id", -1))
                );
            }
        } else {
            // Before acceptance, only a terms-reminder notification reschedules the reminder and
            // is reported. A notification of any type is still dismissed, with -1 used when no id
            // extra is present.
            if (!isTcAccepted && intent != null && intent.getBooleanExtra("com.ixvoza.startone.extra.from_notification", false)) {
                NotificationType notificationType = (NotificationType) intent.getSerializableExtra("com.ixvoza.startone.extra.notification_type");
                if (notificationType != null && notificationType.compareTo(NotificationType.SHOW_TC_REMINDER) == 0) {
                    ServiceStarter.startTcReminderLaterNoEvent(getApplicationContext());
                    SmapiController.getInstance().sendAppDownloadSimple("notification", "tc_reminder_notification", intent.getStringExtra("com.ixvoza.startone.extra.notification_text"));
                }
                NotificationUtils.dismissNotification(getApplicationContext(), intent.getIntExtra("com.ixvoza.startone.extra.notification_id", -1));
            }
            showFragment(createStartFragment());
        }

        // The welcome-notification event is sent whether or not the terms were accepted, because
        // this check runs after both branches.
        if (intent != null && intent.getBooleanExtra("com.ixvoza.startone.extra.from_notification", false)) {
            NotificationType notificationType = (NotificationType) intent.getSerializableExtra("com.ixvoza.startone.extra.notification_type");
            if (notificationType != null && notificationType.compareTo(NotificationType.WELCOME_NOTIFICATION) == 0) {
                SmapiController.getInstance().sendAppDownloadSimple("notification", "so_welcome_notification", intent.getStringExtra("com.ixvoza.startone.extra.notification_text"));
            }
        }

        // Translucent status bar
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // getExtras() can be null on an intent with no extras, so it is checked before the boolean
        // is read.
        showUpdateDialog = intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("com.ixvoza.startone.extra.show.update.dialog", false);
        logMessage("ShowUpdateDialogFromNotification: " + showUpdateDialog);
    }

    /**
     * A null key returns null without calling the translator, so dialogs built from it get null
     * text.
     */
    private String getLocalizedString(String key) {
        return key == null ? null : Translator.translate(getApplicationContext(), key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new PolluxManager().incrementActions(this);
        new PolluxManager().showDialogIfConditionsMet(this);
        // After onResume, fragment transactions no longer risk state loss, so replaceFragment goes
        // back to a normal commit.
        stateSaved = false;

        // onPause dismisses the warning but keeps the reference, so a non-null dialog here means
        // the user has not answered yet. The check runs again and re-shows it.
        if (rootWarningDialog != null) {
            checkDeviceRooted();
        }

        getBaseApp().setAppVisible(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before the base save so any transaction started from this point uses
        // commitAllowingStateLoss instead of throwing.
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * On a device that is not rooted, this goes straight to onDeviceRootAccepted, which records
     * acceptance and moves on to the self-update and zero-rating dialogs. On a rooted device, the
     * warning is built once and reused. Because it cannot be cancelled, its button, through
     * RootWarningClickListener, is the only way forward.
     */
    public void checkDeviceRooted() {
        final boolean isRooted = Helper.isRooted(getApplicationContext());
        logMessage("Is the device rooted: " + isRooted);
        if (!isRooted) {
            onDeviceRootAccepted();
        } else {
            // Showing a dialog on a finishing activity would fail, so nothing is shown in that
            // state.
            if (!isFinishing()) {
                if (rootWarningDialog == null) {
                    rootWarningDialog = DialogUtils.createDialog(this,
                            getLocalizedString("so.root.warning.title"),
                            getLocalizedString("so.root.warning.message"),
                            null,
                            null,
                            getLocalizedString("so.root.warning.button"),
                            new RootWarningClickListener(this),
                            null);

                    rootWarningDialog.setCancelable(false);
                    rootWarningDialog.setCanceledOnTouchOutside(false);
                }

                if (!rootWarningDialog.isShowing()) {
                    rootWarningDialog.show();
                }
            }
        }
    }

    /**
     * Records root acceptance both locally and in the co-existence record. The later dialogs are
     * chained only when the terms are already accepted.
     */
    protected void onDeviceRootAccepted() {
        AppSettings.setDeviceRootedAccepted(getApplicationContext());
        // The dialog is nulled only when it is showing. Nulling it is what lets
        // showZeroRatingDialogIfNeeded continue past its first check.
        if (rootWarningDialog != null && rootWarningDialog.isShowing()) {
            rootWarningDialog.dismiss();
            rootWarningDialog = null;
        }
        ((HugoApplication) getApplication()).getClientRegistry().updateCoExistenceRecord("setting.device_rooted_accepted", String.valueOf(true));
        if (AppSettings.isTermsAndConditionsAccepted(getApplicationContext())) {
            showSelfUpdateDialogIfNeeded(false);
            showZeroRatingDialogIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getBaseApp().setAppVisible(false);
        // The dialog is dismissed but not nulled, so onResume can detect the unanswered warning
        // and show it again.
        if (rootWarningDialog != null && rootWarningDialog.isShowing()) {
            rootWarningDialog.dismiss();
        }

        boolean isTcAccepted = AppSettings.getBooleanOrDefault(getApplicationContext(), "setting.application.terms_and_conditions_accepted", false);
        if (isTcAccepted) {
            // The self-update check is triggered each time the activity pauses, but only after the
            // terms are accepted.
            NotificationService.checkSelfUpdate(getApplicationContext());
        }
        // The reference is kept so showZeroRatingDialogIfNeeded re-shows this same dialog instead
        // of building a new one.
        if (zeroRatingDialog != null && zeroRatingDialog.isShowing()) {
            zeroRatingDialog.dismiss();
        }
    }

    private BaseApplication getBaseApp() {
        return (BaseApplication) getApplicationContext();
    }

    @Override
    protected String getLogTag() {
        return "MainActivity";
    }

    /**
     * Null-safe entry point. A null fragment, such as a null result from createStartFragment, is
     * silently ignored.
     */
    public void showFragment(AbstractFragment fragment) {
        if (fragment != null) {
            replaceFragment(fragment);
        }
    }

    public void replaceFragment(AbstractFragment fragment, View... elements) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Pop animations are set only when the fragment gives a pop-enter value other than -1.
            // Otherwise only the enter and exit animations apply.
            if (fragment.getFragmentAnimations() != null) {
                FragmentAnimations animations = fragment.getFragmentAnimations();
                if (animations.getPopEnterAnim() != -1) {
                    transaction.setCustomAnimations(animations.getEnterAnim(), animations.getExitAnim(), animations.getPopEnterAnim(), animations.getPopExitAnim());
                } else {
                    transaction.setCustomAnimations(animations.getEnterAnim(), animations.getExitAnim());
                }
            }

            transaction.replace(R.id.fragment_container, fragment);

            /*
             * Add to back stack if the fragment asks for it
             */
            if (fragment.keepInBackStack()) {
                transaction.addToBackStack(null);
            } else {
                //Clears the whole back stack
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            // After onSaveInstanceState, a plain commit throws IllegalStateException. The
            // state-loss variant is used until onResume clears the flag.
            if (stateSaved) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }

    /**
     * The menu is refreshed before unlocking, so a newly opened drawer shows current items, for
     * example after the token changes.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            refreshMenu();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * The matched menu entry's neighbour is refreshed before the drawer opens, so it reflects the
     * current login state.
     */
    public void openDrawer() {
        notifyVodafoneIdItemChanged();
        drawerLayout.openDrawer(navigationMenu);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(navigationMenu);
    }

    public void addDrawerListener(DrawerLayout.DrawerListener drawerListener) {
        drawerLayout.addDrawerListener(drawerListener);
    }

    @Override
    public void onActionButtonClicked() {
        closeDrawer();
    }

    /**
     * Checks in priority order: fragment first, then URL, then logout. A fragment whose name is
     * already found as a tag is not opened again. Logout clears the secure token, shows the
     * confirmation dialog, and rebuilds the menu. The drawer closes in every case.
     */
    @Override
    public void openFragment(AbstractFragment fragment, String url, boolean isLogout) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment openedFragment = fragmentManager.findFragmentByTag(fragment.getFragmentName());
            if (openedFragment == null) {
                showFragment(fragment);
            }
        } else if (!TextUtils.isEmpty(url)) {
            ActivityLauncher.openUri(getApplicationContext(), Uri.parse(url));
        } else if (isLogout) {
            AppSettings.clearSecureToken(getApplicationContext());
            showLogoutDialog();
            refreshMenu();
        }
        closeDrawer();
    }

    /**
     * The visible drawer menu is treated as an open drawer, and back closes it. Otherwise the
     * first visible AbstractFragment decides: default back runs only if it is reportable, and is
     * swallowed if not. If no AbstractFragment is visible, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!navigationMenu.isShown()) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible() && fragment instanceof AbstractFragment) {
                    if (((AbstractFragment) fragment).isReportable()) {
                        super.onBackPressed();
                    }
                    return;
                }
            }
        } else {
            closeDrawer();
        }
    }

    /**
     * The first call creates the adapter with this activity as its listener. Later calls replace
     * the items and redraw the list, so the adapter instance stays the same.
     */
    public void refreshMenu() {
        if (navigationMenu.getAdapter() != null) {
            NavigationMenuAdapter adapter = (NavigationMenuAdapter) navigationMenu.getAdapter();
            adapter.setItems(NavMenuFactory.getInstance().getMenuItems(getApplicationContext()));
            adapter.notifyDataSetChanged();
        } else {
            NavigationMenuAdapter navigationMenuAdapter = new NavigationMenuAdapter(getApplicationContext(), NavMenuFactory.getInstance().getMenuItems(getApplicationContext()), this);
            navigationMenu.setAdapter(navigationMenuAdapter);
        }
    }

    /**
     * Finds the first entry whose fragment class matches the ID fragment check or that is marked
     * logout, then refreshes the entry after it. For example, a match at index 3 of 6 refreshes
     * index 4. A match at the last index refreshes nothing, and only the first match is handled.
     */
    public void notifyVodafoneIdItemChanged() {
        if (navigationMenu.getAdapter() != null) {
            NavigationMenuAdapter adapter = (NavigationMenuAdapter) navigationMenu.getAdapter();
            int dataSize = adapter.getDataSize();
            for (int i = 0; i < dataSize; i++) {
                NavMenuItem item = adapter.getItem(i);
                if (item != null && (item.getFragmentClass() == VodafoneIdFragment.class || item.isLogout())) {
                    if (++i < dataSize) {
                        adapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Returns true whenever an update link with a non-empty href exists, even when no dialog is
     * shown. It returns false when there is no link or the root warning is showing. The stored
     * marker stops repeat dialogs. For example, if the marker is stored, the link is not
     * mandatory, the argument is false and no notification forced it, the method returns true
     * without showing anything.
     */
    public boolean showSelfUpdateDialogIfNeeded(boolean showEvenIfPreviouslyShown) {
        boolean isShowing = false;
        if (rootWarningDialog == null || !rootWarningDialog.isShowing()) {
            Link selfUpdateLink = ((HugoApplication) getApplication()).getClientRegistry().getRootLink();
            String lastShowedVersion = AppSettings.getString(getApplicationContext(), "setting.self_update_dialog");
            if (selfUpdateLink != null && !TextUtils.isEmpty(selfUpdateLink.getHref())) {
                isShowing = true; // This is not an UI state, but just that an update is available.
                if (showUpdateDialog) {
                    /*
                     * In case it was started from notification
                     * we should force that current fragment
                     * have update dialog being shown
                     */
                    showUpdateDialog = false;
                } else if ("9.0.0GA".equals(lastShowedVersion) && !showEvenIfPreviouslyShown && !selfUpdateLink.isMandatory()) {
                    return true;
                }
                // The marker is written before showing, so later non-forced calls skip the dialog.
                AppSettings.setString(getApplicationContext(), "setting.self_update_dialog", "9.0.0GA");
                logMessage("Self Update URL: " + selfUpdateLink.getHref());
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The fragment tag prevents stacking a second update dialog. The self-update
                // notification is cancelled only when a new dialog is actually shown.
                Fragment selfUpdateDialog = fragmentManager.findFragmentByTag("updates_dialog");
                if (selfUpdateDialog == null) {
                    NotificationUtils.cancelSelfUpdateNotification(getApplicationContext());
                    SelfUpdateDialogFragment.newInstance(selfUpdateLink).show(fragmentManager, "updates_dialog");
                    isShowing = true;
                }
            }
        }
        return isShowing;
    }

    /**
     * Used by zero-rating to decide whether to wait. With no link, the result is false. With a
     * link whose marker is not yet stored, it stays true because the dialog is still pending. With
     * the marker stored, it is true only if the tagged dialog is visible or the update check
     * reports the package installed.
     */
    public boolean isSelfUpdateShowing() {
        boolean selfUpdateShowing = true;
        Link selfUpdateLink = ((HugoApplication) getApplication()).getClientRegistry().getRootLink();
        if (selfUpdateLink != null && !TextUtils.isEmpty(selfUpdateLink.getHref())) {
            String lastShowedVersion = AppSettings.getStringOrDefault(getApplicationContext(), "setting.self_update_dialog", "");
            if (lastShowedVersion.compareTo("9.0.0GA") == 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment selfUpdateDialog = fragmentManager.findFragmentByTag("updates_dialog");

                boolean installed = AutoUpdateManager.getInstance().isInstalled(getApplicationContext(), getPackageName());
                selfUpdateShowing = selfUpdateDialog != null && selfUpdateDialog.isVisible() || installed;
            }
        } else {
            selfUpdateShowing = false;
        }
        return selfUpdateShowing;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinding happens only after a successful connection. Unbinding a connection that was
        // never bound throws IllegalArgumentException.
        if (syncService != null && syncServiceBound) {
            unbindService(syncServiceConnection);
            logMessage("unbind sync service...");
        }

        // Both image caches are cleared whenever this activity is destroyed, including on
        // configuration changes.
        ImageLoader imageLoader = ((BaseApplication) getApplicationContext()).getImageLoader();
        if (imageLoader != null) {
            logMessage("Evicting images from primary cache");
            imageLoader.clearCache();
        }
        ImageLoader thumbnailLoader = ((BaseApplication) getApplicationContext()).getSecondaryImageLoader();
        if (thumbnailLoader != null) {
            logMessage("Evicting images from secondary cache");
            thumbnailLoader.clearCache();
        }
    }

    /**
     * Listeners reach the service only once it is bound. Earlier calls just log and drop the
     * listener, so callers must add it again after the connection is made.
     */
    public void addInstallerListener(InstallerListener installerListener) {
        if (syncService != null && syncServiceBound && installerListener != null) {
            syncService.addInstallerListener(installerListener);
            logMessage("added installer listener to sync-service: " + installerListener.getClass().getSimpleName());
        } else if (installerListener != null) {
            logMessage("cannot add installer listener to sync-service: " + installerListener.getClass().getSimpleName());
        }
    }

    public void removeInstallerListener(InstallerListener installerListener) {
        if (syncService != null && syncServiceBound && installerListener != null) {
            syncService.removeInstallerListener(installerListener);
            logMessage("removed installer listener from sync-service: " + installerListener.getClass().getSimpleName());
        } else if (installerListener != null) {
            logMessage("cannot remove installer listener from sync-service: " + installerListener.getClass().getSimpleName());
        }
    }

    /**
     * Chooses a reporting style in priority order: user-confirmed uninstall, then app install,
     * then notification type. A type the switch does not list leaves the style null, and nothing
     * is sent. For example, SINGLE_APPLICATION with isAction true gives "app_notification_cta".
     * Null name or package lists are reported as empty strings.
     */
    private void reportNotificationEvent(NotificationType notificationType,
                                         final boolean isAction,
                                         final boolean isUserConfirmed,
                                         final boolean isAppInstall,
                                         final ArrayList<String> catalogItemNames,
                                         final ArrayList<String> packageNames,
                                         final String commandId) {

        String style = null;
        final String title = catalogItemNames != null ? Helper.joinList(catalogItemNames, ", ") : "";
        final String packages = packageNames != null ? Helper.joinList(packageNames, ", ") : "";
        if (isUserConfirmed) {
            style = "app_uninstall_notification";
        } else if (isAppInstall) {
            style = "app_install_notification";
        } else if (notificationType != null) {
            switch (notificationType) {
                case SINGLE_APPLICATION:
                case MULTIPLE_APPLICATION:
                    style = isAction ?
                            "app_notification_cta" :
                            "app_notification";
                    break;
                case SINGLE_DASHBOARD:
                case MULTIPLE_DASHBOARD:
                    style = "service_notification";
                    break;
                case PUSH_USER_CONFIRMED:
                    style = "push_notification_user_confirmed";
                    break;
            }
        }
        if (!TextUtils.isEmpty(style)) {
            SmapiController.getInstance().sendElementTouch("notification", style, title, packages, commandId);
        }
    }

    /**
     * Only a positive button is given, and its listener only reports the click, because the token
     * is cleared before this dialog appears.
     */
    public void showLogoutDialog() {
        logMessage("Showing logout dialog");
        String title = getLocalizedString("so.vodafoneid.logout.dialog.title");
        String message = getLocalizedString("so.vodafoneid.logout.dialog.text");
        String okLabel = getLocalizedString("so.vodafoneid.logout.dialog.positive.label");
        DialogUtils.showConfirmDialog(this,
                title,
                message,
                okLabel,
                new LogoutDialogClickListener(this),
                null,
                null,
                "vodafone_id_logout_dialog");
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. It triggers back handling through
     * DownloadFailClickListener.
     */
    public void showDownloadFailDialog() {
        DownloadFailClickListener downloadFailClickListener = new DownloadFailClickListener(this);
        String title = getLocalizedString("so.dialog.content.download.fail.title");
        String message = getLocalizedString("so.dialog.content.download.fail.message");
        String ok = getLocalizedString("so.dialog.content.download.fail.action.ok");
        createAlertDialog(title, message, ok, downloadFailClickListener, null, null);
    }

    /**
     * Order of checks: wait while the root warning is pending, then re-show a dialog that was
     * dismissed earlier, then build it at most once. Building requires that the shown flag is
     * unset, the remote switch is on, and no self-update is pending.
     */
    public void showZeroRatingDialogIfNeeded() {

        if (rootWarningDialog != null) {//postpone zero-rating dialog until the user answers the root warning
            return;
        }

        // This branch re-shows only the dialog that onPause dismissed. It is held back again while
        // a self-update is still pending.
        if (zeroRatingDialog != null && !zeroRatingDialog.isShowing() && !isSelfUpdateShowing()) {
            zeroRatingDialog.show();
            return;
        }


        // The persisted flag is set only by ZeroRatingClickListener, so after acceptance the
        // dialog is never built again.
        boolean isShown = AppSettings.getBooleanOrDefault(getApplicationContext(), "setting.dialog.zerorating.shown", false);
        if (zeroRatingDialog == null && !isShown) {

            boolean shouldShow = RemoteSettings2.getRemoteBooleanOrDefault(getApplicationContext(), "zeroRatingEnabled", false);
            if (!shouldShow) {
                return;
            }

            if (isSelfUpdateShowing()) {//postpone zero-rating dialog until the user answers the self update dialog
                return;
            }

            String title = getLocalizedString("so.dialog.zerorating.title");
            String message = getLocalizedString("so.dialog.zerorating.message");
            String ok = getLocalizedString("so.dialog.zerorating.action.ok");
            // createAlertDialog has already shown the dialog, so the screen-shown event is sent
            // right after creation.
            zeroRatingDialog = createAlertDialog(title, message, ok, new ZeroRatingClickListener(this, ok), null, null);
            if (zeroRatingDialog != null) {
                SmapiController.getInstance().sendElementShown("screen", "zero-rating-screen", title);
            }
        }
    }

    /**
     * Builds a dialog that can neither be cancelled nor dismissed by touching outside, so only its
     * buttons close it. The dialog is shown before it is returned.
     */
    private AlertDialog createAlertDialog(String title, String message, String positiveButtonLabel, DialogInterface.OnClickListener positiveListener,
                                          String negativeButtonLabel, DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = DialogUtils.createDialog(this, title, message, negativeButtonLabel, negativeListener, positiveButtonLabel, positiveListener, null);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Asks the runtime to collect garbage once the window is detached. The runtime is free to
        // ignore the request.
        System.gc();
    }
}
