/*
 * Binds one catalogue item to a dashboard card in a RecyclerView and keeps the card's install
 * controls in step with installer events. bindItem stores the item, records the card tap event and
 * refreshes the new badge, icon and title. For application items it also picks an update, launch
 * or install action and restores the download or install state from the installer status map given
 * earlier through setInstallerStatuses. Later installer callbacks go through
 * updateInstallProgress, showInstallStatus, showInstallError and bindAppActions, which move the
 * same action button, stop button, progress views and warning panel between idle, waiting,
 * downloading, installing, finished and failed states. Button labels and the spinner drawable are
 * static and shared by every holder, and the labels are translated again only when the settings
 * timestamp changes; clicks are forwarded to a DashboardItemListener.
 */
package com.ixvoza.vodafone360updates.gui.view.dashboard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.AppInstallStatus;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ServiceCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.Dashboard;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.links.DashboardLinks;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageLoader;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageUtils;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallerStatus;
import com.ixvoza.vodafone360updates.utils.AnimationUtil;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;
import com.ixvoza.vodafone360updates.utils.templates.Translator;
import com.ixvoza.vodafone360updates.utils.AppLog;
import com.ixvoza.vodafone360updates.utils.views.ButtonEvent;
import com.ixvoza.vodafone360updates.utils.views.CardViewCompat;
import com.ixvoza.vodafone360updates.utils.views.SpinnerDrawable;

import java.util.Map;

/**
 * Abstract base for dashboard cards; subclasses supply the layout, and any looked-up view may be
 * absent from it, which is why many of them are null-checked before use.
 */
