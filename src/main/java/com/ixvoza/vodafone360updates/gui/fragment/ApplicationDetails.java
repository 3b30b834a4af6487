/*
 * Shows the detail screen for one application catalogue item and drives its single action button
 * (uninstall, update, launch, install or try again), its progress row, stop button and warning
 * box. newInstance puts the item's name, display name, package name and push-confirmation data
 * into the arguments. onCreate loads the item from the client registry, onCreateView builds the
 * views and picks the first button state, and onResume reloads the item, picks the state again and
 * restores any progress still queued or running. Installer callbacks filter events for this item,
 * keep the shared statuses map (keyed by item name) current and post UI work through runOnUiThread
 * to helper runnables. Those runnables call back into updateForStatus, updateDownloadProgress and
 * showInstallError. The listeners added in onResume are removed in onPause.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.AppInstallStatus;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.gui.adapter2.ScreenshotAdapter;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageLoader;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageUtils;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.templates.Translator;
import com.ixvoza.vodafone360updates.utils.views.ButtonEvent;
import com.ixvoza.vodafone360updates.utils.views.ImageViewEvent;
import com.ixvoza.vodafone360updates.utils.views.SpinnerDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as click listener for both the action and stop buttons, told apart by view id in onClick,
 * and as InstallerListener so install status, progress and error events reach this screen.
 */
public class ApplicationDetails extends AbstractFragment implements View.OnClickListener, InstallerListener {

    /**
     * Null when the registry entry under the argument name is missing or is not an
     * ApplicationCatalogueItem; reassigned on every onResume, so callbacks always see the latest
     * loaded object.
     */
    ApplicationCatalogueItem item;
    /**
     * Read from the arguments in onCreate; isUninstall and commandId are only read in onResume and
     * only when this is true, so before the first resume isUninstall is false.
     */
    private boolean userConfirmed;
    private boolean isUninstall;
    private String commandId;

    private View warningContainer;
    private TextView warningMessage;

    private ButtonEvent actionButton;
    private ImageViewEvent stopButton;

    private View progressContainer;
    private View installedStatusIcon;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView progressPercentage;

    private ImageLoader imageLoader;
    private SubCategory subCategory;
    private ImageView headerImage;
    /**
     * Static, so every instance shares one spinner, built from the context passed on the first
     * call to getProgressDrawable.
     */
    private static SpinnerDrawable spinnerDrawable;

    /**
     * All labels are translated once in onCreateView and reused by every later state change.
     */
    private String launchLabel;
    private String installLabel;
    private String updateLabel;
    private String uninstallLabel;
    private String tryAgainLabel;
    private String waitingLabel;
    private String downloadingLabel;
    private String installingLabel;
    private String updatingLabel;
    private String uninstallingLabel;
    private String downloadErrorLabel;
    private String installErrorLabel;
    private String updateErrorLabel;

    /**
     * Holds only the item's name, not its package name, because install statuses are keyed by item
     * name; trackScreen passes it to AutoUpdateManager.
     */
    private List<String> packageNames;
    /**
     * An entry for the item's name means the item is queued or being processed; onStatusUpdate and
     * onApplicationDownloadProgress write entries, and finish or error events remove them.
     * trackScreen replaces the whole map with a fresh one from AutoUpdateManager.
     */
    Map<String, InstallerListener.InstallerStatus> statuses;
    private Context context;

    private HugoApplication app;

    /**
     * The three push keys are written only for user-confirmed items, so readers fall back to false
     * or null for ordinary items.
     */
    public static ApplicationDetails newInstance(ApplicationCatalogueItem applicationCatalogueItem) {
        ApplicationDetails applicationDetails = new ApplicationDetails();
        Bundle args = new Bundle();
        args.putString("extra_catalog_item_name", applicationCatalogueItem.getName());
        args.putString("extra_catalog_item_display_name", applicationCatalogueItem.getDisplayName());
        args.putString("extra_application_package_name", applicationCatalogueItem.getPackageName());
        if (applicationCatalogueItem.isUserConfirmed()) {
            args.putBoolean("extra_push_user_confirmed", true);
            args.putString("extra_push_command_id", applicationCatalogueItem.getCommandId());
            args.putBoolean("extra_is_push_uninstall", applicationCatalogueItem.isUninstall());

        }
        applicationDetails.setArguments(args);
        return applicationDetails;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application context to be a HugoApplication.
        app = (HugoApplication) getContext().getApplicationContext();

        String itemName = getArguments().getString("extra_catalog_item_name");
        CatalogueItem catalogueItem = app.getClientRegistry().loadStaticItem(itemName);
        // instanceof is false for a null lookup result as well as for other item kinds, so both
        // cases leave item null.
        item = catalogueItem instanceof ApplicationCatalogueItem ? (ApplicationCatalogueItem) catalogueItem : null;
        subCategory = item != null
                ? app.getDatabaseController().getSubCategoryTableController().findByName(item.getSubCategoryName())
                : null;
        imageLoader = ((BaseApplication) getContext().getApplicationContext()).getSecondaryImageLoader();
        userConfirmed = getArguments().getBoolean("extra_push_user_confirmed", false);
        if (item != null) {
            // Viewing is recorded once per creation, not on each resume.
            app.getClientRegistry().markItemViewed((CatalogueItem) item);
        } else {
            // With no item the screen leaves the back stack; onCreateView still runs, checks item,
            // and returns the bare inflated layout.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.application_details_screen, container, false);

        if (item != null) {
            // Labels, the spinner and the screenshot placeholder all use this context.
            context = getAppContext();

            headerImage = (ImageView) view.findViewById(R.id.header_image);
            final ImageView back = (ImageView) view.findViewById(R.id.iv_toolbar_back_arrow);
            final RelativeLayout container2 = (RelativeLayout) view
                    .findViewById(R.id.rl_application_details_container);
            final AppBarLayout appbar = (AppBarLayout) view.findViewById(R.id.appbar_layout);

            installedStatusIcon = view.findViewById(R.id.iv_app_installed_status);
            // Hidden by default; only the launch branch of the state choice shows it.
            Helper.setViewVisible(installedStatusIcon, false);

            back.setOnClickListener(new ApplicationDetailsBackListener(this));
            actionButton = (ButtonEvent) view.findViewById(R.id.bt_app_action);
            if (actionButton != null) {
                actionButton.trackEvent(item.getName(), item.getDisplayName(), item.getPackageName());
                actionButton.setOnClickListener(this);
                // Caps the label at half the screen width, for example 540 px on a 1080 px wide
                // screen.
                actionButton.setMaxWidth(ImageUtils.getScreenSize().x / 2);
            }
            stopButton = (ImageViewEvent) view.findViewById(R.id.iv_app_stop);
            if (stopButton != null) {
                stopButton.trackEvent(item.getName(), item.getDisplayName(), item.getPackageName());
                stopButton.setOnClickListener(this);
                stopButton.setVisibility(View.GONE);
            }

            progressContainer = view.findViewById(R.id.ll_app_progress);
            if (progressContainer != null) {
                progressContainer.setVisibility(View.GONE);
            }

            progressBar = (ProgressBar) view.findViewById(R.id.pb_app_progress);
            if (progressBar != null) {

                // Uses the shared static spinner rather than the default indeterminate drawable.
                progressBar.setIndeterminateDrawable(getProgressDrawable(context));
            }

            progressText = (TextView) view.findViewById(R.id.tv_app_progress);
            progressPercentage = (TextView) view.findViewById(R.id.tv_app_progress_percentage);

            warningContainer = view.findViewById(R.id.ll_warning_container);

            if (warningContainer != null) {
                warningContainer.setVisibility(View.GONE);
                warningMessage = (TextView) view.findViewById(R.id.tv_warning_msg);
            }

            launchLabel = Translator.translate(context, "so.dashboard.button.launch");
            installLabel = Translator.translate(context, "so.dashboard.button.install");
            updateLabel = Translator.translate(context, "so.dashboard.button.update");
            uninstallLabel = Translator.translate(context, "so.dashboard.button.uninstall");
            tryAgainLabel = Translator.translate(context, "so.button.tryagain");
            downloadErrorLabel = Translator.translate(context, "so.label.error.downloading");
            installErrorLabel = Translator.translate(context, "so.label.error.installing");
            updateErrorLabel = Translator.translate(context, "so.label.error.updating");
            waitingLabel = Translator.translate(context, "so.catalogitem.label.waiting");
            installingLabel = Translator.translate(context, "so.catalogitem.label.installing");
            updatingLabel = Translator.translate(context, "so.catalogitem.label.updating");
            downloadingLabel = Translator.translate(context, "so.catalogitem.label.downloading");
            uninstallingLabel = Translator.translate(context, "so.catalogitem.label.uninstalling");

            AutoUpdateManager autoUpdateManager = AutoUpdateManager.getInstance();

            packageNames = new ArrayList<>();
            packageNames.add(item.getName());
            // First fill of the shared map; onClick and triggerInstall replace it through
            // trackScreen.
            statuses = autoUpdateManager.getInstallStatuses(getActivity().getApplicationContext(), packageNames);

            // Order matters: a pending push uninstall wins over everything, an available update
            // wins over Launch, and Launch wins over Install. Items with no APK hide the button,
            // and all other items show the waiting progress.
            actionButton.setVisibility(View.VISIBLE);
            if (userConfirmed && isUninstall && item.isInstalled()) {
                actionButton.setTrackedText(uninstallLabel, "app_detail_page_button_open");
            } else if (autoUpdateManager.canItemUpdate(item)) {
                actionButton.setTrackedText(updateLabel, "app_detail_page_button_update");
            } else if (autoUpdateManager.getLaunchPackageName(item)) {
                actionButton.setTrackedText(launchLabel, "app_detail_page_button_open");
                Helper.setViewVisible(installedStatusIcon, true);
            } else if (autoUpdateManager.isItemInstallable(item)) {
                actionButton.setTrackedText(installLabel, "app_detail_page_button_install");
            } else if (!item.hasApk()) {
                actionButton.setVisibility(View.GONE);
            } else {
                // updateForStatus accepts a null info for NONE and shows the waiting label with an
                // indeterminate bar.
                updateForStatus(null, InstallerListener.InstallationStatus.NONE);
            }

            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view
                    .findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams collapsingtoolbarLayoutParmas1 = (AppBarLayout.LayoutParams) collapsingToolbarLayout
                    .getLayoutParams();

            // From KitKat up the status bar is translucent, so the collapsed toolbar keeps at
            // least the status bar height and its content stays below the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window activityWindow = getActivity().getWindow();
                activityWindow
                        .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                collapsingToolbarLayout.setMinimumHeight(Helper.getStatusBarHeight(getAppContext()));
            }

            // Above KitKat the window's no-limits and fullscreen flags are cleared. At KitKat and
            // below the toolbar instead scrolls away until collapsed and gets a content scrim in
            // the subcategory colour.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                collapsingtoolbarLayoutParmas1.setScrollFlags(
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                collapsingToolbarLayout.setLayoutParams(collapsingtoolbarLayoutParmas1);
                collapsingToolbarLayout.setContentScrimColor(subCategory == null ? getDefaultToolbarColor() : subCategory.getStyle().getBackgroundColor());
            }

            // On KitKat only, the toolbar wrapper gets a top margin equal to the status bar height
            // so it is not drawn under the translucent bar.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.toolbar_wrapper);
                if (frameLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams()).setMargins(0,
                            Helper.getStatusBarHeight(getAppContext()), 0, 0);
                    frameLayout.requestLayout();
                }
            }

            // Uses the subcategory's background colour when the subcategory was found in onCreate,
            // otherwise the default toolbar colour.
            collapsingToolbarLayout.setStatusBarScrimColor(subCategory == null ? getDefaultToolbarColor() : subCategory.getStyle().getBackgroundColor());
            setupAppBarBehavior(view);

            // An empty state array matches every state, so this single animator always applies;
            // its target is container2's elevation, set to 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StateListAnimator sla = new StateListAnimator();
                sla.addState(new int[] {}, ObjectAnimator.ofFloat(container2, "elevation", 0f));
                appbar.setStateListAnimator(sla);
            }

            TextView readMore = (TextView) view.findViewById(R.id.read_more);
            if (readMore != null) {
                readMore.setOnClickListener(new ReadMoreClickListener(this));
            }

            // With no banner link the header image is removed from the layout entirely.
            if (item.getLinks() != null && item.getLinks().getBanner() != null) {
                imageLoader.displayLinkFullWidth(headerImage, null, item.getLinks().getBanner());
            } else {
                headerImage.setVisibility(View.GONE);
            }

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            if (item.getLinks() != null) {
                // The icon loads only when links exist; failures go to ImageLoadErrorListener,
                // which receives this fragment.
                imageLoader.displayLinkWithErrorCallback(icon, null, item.getLinks().getIcon(), 140,
                        new ImageLoadErrorListener(this));
            }

            ((TextView) view.findViewById(R.id.tv_main_title)).setText(item.getDisplayName());
            ((TextView) view.findViewById(R.id.tv_sub_title)).setText(item.getSubtitle());
            ((TextView) view.findViewById(R.id.small_description)).setText(item.getShortDescription());

            // setupDescription may replace the short description text set just above with the full
            // description.
            setupDescription(view);
            setupScreenshots(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both registrations are paired with removals in onPause, so events only reach a resumed
        // screen.
        AutoUpdateManager autoUpdateManager = AutoUpdateManager.getInstance();
        autoUpdateManager.addListener(this);
        getMainActivity().addInstallerListener((InstallerListener) this);

        // The item is fetched again on every resume, so changes made in the registry while the
        // screen was paused are picked up. An entry that is not an application item leaves item
        // null.
        CatalogueItem catalogueItem = ((HugoApplication) getAppContext()).getClientRegistry().loadStaticItem(
                getArguments().getString("extra_catalog_item_name"));
        item = catalogueItem instanceof ApplicationCatalogueItem ? (ApplicationCatalogueItem) catalogueItem : null;

        if (item != null) {

            if (userConfirmed) {
                commandId = getArguments().getString("extra_push_command_id");
                isUninstall = getArguments().getBoolean("extra_is_push_uninstall", false);
                item.setUserConfirmed(userConfirmed);
                item.setCommandId(commandId);
                item.setUninstall(isUninstall);
            }

            // Every transient view is reset before the state is chosen again, so progress,
            // warnings or a stop button left over from before the pause do not remain.
            stopButton.setVisibility(View.GONE);

            warningContainer.setVisibility(View.GONE);

            actionButton.setVisibility(View.VISIBLE);

            progressContainer.setVisibility(View.GONE);

            Helper.setViewVisible(installedStatusIcon, false);

            // Same priority as in onCreateView, but here isUninstall has been read, so the
            // uninstall branch can be taken.
            if (userConfirmed && isUninstall && item.isInstalled()) {
                actionButton.setTrackedText(uninstallLabel, "app_detail_page_button_open");
            } else if (autoUpdateManager.canItemUpdate(item)) {
                actionButton.setTrackedText(updateLabel, "app_detail_page_button_update");
            } else if (autoUpdateManager.getLaunchPackageName(item)) {
                actionButton.setTrackedText(launchLabel, "app_detail_page_button_open");
                Helper.setViewVisible(installedStatusIcon, true);
            } else if (autoUpdateManager.isItemInstallable(item)) {
                actionButton.setTrackedText(installLabel, "app_detail_page_button_install");
            } else if (!item.hasApk()) {
                actionButton.setVisibility(View.GONE);
            } else {
                updateForStatus(null, InstallerListener.InstallationStatus.NONE);
            }

            // These locals shadow the fields; the statuses field itself is left unchanged here.
            List<String> packageNames = new ArrayList<>(1);
            packageNames.add(item.getName());
            Map<String, InstallerListener.InstallerStatus> statuses = AutoUpdateManager.getInstance()
                    .getInstallStatuses(getAppContext(), packageNames);
            // Restore the progress UI if this item is still queued or being processed
            for (Map.Entry<String, InstallerListener.InstallerStatus> status : statuses.entrySet()) {
                // An entry for this item means work is pending. NONE means queued: indeterminate
                // bar, waiting text and a stop button. INSTALLING picks its label from
                // isItemInstallable. Any other value, such as DOWNLOADING, shows the downloading
                // text with a stop button.
                if (status.getKey().equals(item.getName())) {

                    setActionButton(View.GONE, null, null);
                    progressContainer.setVisibility(View.VISIBLE);

                    InstallerListener.InstallerStatus value = status.getValue();
                    if (value == InstallerListener.InstallerStatus.NONE) {
                        progressBar.setIndeterminate(true);
                        // Clears any percentage left from an earlier determinate download.
                        progressBar.setProgress(-1);
                        progressText.setText(waitingLabel);
                        stopButton.setVisibility(View.VISIBLE);
                    } else if (value == InstallerListener.InstallerStatus.INSTALLING) {
                        stopButton.setVisibility(View.GONE);
                        if (autoUpdateManager.isItemInstallable(item)) {
                            setProgressMessage(View.VISIBLE, installingLabel);
                        } else {
                            setProgressMessage(View.VISIBLE, updatingLabel);
                        }
                    } else if (value == InstallerListener.InstallerStatus.UNINSTALLING) {
                        stopButton.setVisibility(View.GONE);
                        setProgressMessage(View.VISIBLE, uninstallingLabel);
                    } else {
                        progressText.setText(downloadingLabel);
                        stopButton.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AutoUpdateManager.getInstance().removeListener(this);
        getMainActivity().removeInstallerListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (imageLoader != null) {
            // Screenshots and banners loaded through the secondary image loader are released when
            // the fragment detaches.
            imageLoader.clearCache();
        }
        System.gc();
    }

    /**
     * Returns true only when carousel links exist. Without them the RecyclerView gets no adapter
     * or layout manager.
     */
    private boolean setupScreenshots(View view) {

        boolean itemHaveScreenShots = false;

        if (item.getLinks() != null && item.getLinks().getCarousel() != null) {
            RecyclerView recyclerView = (RecyclerView) view
                    .findViewById(R.id.rv_application_details_screenshots);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                    false);
            // Keeps up to four off-screen screenshot views before their binding is reused.
            recyclerView.setItemViewCacheSize(4);
            recyclerView.setLayoutManager(layoutManager);
            // Each screenshot cell gets the default spinner of a throwaway ProgressBar as its
            // loading placeholder.
            Drawable drawable = new ProgressBar(context).getIndeterminateDrawable();
            // The adapter is set only once, so if the view is built again while an adapter is
            // already attached, the list is not rebound.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new ScreenshotAdapter(getContext().getApplicationContext(), item, drawable,
                        new FullScreenOpenListener(this)));
                // Nested scrolling is turned off so horizontal flings in the carousel are not
                // passed to the enclosing scroll and collapsing app bar.
                recyclerView.setNestedScrollingEnabled(false);
            }

            itemHaveScreenShots = true;
        }

        return itemHaveScreenShots;
    }

    private Drawable getProgressDrawable(Context context) {
        // Lazy creation; once built, later contexts are ignored for the lifetime of the class.
        if (spinnerDrawable == null) {
            spinnerDrawable = new SpinnerDrawable(context);
        }
        return spinnerDrawable;
    }

    /**
     * Three cases. With only a full description, it is shown trimmed and a layout listener handles
     * Read more. With a short description, it is shown in four lines and Read more appears only if
     * a full description also exists. With neither, both views keep their layout defaults.
     */
    private void setupDescription(View rootView) {
        TextView readMore = (TextView) rootView.findViewById(R.id.read_more);
        Translator.setTranslatedText(readMore, "so.button.readmore");
        TextView descriptionView = (TextView) rootView.findViewById(R.id.small_description);

        if (TextUtils.isEmpty(item.getShortDescription()) && !TextUtils.isEmpty(item.getDescription())) {
            setupShortDescription(descriptionView, readMore);
        } else if (!TextUtils.isEmpty(item.getShortDescription())) {
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            descriptionView.setMaxLines(4);
            descriptionView.setText(item.getShortDescription());
            if (readMore != null) {
                readMore.setVisibility(!TextUtils.isEmpty(item.getDescription()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Shows the full description capped at four lines with an ellipsis.
     * ReadMoreTextLayoutListener, given both views, is attached to the view tree observer so it
     * runs after the next layout pass of the trimmed text.
     */
    private void setupShortDescription(TextView description, TextView readMore) {
        description.setEllipsize(TextUtils.TruncateAt.END);
        description.setMaxLines(4);
        description.setText(item.getDescription());
        ViewTreeObserver viewTreeObserver = description.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ReadMoreTextLayoutListener(this, description, readMore));
    }

    /**
     * Turns an installer event into the state kept in statuses. DOWNLOAD_FINISHED already counts
     * as INSTALLING. Finished, cancelled and NONE events all map to NONE, and any constant not
     * listed returns null.
     */
    private InstallerListener.InstallerStatus toInstallerStatus(InstallationStatus status) {

        InstallerListener.InstallerStatus installerStatus = null;

        switch (status) {
            case DOWNLOAD_STARTED:
                installerStatus = InstallerListener.InstallerStatus.DOWNLOADING;
                break;
            case DOWNLOAD_FINISHED:
            case INSTALL_STARTED:
                installerStatus = InstallerListener.InstallerStatus.INSTALLING;
                break;
            case UNINSTALL_STARTED:
                installerStatus = InstallerListener.InstallerStatus.UNINSTALLING;
                break;
            case INSTALL_FINISHED:
            case UNINSTALL_FINISHED:
            case CANCELLED:
            case NONE:
                installerStatus = InstallerListener.InstallerStatus.NONE;
                break;
        }

        return installerStatus;
    }

    @Override
    public void onStatusUpdate(final InstallationInfo info, final InstallationStatus status) {
        logDebug("OnStatusUpdate " + status + " info: " + info);
        // Events match by item name or by package name, so a package-level event without this
        // item's id still updates the screen.
        if (getActivity() != null && item != null && ((info.id != null && info.id.equals(item.getName())) || (info
                .packageName != null && info.packageName.equals(item.getPackageName())))) {

            InstallerListener.InstallerStatus itemStatus = null;
            if (statuses != null) {
                // The lookup uses info.id even when the match came through the package name, so
                // such events may find no stored state.
                itemStatus = statuses.get(info.id);
            }
            // An uninstall-finished event is only accepted while the item is known to be uninstalling
            if (itemStatus != InstallerListener.InstallerStatus.UNINSTALLING
                    && status == InstallationStatus.UNINSTALL_FINISHED) {
                logDebug("Current app " + item.getName() + " status is " + itemStatus
                        + " Cannot update to status " + status);
                return;
            }

            if (statuses != null) {
                // Stored before the UI runnable is posted, so a click handled in between already
                // sees the new state.
                statuses.put(info.id, toInstallerStatus(status));
            }

            if (status == InstallationStatus.INSTALL_FINISHED) {
                // The item's own install status is updated at once, so the state choice in
                // updateForStatus and onResume reflects the finish event.
                item.setAppStatus(AppInstallStatus.APP_INSTALLED);
            } else if (status == InstallationStatus.UNINSTALL_FINISHED) {
                item.setAppStatus(AppInstallStatus.APP_NOT_INSTALLED);
                // A finished uninstall clears all push-confirmation data, so the next state choice
                // no longer offers Uninstall.
                item.setUserConfirmed(false);
                item.setCommandId(null);
                item.setUninstall(false);
            }

            // UI changes run on the UI thread through a runnable that calls updateForStatus.
            getActivity().runOnUiThread(new InstallationStatusRunnable(this, info, status));

            if (statuses != null
                    && (status == InstallationStatus.INSTALL_FINISHED
                    || status == InstallationStatus.UNINSTALL_FINISHED)
                    ) {
                // Finish events first store NONE and then remove the entry, so a finished item is
                // left with no entry, which the rest of the class reads as idle.
                statuses.remove(info.id);
            }
        }
    }

    @Override
    public void onApplicationDownloadProgress(final InstallationInfo info, final int percentageProgress,
            final long timeRemaininginSeconds) {
        // Silent installs are ignored entirely, which keeps background updates from showing
        // progress here.
        if (item != null && info.id.equals(item.getName()) && !info.isSilent) {
            // Any progress event means the item is downloading, even if the started event was
            // missed.
            if (statuses != null && statuses.get(info.id) != InstallerListener.InstallerStatus.DOWNLOADING) {
                statuses.put(info.id, InstallerListener.InstallerStatus.DOWNLOADING);
            }

            if (item instanceof ApplicationCatalogueItem && info.id.equals(item.getName())
                    && getActivity() != null) {
                // InstallationProgressRunnable carries the values to updateDownloadProgress on the
                // UI thread.
                getActivity().runOnUiThread(new InstallationProgressRunnable(this, info, percentageProgress,
                        timeRemaininginSeconds));
            }
        }
    }

    @Override
    public void onApplicationInstallationError(final InstallationInfo info, final InstallationError error) {
        if (item instanceof ApplicationCatalogueItem && info.id.equals(item.getName()) && getActivity() != null) {
            // The error UI is posted only for this item and while the fragment is attached.
            getActivity().runOnUiThread(new InstallationErrorRunnable(this, info, error));
        }

        if (statuses != null) {
            // The entry for info.id is removed whether or not the error belonged to this item, and
            // whether or not the fragment is attached.
            statuses.remove(info.id);
        }
    }

    /**
     * Switches the bar to determinate and redraws only when the percentage changes. For example, a
     * 50,000,000 byte file at 37 percent shows 37 % with 18,500,000 bytes of 50,000,000, both
     * formatted by Helper.formatBytes; the 100L divisor keeps the division in long arithmetic.
     */
    void updateDownloadProgress(InstallationInfo info, int percentageProgress, long timeRemaininginSeconds) {
        if (progressContainer != null && !info.isSilent) {
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            if (progressBar.getProgress() != percentageProgress) {
                progressBar.setProgress(percentageProgress);
                progressPercentage.setText(percentageProgress + " %");
                String text = Helper.formatBytes((info.fileSize * percentageProgress / 100L)) + " / "
                        + Helper.formatBytes(info.fileSize);
                progressText.setText(text);
            }
        }
    }

    /**
     * Replaces progress with a Try again button and picks the warning text from the error type.
     */
    void showInstallError(InstallationInfo info, InstallationError error) {
        logDebug("install error: " + error + " for " + info.id);
        if (actionButton != null) {
            setActionButton(View.VISIBLE, tryAgainLabel, "app_detail_page_button_try_again");
            stopButton.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);

            if (warningContainer != null) {
                String warningMsg = null;
                switch (error) {
                    case DOWNLOAD_ERROR:
                        warningMsg = downloadErrorLabel;
                        break;
                    case MEMORY_ERROR:
                    case BATTERY_ERROR:
                        // Memory or battery errors before the download completes count as download
                        // errors. At 100 percent the case falls through to the install branch, so
                        // with info.isUpdate set the update error label is shown.
                        if (info.downloadProgress < 100) {
                            warningMsg = downloadErrorLabel;
                            break;
                        }
                    case GENERAL_ERROR:
                    case INSTALL_ERROR:
                    case UNINSTALL_ERROR:
                    case INVALID_APPLICATION:
                        warningMsg = installErrorLabel;
                        if (info.isUpdate) {
                            warningMsg = updateErrorLabel;
                        }
                        break;
                }

                // Errors not listed leave warningMsg null, which shows the warning box without
                // changing its previous text.
                setWarningMessage(View.VISIBLE, warningMsg);
            }
        }
    }

    /**
     * Applies one installer event to the views. The installed icon and any warning are always
     * cleared first, and the branches then set the button, progress and stop controls.
     * DOWNLOAD_FINISHED has no branch of its own, so the install-started event that follows sets
     * the next display.
     */
    void updateForStatus(InstallationInfo info, InstallationStatus status) {
        if (actionButton != null) {
            Helper.setViewVisible(installedStatusIcon, false);

            if (warningContainer.getVisibility() == View.VISIBLE) {
                setWarningMessage(View.GONE, null);
            }

            // A silent download never hides the button or shows progress.
            if (status == InstallationStatus.DOWNLOAD_STARTED && info != null && !info.isSilent) {
                setActionButton(View.GONE, null, null);
                setProgressMessage(View.VISIBLE, downloadingLabel);
                stopButton.setVisibility(View.VISIBLE);
                progressPercentage.setVisibility(View.VISIBLE);
            } else if (status == InstallationStatus.INSTALL_STARTED && info != null) {
                stopButton.setVisibility(View.GONE);
                progressPercentage.setVisibility(View.GONE);
                // info.isUpdate decides between the updating and installing labels; percentages
                // are hidden because this phase reports none.
                if (info.isUpdate) {
                    setProgressMessage(View.VISIBLE, updatingLabel);
                } else {
                    setProgressMessage(View.VISIBLE, installingLabel);
                }

            } else if (status == InstallationStatus.UNINSTALL_STARTED && info != null) {
                stopButton.setVisibility(View.GONE);
                progressPercentage.setVisibility(View.GONE);
                setProgressMessage(View.VISIBLE, uninstallingLabel);
            } else if (status == InstallationStatus.INSTALL_FINISHED) {
                setActionButton(View.VISIBLE, launchLabel, "app_detail_page_button_open");
                Helper.setViewVisible(installedStatusIcon, true);
                stopButton.setVisibility(View.GONE);
                setProgressMessage(View.GONE, null);
            } else if (status == InstallationStatus.UNINSTALL_FINISHED) {
                setActionButton(View.VISIBLE, installLabel, "app_detail_page_button_install");
                stopButton.setVisibility(View.GONE);
                setProgressMessage(View.GONE, null);
            } else if (status == InstallationStatus.CANCELLED) {
                progressContainer.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                progressPercentage.setText("");
                progressPercentage.setVisibility(View.GONE);

                AutoUpdateManager autoUpdateManager = AutoUpdateManager.getInstance();
                actionButton.setVisibility(View.VISIBLE);
                if (userConfirmed && isUninstall && item.isInstalled()) {
                    actionButton.setTrackedText(uninstallLabel, "app_detail_page_button_open");
                } else if (autoUpdateManager.canItemUpdate(item)) {
                    actionButton.setTrackedText(updateLabel, "app_detail_page_button_update");
                } else if (autoUpdateManager.getLaunchPackageName(item)) {
                    actionButton.setTrackedText(launchLabel, "app_detail_page_button_open");
                    Helper.setViewVisible(installedStatusIcon, true);
                } else if (autoUpdateManager.isItemInstallable(item)) {
                    actionButton.setTrackedText(installLabel, "app_detail_page_button_install");
                }
            } else if (status == InstallationStatus.NONE) {
                setProgressMessage(View.VISIBLE, waitingLabel);
            }
        }
    }

    /**
     * The message is written only when showing and non-null, so hiding keeps the old text for the
     * next time the box is shown.
     */
    private void setWarningMessage(int visibility, String message) {
        warningContainer.setVisibility(visibility);
        warningMessage.setVisibility(visibility);
        if (warningContainer.getVisibility() == View.VISIBLE && message != null) {
            warningMessage.setText(message);
        }
    }

    /**
     * Any shown message resets the bar to indeterminate with no percentage; updateDownloadProgress
     * later switches it back to determinate.
     */
    private void setProgressMessage(int visibility, String message) {
        progressContainer.setVisibility(visibility);
        if (progressContainer.getVisibility() == View.VISIBLE && message != null) {
            progressBar.setIndeterminate(true);
            progressBar.setProgress(-1);
            progressText.setText(message);
        }
    }

    /**
     * Showing with a null label keeps the button's current text, which the stop path in onClick
     * relies on.
     */
    private void setActionButton(int visibility, String label, String event) {
        actionButton.setVisibility(visibility);
        if (actionButton.getVisibility() == View.VISIBLE && label != null) {
            actionButton.setTrackedText(label, event);
        }
    }

    @Override
    public void onClick(View v) {

        // A click with no loaded item just leaves the screen.
        if (item == null) {
            getFragmentManager().popBackStack();
        } else {
            AutoUpdateManager autoUpdateManager = AutoUpdateManager.getInstance();
            // Refreshes the shared map, so the decision below uses the installer's current state
            // rather than the last callback.
            InstallerListener.InstallerStatus itemStatus = trackScreen();

            // Stop while only queued removes the entry, calls installApplication with the item,
            // and restores the button with its existing text straight away. Stop during a running
            // download makes the same call and removes the entry but leaves the views for later
            // callbacks to update.
            if (itemStatus == InstallerListener.InstallerStatus.NONE && v.getId() == R.id.iv_app_stop) {
                statuses.remove(item.getName());
                autoUpdateManager.installApplication(getAppContext(), item);
                setActionButton(View.VISIBLE, null, null);
                stopButton.setVisibility(View.GONE);
                setProgressMessage(View.GONE, null);
            } else if (v.getId() == R.id.iv_app_stop) {
                autoUpdateManager.installApplication(getAppContext(), item);
                statuses.remove(item.getName());
            } else if (autoUpdateManager.getLaunchPackageName(item) && !isUninstall) {
                autoUpdateManager.launchApplication(getActivity(), item);
            } else if (item.isNotInstalled() || item.isUpdate() || isUninstall) {
                DialogDismissListener listener = new DialogDismissListener(this, v);

                // A true result starts the install immediately. Otherwise installation is left to
                // DialogDismissListener, which receives the clicked view.
                if (autoUpdateManager.showInstallConfirmation(getActivity(), item,
                        "triggered_by_app_detail_page_button_tab", listener, null)) {
                    triggerInstall(v, true);
                }
            }
        }
    }

    /**
     * The source tag tells push-confirmed requests apart from button taps. If the refreshed status
     * is NONE, meaning queued, the button is swapped for the waiting progress and a stop button,
     * unless the request came from the stop button. With no status entry the views are left
     * unchanged.
     */
    void triggerInstall(View v, boolean independent) {
        AutoUpdateManager autoUpdateManager = AutoUpdateManager.getInstance();
        autoUpdateManager.installApplication(getActivity(), item, independent, !item.isUserConfirmed()
                ? "triggered_by_app_detail_page_button_tab" : "app_push", this);

        InstallerListener.InstallerStatus itemStatus = trackScreen();

        if (itemStatus == InstallerListener.InstallerStatus.NONE && v.getId() != R.id.iv_app_stop) {
            setActionButton(View.GONE, null, null);
            stopButton.setVisibility(View.VISIBLE);
            setProgressMessage(View.VISIBLE, waitingLabel);
        }
    }

    /**
     * Replaces the shared map with a fresh copy from AutoUpdateManager and returns this item's
     * entry. The result is null when the item is missing or has no entry, and a null never equals
     * NONE in the callers.
     */
    private InstallerListener.InstallerStatus trackScreen() {
        statuses = AutoUpdateManager.getInstance().getInstallStatuses(getAppContext(), packageNames);
        return item == null ? null : statuses.get(item.getName());
    }

    /**
     * Does nothing unless the coordinator, app bar and scroll view are all in the layout. It then
     * attaches the collapse and touch listeners and, when a behavior exists, calls its
     * onStopNestedScroll once with the scroll view as target.
     */
    private void setupAppBarBehavior(View view) {
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.main_content);
        final AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);
        final NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.scroll);

        if (coordinatorLayout != null && nestedScrollView != null && appBarLayout != null) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout
                    .getLayoutParams()).getBehavior();
            appBarLayout.addOnOffsetChangedListener(new AppBarCollapseListener(this));
            appBarLayout.setOnTouchListener(new AppBarTouchListener(this, behavior, coordinatorLayout, appBarLayout));

            // The cast assumes the app bar's behavior is an AppBarLayout.Behavior.
            if (behavior != null) {
                ((AppBarLayout.Behavior) behavior).onStopNestedScroll(coordinatorLayout, appBarLayout, nestedScrollView);
            }
        }
    }

    @Override
    public boolean isMainScreen() {
        return true;
    }

    /**
     * Screen name, title and event name come straight from the arguments set in newInstance, so
     * they stay available even when the item could not be loaded.
     */
    @Override
    protected String getScreenName() {
        return getArguments().getString("extra_catalog_item_name");
    }

    @Override
    protected String getScreenTitle() {
        return getArguments().getString("extra_catalog_item_display_name");
    }

    @Override
    protected String getEventName() {
        // Returns the package name, not the item name used as the screen name.
        return getArguments().getString("extra_application_package_name");
    }

    @Override
    public String getFragmentName() {
        return "ApplicationDetails";
    }

    @Override
    protected String getLogTag() {
        return "ApplicationDetails";
    }

    @Override
    public FragmentAnimations getTransition() {

        // Enter, exit, pop-enter and pop-exit animations, in the order the FragmentAnimations
        // constructor takes them.
        return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }

    @Override
    protected String getScreenId() {
        // Fixed identifier shared by every instance, whatever item is shown.
        return "application-details-screen";
    }

    @Override
    protected boolean isFinalScreen() {
        return true;
    }
}