public abstract class DashboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected Context context;

    protected View                cardContainer;
    protected View                innerContainer;
    protected View                cardView;
    protected TextView            badgeView;
    protected ImageView           iconView;
    protected TextView            titleView;
    protected View                appLayout;
    protected ButtonEvent         actionButton;
    protected ButtonEvent         stopButton;
    protected View                progressLayout;
    protected ProgressBar         progressBar;
    protected TextView            progressText;
    protected View                installedStatusView;
    protected View                warningContainer;
    protected TextView            warningText;
    private View                  progressContainer;
    protected ImageLoader         imageLoader;
    private DashboardItemListener listener;
    private CatalogueItem         catalogueItem;
    private InstallerStatus       installerStatus;
    /**
     * Installer state per catalogue item name; bindItem looks up the current item's entry, and a
     * missing map or a missing entry both mean nothing is in progress.
     */
    private Map<String, InstallerStatus> installerStatuses;
    /**
     * Switches tracking names to their carousel variants; set it before bindItem, because the card
     * tap and the button action names are read during binding.
     */
    private boolean               carouselMode;

    /**
     * Settings timestamp that the static labels were translated for; loadLabels compares it with
     * the current one to decide whether to translate again.
     */
    private static long cachedRevision;
    /**
     * These labels are shared by all holders and filled by loadLabels, so a constructor does not
     * translate them again while the timestamp stays the same.
     */
    private static String launchLabel;
    private static String installLabel;
    private static String updateLabel;
    private static String stopLabel;
    private static String tryAgainLabel;
    private static String downloadErrorLabel;
    private static String downloadingLabel;
    private static String installErrorLabel;
    private static String updateErrorLabel;
    private static String waitingLabel;
    private static String installingLabel;
    private static String updatingLabel;
    /**
     * One spinner shared as the indeterminate drawable of every holder's progress bar, created
     * with the context of the first holder that needs it.
     */
    private static SpinnerDrawable indeterminateDrawable;

    /**
     * Only stores the item view: context, imageLoader and every child view field stay null.
     */
    public DashboardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks up every card view from itemView, makes this holder the click listener of the card and
     * both buttons, and fetches the application's image loader, which requires the application
     * context to be a BaseApplication.
     */
    public DashboardViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        cardContainer = itemView.findViewById(R.id.rl_card_container);
        innerContainer = itemView.findViewById(R.id.rl_dashboard_inner_container);
        cardView = itemView.findViewById(R.id.cv_card_view);
        badgeView = (TextView) itemView.findViewById(R.id.tv_badge);
        iconView = (ImageView) itemView.findViewById(R.id.iv_dashboard_icon);
        titleView = (TextView) itemView.findViewById(R.id.tv_dashboard_title);
        if (titleView != null) {
            // Titles wrap to at most two lines and end in an ellipsis when they are longer.
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (cardContainer != null) {
            cardContainer.setOnClickListener(this);
        }
        // buttons and app panel
        appLayout = itemView.findViewById(R.id.rl_app_layout);
        progressContainer = itemView.findViewById(R.id.rl_application_progress_container);
        // Runs after context is assigned, because translating the labels reads settings and
        // strings through it.
        loadLabels();
        actionButton = (ButtonEvent) itemView.findViewById(R.id.bt_app_action);
        if (actionButton != null) {
            // Each button is capped at half the screen width, e.g. a screen 1080 wide gives a
            // maximum of 540.
            actionButton.setMaxWidth(ImageUtils.getScreenSize().x / 2);
            actionButton.setOnClickListener(this);
        }
        stopButton = (ButtonEvent) itemView.findViewById(R.id.bt_app_stop);
        if (stopButton != null) {
            stopButton.setMaxWidth(ImageUtils.getScreenSize().x / 2);
            stopButton.setOnClickListener(this);
            // The stop button starts hidden; it is shown only while an install is queued or
            // downloading.
            stopButton.setVisibility(View.GONE);
        }
        progressLayout = itemView.findViewById(R.id.rl_app_progress);
        Helper.setViewVisible(progressLayout, false);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_app_progress);
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(loadIndeterminateDrawable(context));
        }
        progressText = (TextView) itemView.findViewById(R.id.tv_app_progress);
        installedStatusView = itemView.findViewById(R.id.iv_app_installed_status);

        // warning panel
        warningContainer = itemView.findViewById(R.id.ll_warning_container);
        if (warningContainer != null) {
            warningContainer.setVisibility(View.GONE);
            warningText = (TextView) itemView.findViewById(R.id.tv_warning_msg);
            // The warning icon is tinted catalogue red with SRC_IN, which keeps the icon's shape
            // and replaces its colours; the cast requires this view to be an ImageView.
            View warningImageView = itemView.findViewById(R.id.iv_warning_image);
            ((ImageView) warningImageView).setColorFilter(this.context.getResources().getColor(R.color.catalogue_red),
                    PorterDuff.Mode.SRC_IN);
        }

        imageLoader = ((BaseApplication) context.getApplicationContext()).getImageLoader();
    }

    /**
     * Creates the shared spinner on first use and returns that same instance afterwards, ignoring
     * the contexts of later callers.
     */
    private Drawable loadIndeterminateDrawable(Context context) {
        if (indeterminateDrawable == null) {
            indeterminateDrawable = new SpinnerDrawable(context);
        }
        return indeterminateDrawable;
    }

    /**
     * Shared handler for the card container and both buttons: a clicked view that is an Android
     * Button goes to onItemButtonClicked together with this holder, and any other view goes to
     * onItemClicked; with no listener set, clicks are dropped.
     */
    @Override public void onClick(View v) {
        CatalogueItem item = getItem();
        if (listener != null) {
            if (v instanceof Button) {
                listener.onItemButtonClicked(item, v, DashboardViewHolder.this);
            } else {
                listener.onItemClicked(item);
            }
        }
    }

    /**
     * Call before bindItem so the installer state can be restored; the map reference is stored, so
     * later changes to the map show on the next bind.
     */
    public void setInstallerStatuses(Map<String, InstallerStatus> installerStatuses) {
        this.installerStatuses = installerStatuses;
    }

    /**
     * A null item does not clear the previous one, and a null item or null dashboard object ends
     * binding after logging, which leaves the views as the last bind left them.
     */
    public void bindItem(int position, CatalogueItem catalogueItem) {
        if (catalogueItem != null) {
            this.catalogueItem = catalogueItem;
        }
        Dashboard d = catalogueItem == null ? null : catalogueItem.getDashboardObject();
        if (catalogueItem == null || d == null) {
            log("Cannot setup view holder for a null item or dashboard at pos " + position);
            return;
        }

        // Reads carouselMode and the stored item, so the tracking data matches this bind.
        notifyCardTapped();
        updateNewBadge(catalogueItem.getName(), catalogueItem);

        // set the icon
        Link link = d.getLinks() == null ? null : d.getLinks().getIcon();
        // The icon link comes from the dashboard links; when there is no links object, the loader
        // gets a null link.
        imageLoader.displayLink(iconView, link);
        Helper.setTextOrHide(titleView, d.getDisplayName());
        // The app panel and the installed tick are reset on every bind, because holders are
        // recycled and may still show a previous item's state.
        Helper.setViewVisible(appLayout, catalogueItem instanceof ApplicationCatalogueItem);
        Helper.setViewVisible(installedStatusView, false);

        if (appLayout != null && (catalogueItem instanceof ApplicationCatalogueItem)) {
            ApplicationCatalogueItem appItem = (ApplicationCatalogueItem) catalogueItem;
            // Keyed by item name; e.g. a map holding DOWNLOADING under this item's name restores
            // the downloading view further down.
            installerStatus = (installerStatuses == null) ? null : installerStatuses.get(catalogueItem.getName());
            AutoUpdateManager appUtils = AutoUpdateManager.getInstance();

            // Track the actions
            actionButton.trackEvent(appItem.getName(), appItem.getDisplayName(), appItem.getPackageName());
            stopButton.trackEvent(appItem.getName(), appItem.getDisplayName(), appItem.getPackageName());

            // set the button text and click action
            if (appUtils.canItemUpdate(appItem)) {
                actionButton.setTrackedText(updateLabel, getUpdateAction());
                Helper.setViewVisible(appLayout, true);
            } else if (appUtils.getLaunchPackageName(appItem)) {
                actionButton.setTrackedText(launchLabel, getOpenAction());
                // An installed, launchable app also shows the installed tick.
                Helper.setViewVisible(installedStatusView, true);
            } else if (appUtils.isItemInstallable(appItem)) {
                actionButton.setTrackedText(installLabel, getInstallAction());
                Helper.setViewVisible(appLayout, true);
            } else {
                Helper.hideViews(new View[]{appLayout});
            }
            stopButton.setTrackedText(stopLabel, getStopAction());

            // State rebuilt for the restored views: it is not silent, so a restored download
            // reaches showDownloading, and it is marked as an update when one is available, so the
            // installing label reads as updating.
            InstallationInfo info = new InstallationInfo();
            info.isSilent = false;
            info.isUpdate = appUtils.canItemUpdate(appItem);
            InstallationStatus status = null;
            // Translates the installer state into the status that showInstallStatus expects; for
            // NONE and for no entry, status stays null.
            if (installerStatus == InstallerStatus.DOWNLOADING) {
                status = InstallationStatus.DOWNLOAD_STARTED;
            } else if (installerStatus == InstallerStatus.INSTALLING) {
                status = InstallationStatus.INSTALL_STARTED;
            }

            // The action button is shown only when the app can be launched, installed or updated.
            boolean hasAction = appUtils.getLaunchPackageName(appItem) || appUtils.isItemInstallable(appItem)
                    || appUtils.canItemUpdate(appItem);
            // No entry: an idle card with just the action button.
            if (installerStatus == null) {
                actionButton.setVisibility(hasAction ? View.VISIBLE : View.GONE);
                stopButton.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
            } else if (installerStatus == InstallerStatus.NONE) {
                // show stop button
                actionButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.VISIBLE);
                // Queued but not started: with NONE, showInstallStatus shows the waiting label,
                // the spinner and the stop button unless the item is already installed.
                showInstallStatus(null, InstallationStatus.NONE);
            } else if (installerStatus == InstallerStatus.DOWNLOADING) {
                // show stop button
                actionButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                // The label is set here because showInstallStatus leaves the progress views
                // untouched when all of them are already visible.
                progressText.setText(downloadingLabel);
                progressContainer.setVisibility(View.VISIBLE);
                showInstallStatus(info, status);
            } else if (installerStatus == InstallerStatus.INSTALLING) {
                // don't show stop button
                actionButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                // Shows the indeterminate spinner with the installing or updating label;
                // showProgress then makes the stop button INVISIBLE, so it keeps its space without
                // being seen.
                showInstallStatus(info, status);
            }
        }
    }

    /**
     * Uses the item's own isNew when an item is given; otherwise it looks the name up in the
     * catalogue item table, which requires the application to be a HugoApplication. Both paths
     * take the remote day thresholds for apps and for dashboards.
     */
    public void updateNewBadge(String name, CatalogueItem item) {
        if (badgeView != null) {
            int appDays = RemoteSettings2.getRemoteInt(context, "setting.newappdays");
            int serviceDays = RemoteSettings2.getRemoteInt(context, "setting.newdashboarddays");
            boolean isNew = item != null ? item.isNew(appDays, serviceDays) : ((HugoApplication) context.getApplicationContext())
                    .getDatabaseController().getCatalogItemTableController().isNewItem(name, appDays, serviceDays);
            if (isNew) {
                // show the badge
                Translator.setTranslatedText(badgeView, "so.badge.new");
                // Fades in only from a hidden state, so a badge that is already visible is not
                // animated again on rebind.
                if (badgeView.getVisibility() != View.VISIBLE) {
                    AnimationUtil.fadeIn(badgeView, 200);
                }
            } else {
                AnimationUtil.fadeOut(badgeView, 200);
            }
        }
    }

    /**
     * Loads the image at the image loader's screen-width default size, with null as the second
     * argument.
     */
    protected void loadIcon(ImageView imageView, Link link) {
        imageLoader.displayLinkScreenWidthDefault(imageView, null, link);
    }

    /**
     * Passes the requested width on to the image loader, with null as the second argument.
     */
    protected void loadIconSized(ImageView imageView, Link link, int width) {
        imageLoader.displayLinkWithProgress(imageView, null, link, width);
    }

    /**
     * Requests the width that the view's layout params declare.
     */
    protected void loadIconForWidth(ImageView imageView, Link link) {
        loadIconSized(imageView, link, imageView.getLayoutParams().width);
    }

    protected DashboardItemListener getListener() {
        return listener;
    }

    public void setListener(DashboardItemListener listener) {
        this.listener = listener;
    }

    public CatalogueItem getItem() {
        return catalogueItem;
    }

    /**
     * Switches the bar to determinate percent progress and shows downloaded bytes over total
     * bytes; e.g. fileSize 2,000,000 and progress 25 show formatBytes(500000) /
     * formatBytes(2000000). It expects progress from 0 to 100 and a stored item, whose name the
     * log line reads.
     */
    public void updateInstallProgress(InstallationInfo info, int progress, long timestamp) {
        // Show the progress bar
        log("install progress: " + progress + " for " + info.packageName + " name=" + catalogueItem.getName());
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            progressText.setText(Helper.formatBytes(info.fileSize * progress / 100) + " / "
                    + Helper.formatBytes(info.fileSize));
        }
    }

    /**
     * Returns the card to idle: it hides the stop and progress views and relabels the action
     * button with the same update, launch, install priority that bindItem uses; when none applies,
     * the button is hidden and keeps its old text.
     */
    public void bindAppActions(ApplicationCatalogueItem appItem) {
        AutoUpdateManager appUtils = AutoUpdateManager.getInstance();
        boolean show = appUtils.getLaunchPackageName(appItem) || appUtils.isItemInstallable(appItem) || appUtils.canItemUpdate(appItem);
        stopButton.setVisibility(View.GONE);
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        actionButton.setVisibility(show ? View.VISIBLE : View.GONE);

        if (appUtils.canItemUpdate(appItem)) {
            actionButton.setTrackedText(updateLabel, getUpdateAction());
        } else if (appUtils.getLaunchPackageName(appItem)) {
            actionButton.setTrackedText(launchLabel, getOpenAction());
        } else if (appUtils.isItemInstallable(appItem)) {
            actionButton.setTrackedText(installLabel, getInstallAction());
        }

        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the action with a try-again button and hides the stop and progress views; when the
     * layout has a warning panel, it shows a message picked from the reason.
     */
    public void showInstallError(InstallationInfo info, InstallationError reason) {
        log("install error: " + reason + " for " + info.id);
        if (actionButton != null) {
            AutoUpdateManager appUtils = AutoUpdateManager.getInstance();
            ApplicationCatalogueItem appItem = catalogueItem instanceof ApplicationCatalogueItem ? (ApplicationCatalogueItem) catalogueItem
                    : null;
            boolean show = appUtils.getLaunchPackageName(appItem) || appUtils.isItemInstallable(appItem)
                    || appUtils.canItemUpdate(appItem);
            actionButton.setVisibility(show ? View.VISIBLE : View.GONE);
            actionButton.setTrackedText(tryAgainLabel, getTryAgainAction());

            stopButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            if (warningContainer != null) {
                progressContainer.setVisibility(View.VISIBLE);
                warningContainer.setVisibility(View.VISIBLE);

                String errStr;
                switch (reason) {
                    case DOWNLOAD_ERROR:
                        errStr = downloadErrorLabel;
                        break;
                    case BATTERY_ERROR:
                    case MEMORY_ERROR:
                        // Check the progress in the download
                        boolean downloadIncomplete = info.downloadProgress < 100;
                        if (downloadIncomplete) {
                            errStr = downloadErrorLabel;
                            break;
                        }
                    // Install-type failures show the update error label when info marks an update,
                    // and the install error label otherwise.
                    case INSTALL_ERROR:
                    case INVALID_APPLICATION:
                    case UNINSTALL_ERROR:
                    case GENERAL_ERROR:
                        errStr = installErrorLabel;
                        if (info.isUpdate) {
                            errStr = updateErrorLabel;
                        }
                        break;
                    default:
                        // No error label was produced, so we do not display the warning label.
                        return;
                }
                warningText.setText(errStr);
            }
        }
    }

    /**
     * Moves the card to the view for an installer status, but only for layouts with an app panel;
     * the warning panel is cleared first, so a new status replaces an earlier error. A silent
     * download start and unlisted statuses change nothing else.
     */
    public void showInstallStatus(InstallationInfo info, InstallationStatus status) {
        if (appLayout != null) {
            AutoUpdateManager appUtils = AutoUpdateManager.getInstance();
            ApplicationCatalogueItem appItem = catalogueItem instanceof ApplicationCatalogueItem ? (ApplicationCatalogueItem) catalogueItem
                    : null;
            boolean show = appUtils.getLaunchPackageName(appItem) || appUtils.isItemInstallable(appItem)
                    || appUtils.canItemUpdate(appItem);
            // Assumes that any layout with appLayout also has the warning panel.
            if (warningContainer.getVisibility() == View.VISIBLE) {
                warningContainer.setVisibility(View.GONE);
            }
            if (status == InstallationStatus.DOWNLOAD_STARTED && info != null && !info.isSilent) {
                showDownloading();
            } else if (status == InstallationStatus.INSTALL_STARTED && info != null) {
                String label = info.isUpdate ? updatingLabel : installingLabel;
                showProgress(label, false);
            } else if (status == InstallationStatus.INSTALL_FINISHED) {
                // Finished: the button becomes launch, the installed tick appears and all progress
                // views are hidden.
                actionButton.setVisibility(show ? View.VISIBLE : View.GONE);
                actionButton.setTrackedText(launchLabel, getOpenAction());
                Helper.setViewVisible(installedStatusView, true);

                stopButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
            } else if (status == InstallationStatus.CANCELLED) {
                // Cancelled: resets the bar and restores the install or update action; info must
                // not be null here, because its isUpdate flag picks the label.
                progressBar.setIndeterminate(false);
                progressBar.setProgress(-1);
                progressContainer.setVisibility(View.GONE);

                actionButton.setTrackedText(info.isUpdate ? updateLabel : installLabel, info.isUpdate ? getUpdateAction()
                        : getInstallAction());
                actionButton.setVisibility(show ? View.VISIBLE : View.GONE);
                stopButton.setVisibility(View.GONE);
            } else if (status == InstallationStatus.NONE) {
                // Not installed yet: show the waiting label with the stop button
                ApplicationCatalogueItem currentItem = (ApplicationCatalogueItem) getItem();
                if (currentItem != null && currentItem.getAppStatus() != AppInstallStatus.APP_INSTALLED) {
                    showProgress(waitingLabel, true);
                }
            }
        }
    }

    /**
     * Shows indeterminate progress with a message; with showStop false, the stop button becomes
     * INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    private void showProgress(String msg, boolean showStop) {
        actionButton.setVisibility(View.GONE);
        stopButton.setVisibility(showStop ? View.VISIBLE : View.INVISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        progressText.setText(msg);
    }

    private void showDownloading() {
        if (actionButton.getVisibility() != View.GONE) {
            actionButton.setVisibility(View.GONE);
        }
        // View.VISIBLE is 0, INVISIBLE is 4 and GONE is 8, so the sum is 0 only when all five
        // views are visible; in that case the download view is already up and is left alone, so a
        // repeated start does not reset the bar. E.g. a GONE stop button gives 8, and everything
        // is then shown and reset.
        int visibility = stopButton.getVisibility() + progressContainer.getVisibility() + progressLayout.getVisibility()
                + progressBar.getVisibility() + progressText.getVisibility();
        if (visibility != 0) {
            stopButton.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(-1);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(downloadingLabel);
        }
    }

    public void setCarouselMode(boolean carousel) {
        carouselMode = carousel;
    }

    public void log(String msg) {
        // Prefixes every message with the holder tag before passing it to AppLog.
        AppLog.log("DasboardVH " + msg);
    }

    /**
     * Translates all labels once per settings timestamp; the launchLabel null check forces the
     * first load even when the timestamp equals cachedRevision's initial 0.
     */
    private void loadLabels() {
        long revision = AppSettings.getLastSuccessfulTimestamp(context);
        if (cachedRevision == revision && launchLabel != null) {
            return;
        }
        cachedRevision = revision;
        launchLabel = Translator.translate(context, "so.dashboard.button.launch");
        installLabel = Translator.translate(context, "so.dashboard.button.install");
        updateLabel = Translator.translate(context, "so.dashboard.button.update");
        stopLabel = Translator.translate(context, "so.dashboard.button.stop");
        tryAgainLabel = Translator.translate(context, "so.button.tryagain");
        downloadErrorLabel = Translator.translate(context, "so.label.error.downloading");
        downloadingLabel = Translator.translate(context, "so.catalogitem.label.downloading");
        installErrorLabel = Translator.translate(context, "so.label.error.installing");
        updateErrorLabel = Translator.translate(context, "so.label.error.updating");
        waitingLabel = Translator.translate(context, "so.catalogitem.label.waiting");
        installingLabel = Translator.translate(context, "so.catalogitem.label.installing");
        updatingLabel = Translator.translate(context, "so.catalogitem.label.updating");
    }

    /**
     * Sends the card's tracking data to a CardViewCompat container: item name, primary href, and
     * the package name for apps or null otherwise. Other containers get nothing, and in carousel
     * mode the tracking name is switched to the carousel one first.
     */
    private void notifyCardTapped() {
        if (cardContainer instanceof CardViewCompat) {
            if (carouselMode) {
                ((CardViewCompat) cardContainer).setTrackingName("dashboard_carousel_tap");
            }
            String packageId = catalogueItem instanceof ApplicationCatalogueItem ? ((ApplicationCatalogueItem) catalogueItem).getPackageName() : null;
            ((CardViewCompat) cardContainer).trackEvent(catalogueItem.getName(), getPrimaryHref(), packageId);
        }
    }

    /**
     * For service items whose dashboard has links, picks the tracked href in the order app store,
     * call, SMS, web; any other item, or a service without those links, falls back to the display
     * name.
     */
    private String getPrimaryHref() {
        String href;
        if (catalogueItem instanceof ServiceCatalogueItem && catalogueItem.getDashboard() != null
                && catalogueItem.getDashboardObject().getLinks() != null) {
            DashboardLinks links = catalogueItem.getDashboardObject().getLinks();
            if (links.getAppStore() != null) {
                href = links.getAppStore().getHref();
            } else if (links.getCall() != null) {
                href = links.getCall().getHref();
            } else if (links.getSms() != null) {
                href = links.getSms().getHref();
            } else if (links.getWeb() != null) {
                href = links.getWeb().getHref();
            } else {
                href = catalogueItem.getDisplayName();
            }
        } else {
            href = catalogueItem.getDisplayName();
        }
        return href;
    }

    /**
     * Tracking action names for the action and stop buttons; each has a carousel variant, chosen
     * from carouselMode at the time of the call.
     */
    private String getInstallAction() {
        return carouselMode ? "dashboard_carousel_button_install" : "dashboard_button_install";
    }

    private String getUpdateAction() {
        return carouselMode ? "dashboard_carousel_button_update" : "dashboard_button_update";
    }

    private String getOpenAction() {
        return carouselMode ? "dashboard_carousel_button_open" : "dashboard_button_open";
    }

    private String getStopAction() {
        return carouselMode ? "dashboard_carousel_button_stop" : "dashboard_button_stop";
    }

    private String getTryAgainAction() {
        return carouselMode ? "dashboard_carousel_button_try_again" : "dashboard_button_try_again";
    }
}
