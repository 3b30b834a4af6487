/*
 * Shows a vertical list of sub-categories loaded from the application's client registry, where at
 * most one card can be expanded and one entry may be shown as a carousel. The toolbar shows a
 * greeting and an editable client-name field. Swipe-to-refresh and EventBus sync events reload the
 * list in place. The fragment also acts as an InstallerListener: install, progress and error
 * callbacks update a shared installerStatuses map, which is pushed into the adapter and shown on
 * the matching item holders. onCreate must load the list, size the rows and build the adapter
 * before onCreateView attaches it. onResume and onPause register and unregister the listeners in
 * pairs, and arguments from newFromNotification are acted on once, in onCreate.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.CatalogueLayout;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.AppInstallStatus;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardWithItemList;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItem;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.communication.socontroller.CommunicationError;
import com.ixvoza.vodafone360updates.agent.NotificationType;
import com.ixvoza.vodafone360updates.agent.SyncTrigger;
import com.ixvoza.vodafone360updates.events.SyncDataEvent;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.adapter2.CarouselViewHolder;
import com.ixvoza.vodafone360updates.gui.adapter2.CatalogueItemAdapter;
import com.ixvoza.vodafone360updates.gui.adapter2.CategoryClickListener;
import com.ixvoza.vodafone360updates.gui.adapter2.ExpandedCardViewHolder;
import com.ixvoza.vodafone360updates.gui.adapter2.SubCategoryCarouselAdapter;
import com.ixvoza.vodafone360updates.gui.adapter2.SubCategoryListAdapter;
import com.ixvoza.vodafone360updates.gui.adapter2.SubCategoryViewHolder;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageUtils;
import com.ixvoza.vodafone360updates.gui.view.dashboard.DashboardViewHolder;
import com.ixvoza.vodafone360updates.imagesync.HomeSyncManager;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationError;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallationStatus;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallerStatus;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.AutoUpdateManager;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.helpers.UserNameHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.templates.Translator;
import com.ixvoza.vodafone360updates.utils.views.ListItemAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements CategoryClickListener so a tapped category scrolls to the top of the list. It
 * implements InstallerListener so AutoUpdateManager can send status, progress and errors to it
 * directly. A separate installerListener object is registered with the main activity.
 */
public class SubCategoryList extends AbstractFragment implements CategoryClickListener, InstallerListener {
    RecyclerView recyclerView;
    SubCategoryListAdapter adapter;
    /**
     * Keyed by item name, which is also the installation id. refreshInstallStatuses replaces it as
     * a whole, and the installer callbacks change single entries. It is still null when
     * createAdapter runs in onCreate, so the adapter first gets a map when onResume calls
     * refreshInstallStatuses.
     */
    Map<String, InstallerStatus> installerStatuses;

    private InstallerListener installerListener;
    private DrawerLayout.DrawerListener drawerListener;
    /**
     * reloadSubCategories clears and refills this list in place rather than assigning a new one,
     * so the instance handed to the adapter in createAdapter remains the one being shown.
     */
    private List<SubCategory> subCategories = new ArrayList<>();

    /**
     * Set in onCreate and cleared only at the end of a resume that passes the terms check, so the
     * first such resume skips reloadSubCategories for a list onCreate has just loaded.
     */
    private boolean firstLaunch;
    View upgradeLayout;
    private View upgradeLine;
    private TextView upgradeMessage;
    /**
     * Makes sure the notification arguments are acted on only once for this instance.
     */
    private boolean handledNotification;
    private int toolbarColor;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sync timestamp the shown list reflects; reloadSubCategories reloads when either stored
     * timestamp is newer than this.
     */
    private long lastUpdateTime;
    private View noContentInfo;
    private TextView noContentTitle;
    private TextView noContentText;
    private View bottomDisclaimer;
    /**
     * Set by handleNotification, which runs in onCreate before any views exist; onCreateView
     * scrolls to it and resets it to -1, meaning nothing pending.
     */
    private int pendingScrollPosition = -1;
    /**
     * Like pendingScrollPosition, but onCreateView also selects this adapter position so the card
     * opens expanded before scrolling to it.
     */
    private int pendingScrollRank = -1;
    /**
     * Last percent passed on to a holder. It is one value for all downloads, so it only suppresses
     * repeats of the same percent.
     */
    private int downloadProgress;
    /**
     * -1 means the adapter uses no fixed collapsed row height; computeItemHeights sets a real
     * value only when the computed height is within range.
     */
    private int itemHeight = -1;
    /**
     * Space left after collapsed headers, set only when itemHeight is -1; onCreateView compares it
     * with the disclaimer height to decide whether the footer fits.
     */
    private int remainingSpace = -1;

    private ImageView menuIcon;
    private ImageView backArrow;
    private RelativeLayout statusBar2;

    TextView greetingText;
    EditText nameField;
    boolean editing = false;
    private String clientName;
    private HomeSyncManager categoryRepository;

    /**
     * Returns an instance with no arguments, so shouldTrackScreen returns true and no notification
     * handling runs.
     */
    public static SubCategoryList trackScreen() {
        return new SubCategoryList();
    }

    /**
     * Packs the notification data under the same keys onCreate and shouldTrackScreen read back.
     * Nine values are stored; the Bundle size passed is only an initial capacity.
     */
    public static SubCategoryList newFromNotification(boolean fromNotification, NotificationType notificationType,
        ArrayList<String> catalogItemNames, String catlogItemInnerId, boolean notificationIsAction, boolean userConfirmed,
            String commandId, boolean uninstall, long jobId) {
        SubCategoryList fragment = new SubCategoryList();
        Bundle args = new Bundle(8);
        args.putBoolean("com.ixvoza.startone.extra.from_notification", fromNotification);
        args.putSerializable("com.ixvoza.startone.extra.notification_type", notificationType);
        args.putStringArrayList("com.ixvoza.startone.extra.catalog_item_names", catalogItemNames);
        args.putString("com.ixvoza.startone.extra.catalog_item.inner_item_id", catlogItemInnerId);
        args.putBoolean("com.ixvoza.startone.extra.notification_is_action", notificationIsAction);
        args.putBoolean("com.ixvoza.startone.extra.start.push.user_confirmed", userConfirmed);
        args.putString("com.ixvoza.startone.extra.start.push.command.id", commandId);
        args.putBoolean("com.ixvoza.startone.extra.start.push.user_confirmed.uninstall", uninstall);
        args.putLong("com.ixvoza.startone.extra.start.push.user_confirmed.job.id", jobId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLaunch = true;
        // The client registry serves as the source of sub-categories, catalogue items and the root
        // link throughout the fragment.
        categoryRepository = ((HugoApplication) getContext().getApplicationContext()).getClientRegistry();
        subCategories = categoryRepository.getSubCategories2();
        // Baseline for reloadSubCategories: any sync recorded after this moment triggers a full
        // reload on a later resume.
        lastUpdateTime = AppSettings.getLastSuccessfulTimestamp(getContext());
        if (!AppSettings.isSubcategoryOpened(getAppContext())) {
            AppSettings.setSubcategoryOpened(getAppContext(), true);
        }
        // computeItemHeights reads subCategories.size() and the activity theme, so it must run
        // after the list is loaded. It must also run before createAdapter, which captures
        // itemHeight.
        computeItemHeights();
        createAdapter();
        installerListener = new SubCategoryInstallListener(this);
        drawerListener = new DrawerCloseListener(this);

        // userConfirmed is read without a default and so falls back to false. jobId falls back to
        // -1 when absent.
        if (!handledNotification && getArguments() != null
                && getArguments().getBoolean("com.ixvoza.startone.extra.from_notification", false)) {
            handledNotification = true;
            handleNotification((NotificationType)
                            getArguments().getSerializable("com.ixvoza.startone.extra.notification_type"),
                    getArguments().getStringArrayList("com.ixvoza.startone.extra.catalog_item_names"),
                    getArguments().getString("com.ixvoza.startone.extra.catalog_item.inner_item_id"),
                    getArguments().getBoolean("com.ixvoza.startone.extra.notification_is_action", false),
                    getArguments().getBoolean("com.ixvoza.startone.extra.start.push.user_confirmed"),
                    getArguments().getString("com.ixvoza.startone.extra.start.push.command.id"),
                    getArguments().getBoolean("com.ixvoza.startone.extra.start.push.user_confirmed.uninstall", false),
                    getArguments().getLong("com.ixvoza.startone.extra.start.push.user_confirmed.job.id", -1L));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // drawerListener was built in onCreate, which runs before this callback.
        getMainActivity().addDrawerListener(drawerListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thematic_hub_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.thematic_hub_list);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ListItemAnimator(recyclerView));
        // adapter was created in onCreate, so it already holds the sub-category list when it is
        // attached here.
        recyclerView.setAdapter(adapter);

        int bottomDisclaimerMaxHeight = getResources().getDimensionPixelSize(R.dimen.subcategory_bottom_disclaimer_height);
        // The disclaimer footer is used only when rows have no fixed height and the leftover space
        // exceeds the disclaimer's size. For example, remainingSpace 574 against a 200 px limit
        // adds it; a fixed itemHeight never does.
        if (itemHeight == -1 && remainingSpace > bottomDisclaimerMaxHeight) {
            bottomDisclaimer = view.findViewById(R.id.bottom_disclaimer);
            adapter.setFooterView(bottomDisclaimer);

            // The footer text is shown only while no card is expanded, which getSelectedPosition
            // reports as -1.
            if (bottomDisclaimer != null && adapter != null && adapter.getSelectedPosition() == -1) {
                Translator.setTranslatedText((TextView) view.findViewById(R.id.tv_bottom_disclaimer), "so.main.disclaimer");
                bottomDisclaimer.setVisibility(View.VISIBLE);
            }
        }

        recyclerView.addOnScrollListener(new StickyCardScrollListener(this));
        recyclerView.setOnTouchListener(new DrawerTouchListener(this));
        // Pending scroll targets set during onCreate are applied now that the list exists, and
        // each is cleared so a recreated view does not repeat it.
        if (pendingScrollPosition != -1) {
            scrollToPosition(pendingScrollPosition);
            pendingScrollPosition = -1;
        }
        if (pendingScrollRank != -1) {
            // The sub-category rank is used directly as an adapter position, both to expand that
            // card and to scroll to it.
            adapter.selectPosition(pendingScrollRank);
            scrollToPosition(pendingScrollRank);
            pendingScrollRank = -1;
        }
        upgradeLayout = view.findViewById(R.id.upgrade_layout);
        // Starts hidden; onResume sets its visibility from hasUpgradeLink.
        upgradeLayout.setVisibility(View.GONE);
        upgradeLine = view.findViewById(R.id.upgrade_line);
        upgradeMessage = (TextView) view.findViewById(R.id.upgrade_message);
        Translator.setTranslatedText(upgradeMessage, "so.warning.selfupdate.message");
        // Adds the underline flag to the existing paint flags instead of replacing them.
        upgradeMessage.setPaintFlags(upgradeMessage.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        upgradeLine.setOnClickListener(new NavigationClickListener(this));

        setupToolbar(view, getResources().getColor(R.color.catalogue_red));

        bindNoContentViews(view);
        // bindNoContentViews must come first, because showNoContent reads noContentInfo.
        showNoContent(subCategories.isEmpty());
        return view;
    }

    final boolean hasSearchFocus() {
        // Returns false before onCreateView has bound the name field.
        return nameField != null && nameField.hasFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("Resuming sub-category-list... " + firstLaunch);
        // Rebound on every resume; setupSwipeRefresh does nothing when the view is null.
        setupSwipeRefresh(getView());
        // Paired with the unregister in onPause, so sync events reach this fragment only while it
        // is resumed.
        EventBus.getDefault().register(this);
        updateToolbar();
        AutoUpdateManager.getInstance().addListener(this);
        getMainActivity().addInstallerListener(installerListener);
        // refreshInstallStatuses returns true only for a non-empty map. Each item with a status
        // then has its visible holder redrawn through showInstallStatus with NONE.
        if (refreshInstallStatuses()) {
            for (Map.Entry<String, InstallerStatus> entry : installerStatuses.entrySet()) {
                DashboardViewHolder appHolder = findAppItemView(entry.getKey());
                if (appHolder != null) {
                    appHolder.showInstallStatus(null, InstallationStatus.NONE);
                }
            }
        }

        // On the first resume the list from onCreate is current, so the reload check is skipped.
        if (!firstLaunch) {
            reloadSubCategories();
        }
        showNoContent(subCategories.isEmpty());

        // Without accepted terms, MainActivity is restarted on top of a cleared stack and this
        // activity finishes. The rest of resume is skipped and firstLaunch stays true.
        if (!AppSettings.isTermsAndConditionsAccepted(getAppContext())) {
            Intent goToTosIntent = new Intent(getContext(), MainActivity.class);
            goToTosIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goToTosIntent);
            getActivity().finish();
        } else {
            // The drawer is disabled while AutoUpdateManager holds installation info for this
            // app's own package.
            boolean hasInstaller = AutoUpdateManager.getInstance().getInstallationInfo(getContext(),
                    getMainActivity().getPackageName()) != null;
            getMainActivity().setDrawerEnabled(!hasInstaller);

            // computeItemHeights subtracts the upgrade bar's minimum height when a link exists.
            // Heights are recomputed here, and the adapter is rebound only if the row height
            // actually changed.
            boolean hasUpgradeLink = hasUpgradeLink();
            Helper.setViewVisible(upgradeLayout, hasUpgradeLink);
            if (hasUpgradeLink) {
                int prevHeight = itemHeight;
                computeItemHeights();
                if (prevHeight != itemHeight) {
                    adapter.setItemHeight(itemHeight);
                    adapter.notifyDataSetChanged();
                }
            }
            if (getActivity() != null) {
                getMainActivity().showZeroRatingDialogIfNeeded();
            }
            // Lets the first bound carousel holder hide itself when it has no badges.
            refreshInstallState();
            firstLaunch = false;
        }
    }

    @Override
    protected boolean isRatingEnabled() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers this fragment with AutoUpdateManager, and this call removes it.
        AutoUpdateManager.getInstance().removeListener(this);
        getMainActivity().removeInstallerListener(installerListener);
        // Passing true calls onHidden on the first bound carousel holder.
        toggleCarouselHolders(true);
        YoutubeVideoFragment.exitFullscreen();
        EventBus.getDefault().unregister(this);
    }

    private void setupSwipeRefresh(View view) {
        if (view != null) {
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            // The refresh spinner cycles between the two given colours. Starting not refreshing
            // clears any spinner left over from a previous resume.
            swipeRefreshLayout.setColorSchemeResources(R.color.vodafone_red, R.color.not_viewed_orange);
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
        }
    }

    /**
     * Delivered on the main thread. Only user-triggered syncs are handled; sync events from any
     * other trigger are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncDataEvent event) {
        if (event.getRequestType() == SyncTrigger.USER && adapter != null) {
            if (event.getError() == CommunicationError.EMPTY_LIST) {
                // An empty-list result is handled in a runnable posted to the main-thread queue,
                // so it runs after this event returns.
                new Handler().post(new EmptyListRemovalRunnable(this));
            } else if (swipeRefreshLayout != null && event.isDynamicFinished()) {
                swipeRefreshLayout.setRefreshing(false);
                // The spinner always stops once the dynamic part finishes. The list is reloaded,
                // with video playback paused first, only when the sync actually changed data.
                if (event.isDataModified()) {
                    logDebug("Finishing manual sync, refreshing content");
                    YoutubeVideoFragment.pausePlayer();
                    reloadSubCategories();
                }
            }
        }
    }

    /**
     * Uses the name field's window token, so it relies on setupToolbar having bound nameField.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // endSearch has cleared the name field's focus by now, so the window may have no focused view.
        inputMethodManager.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
    }

    /**
     * Gets itemHeight from the preceding computeItemHeights call and the activity's support
     * fragment manager, so it needs an attached activity. The three listener objects route item
     * clicks, adapter events and refresh requests back to this fragment.
     */
    private void createAdapter() {
        adapter = new SubCategoryListAdapter(getAppContext(),
                getActivity().getSupportFragmentManager(), subCategories, installerStatuses,
                this, itemHeight,
                new CatalogueItemListener(this),
                new SubCategoryAdapterListener(this),
                new SubCategoryRefreshListener(this));
    }

    /**
     * Binds the toolbar views used later by startSearch, endSearch and updateToolbar. The cursor
     * stays hidden until startSearch. The name field's underline is tinted with statusColor, and
     * endSearch restores that tint from toolbarColor.
     */
    private void setupToolbar(View parent, int statusColor) {
        Toolbar toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        menuIcon = (ImageView) parent.findViewById(R.id.iv_toolbar_menu);
        toolbarColor = statusColor;
        greetingText = (TextView) parent.findViewById(R.id.tv_toolbar_hello);
        nameField = (EditText) parent.findViewById(R.id.et_toolbar_name);
        nameField.setCursorVisible(false);
        backArrow = (ImageView) parent.findViewById(R.id.iv_toolbar_back_arrow);
        statusBar2 = (RelativeLayout) parent.findViewById(R.id.rl_statusbar);

        menuIcon.setOnClickListener(new SubCategoryRetryClickListener(this));
        backArrow.setOnClickListener(new SubCategorySearchClickListener(this));
        // A colour of 0 leaves the toolbar's layout background unchanged.
        if (statusColor != 0) {
            toolbar.setBackgroundColor(statusColor);
        }

        Translator.setTranslatedText(greetingText, "so.welcome.greeting");
        nameField.setText(getClientName());
        nameField.getBackground().mutate().setColorFilter(statusColor, PorterDuff.Mode.SRC_ATOP);

        // One Handler is shared by the field's touch listener and the greeting's click listener,
        // so their posted work runs in order on the same thread.
        Handler handler = new Handler();
        nameField.setOnTouchListener(new SearchFocusTouchListener(this, handler));

        parent.findViewById(R.id.toolbar_gretting).setOnClickListener(new SearchToggleClickListener(this, handler));

        // The DONE action lets SearchEditorActionListener end editing from the keyboard.
        nameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameField.setOnEditorActionListener(new SearchEditorActionListener(this));

        parent.setOnTouchListener(new ToolbarTouchListener(this));
    }

    /**
     * Splits the space below the status and action bars, minus a hero image 3/4 the size of the
     * screen's shorter side, among collapsed rows. Example with a 1080x1920 screen, a 60 px status
     * bar, a 168 px action bar, 4 sub-categories and 2 px dividers: space 1692, image 810,
     * cardHeight 874, 3 dividers, 291 px per row. That becomes itemHeight when it lies between the
     * header minimum and the title maximum.
     */
    private void computeItemHeights() {
        Point screenSize = ImageUtils.getScreenSize();
        int imageHeight = Math.min(screenSize.x, screenSize.y) * 3 / 4;
        float dividerHeight = getResources().getDimensionPixelSize(R.dimen.list_divider_height);
        int space = screenSize.y - Helper.getStatusBarHeight(getAppContext()) - Helper.resolveThemeDimension(R.attr.actionBarSize,
                getActivity().getTheme(), getResources().getDisplayMetrics());
        int dividers = subCategories.size() - 1;
        // With zero or one sub-category there is nothing to divide, so itemHeight and
        // remainingSpace keep their previous values.
        if (dividers > 0) {
            float cardHeight = space - imageHeight - (dividers + 1) * dividerHeight;
            boolean hasUpgradeLink = hasUpgradeLink();
            if (hasUpgradeLink) {
                cardHeight -= getResources().getDimensionPixelSize(R.dimen.upgrade_layout_min_height);
            }
            int maxCollapsedTitle = getResources().getDimensionPixelSize(R.dimen.subcategory_title_collapsed_max_height);
            int minCollapsedHeader = getResources().getDimensionPixelSize(R.dimen.subcategory_item_header_height);
            float expectedCollapsedHeight = cardHeight / dividers;
            // Above the maximum and below the minimum both fall back to -1. remainingSpace is then
            // cardHeight minus one minimum header per divider, for example 874 - 3 * 100 = 574.
            if (expectedCollapsedHeight > maxCollapsedTitle) {
                itemHeight = -1;
                remainingSpace = (int) (cardHeight - dividers * minCollapsedHeader);

            } else if (expectedCollapsedHeight < minCollapsedHeader) {
                itemHeight = -1;
                remainingSpace = (int) (cardHeight - dividers * minCollapsedHeader);
            } else {
                // The fraction is truncated, and remainingSpace keeps whatever value it last held.
                itemHeight = (int) expectedCollapsedHeight;
            }
        }
    }

    final void startSearch() {
        // editing is set before focus is requested, so listeners reacting to the focus change
        // already see editing mode.
        editing = true;
        nameField.requestFocus();
        nameField.setCursorVisible(true);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        inputMethodManager.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
    }

    final void endSearch() {
        editing = false;
        // The trimmed text is saved only when it differs from the cached name. For example "  abc
        // " is stored and displayed as "abc", while an unchanged name skips UserNameHelper.
        String name = nameField.getText().toString().trim();
        if (clientName == null || !clientName.equals(name)) {
            UserNameHelper.updateClientName(getAppContext(), name);
            clientName = name;
        }
        nameField.setText(name);
        nameField.setCursorVisible(false);
        nameField.clearFocus();
        nameField.getBackground().mutate().setColorFilter(toolbarColor, PorterDuff.Mode.SRC_ATOP);
        hideKeyboard();
    }

    /**
     * Sizes and colours the statusBar2 strip to the real status bar height, so it fills the area
     * under a translucent system status bar. The back arrow follows isMainScreen, which returns
     * false here.
     */
    public void updateToolbar() {
        if (getView() != null) {
            RelativeLayout toolbar = (RelativeLayout) getView().findViewById(R.id.rl_toolbar);

            if (toolbar != null) {
                if (isMainScreen()) {
                    backArrow.setVisibility(View.VISIBLE);
                } else {
                    backArrow.setVisibility(View.GONE);
                }
            }

            int statusColor = getResources().getColor(R.color.catalogue_red);

            // From Lollipop on, the translucent flag is added only when the toolbar layout exists.
            // On KitKat both window flags are set regardless and only the strip depends on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                if (toolbar != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    statusBar2.setBackgroundColor(statusColor);
                    statusBar2.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            Helper.getStatusBarHeight(getAppContext()))
                    );
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (toolbar != null) {
                    statusBar2.setBackgroundColor(statusColor);
                    statusBar2.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            Helper.getStatusBarHeight(getAppContext()))
                    );
                }
            }
        }
    }

    /**
     * Routes a notification tap to the sub-category owning the first named item. That sub-category
     * is found by name and gets its items loaded. Depending on the type, the method stores
     * push-confirmation data, expands and scrolls, starts installs, or opens the item.
     */
    private void handleNotification(NotificationType notificationType, ArrayList<String> catalogItemNames,
            String catalogItemInnerId, boolean notificationIsAction, boolean userConfirmed, String commandId, boolean uninstall, long jobId) {
        if (notificationType != null && notificationType == NotificationType.PUSH_MESSAGE_CENTER) {
            // Message-centre pushes go to a posted runnable with the item names; none of the
            // lookup below runs for them.
            new Handler().post(new SubCategoryFirstItemRunnable(this, catalogItemNames));
        } else {
            if (catalogItemNames != null && !catalogItemNames.isEmpty()) {
                HugoApplication application = (HugoApplication) getAppContext();
                // Only the first name decides the target sub-category; an unknown item or an
                // unmatched sub-category name ends handling silently.
                CatalogueItem firstItem = application.getClientRegistry().loadStaticItem(catalogItemNames.get(0));
                String subCategoryName = firstItem == null ? null : firstItem.getSubCategoryName();
                SubCategory targetSubCategory = null;
                if (subCategoryName != null) {
                    for (SubCategory subCategory : subCategories) {
                        if (subCategoryName.equals(subCategory.getName())) {
                            targetSubCategory = subCategory;
                            break;
                        }
                    }
                    if (targetSubCategory != null) {
                        targetSubCategory.setCatalogItems((List) application.getClientRegistry().getCatalogueItems(targetSubCategory.getName()));
                    }
                }
                if (targetSubCategory != null) {
                    Context applicationContext = getAppContext();
                    CatalogueItem targetItem = firstItem;
                    switch (notificationType) {
                        case PUSH_USER_CONFIRMED: {
                            // Copies the push confirmation details onto the item, then breaks to
                            // the shared single-item handling below the switch.
                            targetItem.setUserConfirmed(userConfirmed);
                            targetItem.setCommandId(commandId);
                            targetItem.setJobId(jobId);
                            targetItem.setUninstall(uninstall);
                            break;
                        }
                        case SINGLE_APPLICATION:
                        case SINGLE_DASHBOARD: {
                            break;
                        }
                        case MULTIPLE_APPLICATION:
                        case MULTIPLE_DASHBOARD: {
                            getBaseApplication().setEntrySource("notification_aggregated");
                            boolean allContained = true;
                            // Starts at index 1 because the first item already defined the target.
                            // A single non-matching name means no card is expanded.
                            for (int i = 1; i < catalogItemNames.size(); i++) {
                                if (!containsItem(targetSubCategory, catalogItemNames.get(i))) {
                                    allContained = false;
                                    break;
                                }
                            }
                            String subTrackId = null;
                            if (allContained) {
                                int position = subCategories.indexOf(targetSubCategory);
                                adapter.selectPosition(position);
                                // Selection is applied to the adapter now, but scrolling waits for
                                // onCreateView because the list view does not exist yet during
                                // onCreate.
                                pendingScrollPosition = position;
                                subTrackId = String.valueOf(position);
                            }

                            getBaseApplication().onScreenShown("subcategory-list-screen", true, subTrackId);
                            // Bulk install happens only for an action tap on a multi-application
                            // notification and with no mandatory self-update pending. Named items
                            // that are not applications are dropped from the batch.
                            if (notificationType == NotificationType.MULTIPLE_APPLICATION && notificationIsAction) {
                                if (!hasMandatoryUpdate()) {
                                    List<ApplicationCatalogueItem> items = new ArrayList<>(catalogItemNames.size());
                                    for (String name : catalogItemNames) {
                                        CatalogueItem item = application.getClientRegistry().loadStaticItem(name);
                                        if (item instanceof ApplicationCatalogueItem) {
                                            items.add((ApplicationCatalogueItem) item);
                                        }
                                    }
                                    if (!items.isEmpty()) {
                                        AutoUpdateManager installerManager = AutoUpdateManager.getInstance();
                                        ItemListDialogListener installDialogListener = new ItemListDialogListener(this, items);
                                        boolean confirmNotRequired = installerManager.showInstallConfirmation(getActivity(),
                                                items, "triggered_by_notification_tap",
                                                installDialogListener, null);
                                        // showInstallConfirmation returns true when no dialog
                                        // was needed, so the install starts immediately; otherwise
                                        // the dialog listener starts it.
                                        if (confirmNotRequired) {
                                            installerManager.installApplications(applicationContext, items,
                                                    "triggered_by_notification_tap", this);
                                        }
                                    }
                                } else {
                                    logDebug("cannot start multiple installations when exists a mandatory self-update...");
                                }
                            }
                            // Multi-item notifications end here and never reach the single-item
                            // handling after the switch.
                            return;
                        }
                        default: {
                            return;
                        }
                    }

                    // Reached only for the push-confirmed and single-item types.
                    getBaseApplication().setEntrySource(targetItem.getItemNotificationType());
                    if (notificationIsAction && targetItem instanceof ApplicationCatalogueItem) {
                        if (!hasMandatoryUpdate()) {
                            AutoUpdateManager installerManager = AutoUpdateManager.getInstance();
                            ApplicationDialogClickListener appInstallDialogListener = new ApplicationDialogClickListener(this, targetItem);
                            boolean confirmRequited = installerManager.showInstallConfirmation(getActivity(),
                                    (ApplicationCatalogueItem) targetItem,
                                    "triggered_by_notification_tap",
                                    appInstallDialogListener, null);
                            // Installs right away when showInstallConfirmation returns true, as in
                            // the multi-item branch; otherwise installation is left to
                            // appInstallDialogListener.
                            if (confirmRequited) {
                                installerManager.installApplication(getActivity(), (ApplicationCatalogueItem) targetItem,
                                        "triggered_by_notification_tap", this);
                            }
                        } else {
                            logDebug("cannot start a single installation when exists a mandatory self-update...");
                        }
                    }
                    // For a dashboard with layout "video1", the sub-category is expanded and
                    // scrolled to in onCreateView. Any other item is opened by a posted runnable,
                    // using the inner id to pick a dashboard entry.
                    if (targetItem.getDashboard() != null && "video1".equals(targetItem.getDashboard().getLayoutId())) {
                        pendingScrollRank = targetSubCategory.getRank();
                    } else {
                        new Handler().post(new ItemOpenRunnable(this, catalogItemInnerId, targetItem));
                    }
                    getBaseApplication().onScreenShown("subcategory-list-screen", false);
                }
            }
        }
    }

    /**
     * Replaces the whole map from AutoUpdateManager, skipping the fetch when detached. The return
     * value reports whether any status exists, including one fetched on an earlier call.
     */
    private boolean refreshInstallStatuses() {
        if (getActivity() != null) {
            installerStatuses = AutoUpdateManager.getInstance().getInstallStatuses(getAppContext(), null);
            refreshAdapterStatuses();
        }
        return installerStatuses != null && !installerStatuses.isEmpty();
    }

    final void refreshAdapterStatuses() {
        adapter.setInstallerStatuses(installerStatuses);
    }

    void installItem(ApplicationCatalogueItem item) {
        // Same notification-tap source tag as installItems, with the uninstall flag false.
        AutoUpdateManager.getInstance().installApplication(getActivity(), item, false,
                "triggered_by_notification_tap", this);
    }

    void installItems(List<ApplicationCatalogueItem> items) {
        AutoUpdateManager.getInstance().installApplications(getActivity().getApplicationContext(), items, false,
                "triggered_by_notification_tap", this);
    }

    /**
     * After starting the install, refreshes the status map and lets the carousel show badges. When
     * more than one status is active, this item's holder is redrawn with NONE.
     */
    void startInstall(ApplicationCatalogueItem item, boolean uninstall) {
        AutoUpdateManager.getInstance().installApplication(getActivity(), item, uninstall,
                "triggered_by_dashboard_button_tab", this);
        refreshInstallStatuses();
        toggleCarouselHolders(false);
        if (installerStatuses != null && installerStatuses.size() > 1) {
            DashboardViewHolder appHolder = findAppItemView(item.getName());
            if (appHolder != null) {
                appHolder.showInstallStatus(null, InstallationStatus.NONE);
            }
        }
    }

    @Override
    public void onCategoryClicked(int position, SubCategory subCategory, View itemView) {
        scrollToPosition(position);
    }

    private void scrollToPosition(int position) {
        // An offset of 0 puts the item's top edge at the top of the list; recyclerView must
        // already be created.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Closes name editing first, then pauses video and marks the item viewed; passing false
     * refreshes the expanded card's badge instead of touching the catalogue timestamp.
     */
    void startItem(CatalogueItem item) {
        if (hasSearchFocus()) {
            endSearch();
        }
        YoutubeVideoFragment.pausePlayer();
        updateItemView(item, false);
        AutoUpdateManager.getInstance().openItem(getActivity(), item);
    }

    void startItemAt(CatalogueItem item, int position) {
        if (hasSearchFocus()) {
            endSearch();
        }
        // Only dashboards with an item list can open at an entry; anything else falls back to
        // startItem.
        if (item.getDashboard() instanceof DashboardWithItemList) {
            updateItemView(item, false);
            AutoUpdateManager.getInstance().openDashboardItem(getActivity(), item, position);
        } else {
            startItem(item);
        }
    }

    /**
     * Searches the dashboard's entries for the given id, skipping null entries; id must not be
     * null. For example, a match at index 2 calls startItemAt(item, 2), and no match opens the
     * item normally.
     */
    void startItemById(CatalogueItem item, String id) {
        int position = -1;
        if (item.getDashboard() instanceof DashboardWithItemList) {
            List<DashboardItem> itemList = ((DashboardWithItemList) item.getDashboard()).getItems();
            for (int i = 0, size = itemList.size(); i < size; i++) {
                DashboardItem dashboardItem = itemList.get(i);
                if (dashboardItem != null && id.equals(dashboardItem.getId())) {
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) {
            startItem(item);
        } else {
            startItemAt(item, position);
        }
    }

    /**
     * Buttons act only for application items: the stop button clears its status first; an
     * installable or updatable app goes through confirmation; otherwise the app is opened when
     * getLaunchPackageName returns true. Other item types are only marked viewed.
     */
    void onItemButtonClicked(CatalogueItem item, View btnView, DashboardViewHolder holder) {
        if (hasSearchFocus()) {
            endSearch();
        }
        YoutubeVideoFragment.pausePlayer();
        // keepInQueue true stores the current time as the catalogue update, which makes the next
        // reloadSubCategories pass its timestamp check.
        updateItemView(item, true);
        AutoUpdateManager manager = AutoUpdateManager.getInstance();
        if (item instanceof ApplicationCatalogueItem) {
            if (btnView.getId() == R.id.bt_app_stop) {
                // The status is removed before the two-argument installApplication call, so the
                // adapter no longer shows progress for the item.
                installerStatuses.remove(item.getName());
                refreshAdapterStatuses();

                manager.installApplication(getAppContext(), (ApplicationCatalogueItem) item);
                holder.bindAppActions((ApplicationCatalogueItem) item);
                refreshInstallState();
            } else if (manager.isItemInstallable((ApplicationCatalogueItem) item) || manager.canItemUpdate((ApplicationCatalogueItem) item)) {
                ApplicationInstallDialogListener confirmInstallDialogListener = new ApplicationInstallDialogListener(this, item);
                boolean confirmNotRequired = manager.showInstallConfirmation(getActivity(),
                        (ApplicationCatalogueItem) item, "triggered_by_dashboard_button_tab", confirmInstallDialogListener, null);
                if (confirmNotRequired) {
                    startInstall((ApplicationCatalogueItem) item, true);
                }
            } else if (manager.getLaunchPackageName((ApplicationCatalogueItem) item)) {
                manager.openApplication(getActivity(), (ApplicationCatalogueItem) item);
            }
        }
    }

    /**
     * Only holders currently bound at an adapter position are searched, and only carousel and
     * expanded-card holders, stopping at the first hit. Items scrolled out of view return null.
     */
    private DashboardViewHolder findAppItemView(String itemName) {
        DashboardViewHolder viewHolder = null;
        if (TextUtils.isEmpty(itemName)) {
            // without a name, fall back to the first item that has an active installer status
            for (Map.Entry<String, InstallerStatus> entry : installerStatuses.entrySet()) {
                if (entry.getValue() != null && entry.getValue() != InstallerStatus.NONE) {
                    itemName = entry.getKey();
                    break;
                }
            }
        }
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            for (int position = 0; position < recyclerView.getAdapter().getItemCount() && viewHolder == null; position++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (!(holder instanceof CarouselViewHolder) && !(holder instanceof ExpandedCardViewHolder)) {
                    continue;
                }
                // The holder type was checked just above, so this cast covers only the carousel
                // and expanded-card holders.
                viewHolder = ((SubCategoryViewHolder) holder).findItemHolder(itemName);
            }
        }
        return viewHolder;
    }

    /**
     * Compares names exactly, casting each entry to CatalogueItem; a null sub-category or item
     * list counts as not contained.
     */
    private boolean containsItem(SubCategory tabSubCategory, String name) {
        if (tabSubCategory != null && tabSubCategory.getCatalogItems() != null) {
            for (CatalogueItemBase item : tabSubCategory.getCatalogItems()) {
                if (((CatalogueItem) item).getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshInstallState() {
        RecyclerView.ViewHolder holder;
        for (SubCategory subCategory : subCategories) {
            // Looks holders up by the hash code of the sub-category name as item id. RecyclerView
            // returns null here unless the adapter reports stable ids.
            holder = recyclerView.findViewHolderForItemId(subCategory.getName().hashCode());
            if (holder != null && (holder instanceof CarouselViewHolder)) {
                ((CarouselViewHolder) holder).hideIfNoBadges();
                // Stops at the first bound carousel holder, so at most one carousel is updated.
                break;
            }
        }
    }

    /**
     * true calls onHidden and false calls showIfAnyBadges, on the first bound carousel holder
     * only.
     */
    private void toggleCarouselHolders(boolean visible) {
        RecyclerView.ViewHolder holder;
        for (SubCategory subCategory : subCategories) {
            holder = recyclerView.findViewHolderForItemId(subCategory.getName().hashCode());
            if (holder != null && (holder instanceof CarouselViewHolder)) {
                if (visible) {
                    ((CarouselViewHolder) holder).onHidden();
                } else {
                    ((CarouselViewHolder) holder).showIfAnyBadges();
                }
                break;
            }
        }
    }

    /**
     * Folds the fine-grained installation phases into the adapter's coarser states. For example,
     * DOWNLOAD_FINISHED and INSTALL_STARTED both become INSTALLING, and the finished or cancelled
     * phases become NONE. A status not listed stays null and is stored as null.
     */
    private InstallerStatus toInstallerStatus(InstallationStatus status) {
        InstallerStatus installerStatus = null;
        switch (status) {
            case NONE:
            case CANCELLED:
            case INSTALL_FINISHED:
            case UNINSTALL_FINISHED:
                installerStatus = InstallerStatus.NONE;
                break;
            case DOWNLOAD_STARTED:
                installerStatus = InstallerStatus.DOWNLOADING;
                break;
            case DOWNLOAD_FINISHED:
            case INSTALL_STARTED:
                installerStatus = InstallerStatus.INSTALLING;
                break;
            case UNINSTALL_STARTED:
                installerStatus = InstallerStatus.UNINSTALLING;
                break;
        }
        return installerStatus;
    }

    private boolean hasUpgradeLink() {
        Link rootLink = ((HugoApplication) getAppContext()).getClientRegistry().getRootLink();
        // A root link counts only when its href is non-empty; the same check adds the upgrade bar
        // to the height calculation.
        return rootLink != null && !TextUtils.isEmpty(rootLink.getHref());
    }

    private boolean hasMandatoryUpdate() {
        Link rootLink = categoryRepository.getRootLink();
        // Both notification install paths refuse to start while this returns true.
        return rootLink != null && rootLink.isMandatory();
    }

    /**
     * Refreshes application items in the bound carousel pager and in the expanded card's inner
     * dashboard list. Holders that are not bound or of another type are skipped by the instanceof
     * checks.
     */
    final void refreshHolders() {
        RecyclerView.ViewHolder carouselHolder = recyclerView.findViewHolderForAdapterPosition(findCarouselPosition());
        if (carouselHolder instanceof CarouselViewHolder) {
            PagerAdapter pagerAdapter = ((CarouselViewHolder) carouselHolder).getViewPager().getAdapter();
            if (pagerAdapter instanceof SubCategoryCarouselAdapter) {
                // This local shadows the field; the adapter used after the block is again the
                // sub-category list adapter.
                SubCategoryCarouselAdapter adapter = (SubCategoryCarouselAdapter) pagerAdapter;
                adapter.refreshApplicationItems();
            }
        }
        RecyclerView.ViewHolder holder;
        holder = recyclerView.findViewHolderForAdapterPosition(adapter.getSelectedPosition());
        if (holder instanceof ExpandedCardViewHolder) {
            RecyclerView dashboardList = (RecyclerView) ((ExpandedCardViewHolder) holder).itemView.findViewById(R.id.hub_card_dashboards_recycler);
            CatalogueItemAdapter itemAdapter = (CatalogueItemAdapter) dashboardList.getAdapter();
            if (itemAdapter != null) {
                itemAdapter.refreshApplicationItems();
            }
        }
    }

    private void reloadSubCategories() {
        long catalogLastSuccessSync = AppSettings.getCatalogLastUpdate(getContext());
        long lastSuccessfulTimestamp = AppSettings.getLastSuccessfulTimestamp(getContext());
        // Reloads when the registry has no root category, the list is empty, or a sync or
        // catalogue update is newer than lastUpdateTime. For example, a list shown at time 100 and
        // a sync at 150 triggers a reload and stores 150.
        if (!categoryRepository.hasRootCategory() || subCategories.isEmpty() || lastSuccessfulTimestamp > lastUpdateTime || catalogLastSuccessSync > lastUpdateTime) {
            logDebug("Get full root sub categories and update sub category list.");
            subCategories.clear();
            subCategories.addAll(categoryRepository.getSubCategories2());

            // Row heights, footer and carousel are recomputed only for a non-empty result; an
            // empty one leaves the no-content view to onResume.
            if (!subCategories.isEmpty()) {
                computeItemHeights();
                adapter.setItemHeight(itemHeight);
                adapter.setFooterView(bottomDisclaimer);
                updateCarousel();

                showNoContent(false);
            }

            adapter.notifyDataSetChanged();
            // Stores the sync timestamp, not the catalogue one, as the new baseline.
            lastUpdateTime = lastSuccessfulTimestamp;
        }
    }

    /**
     * Pushes fresh catalogue items into the bound carousel and resizes its page indicator. It then
     * clears the list adapter's cached positions and rebinds the expanded card.
     */
    private void updateCarousel() {
        int position = findCarouselPosition();
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof CarouselViewHolder) {
            PagerAdapter pagerAdapter = ((CarouselViewHolder) holder).getViewPager().getAdapter();
            if (pagerAdapter instanceof SubCategoryCarouselAdapter) {
                SubCategoryCarouselAdapter adapter = (SubCategoryCarouselAdapter) pagerAdapter;
                logDebug("Updating carousel items (position = " + position + ")");
                List items = ((HugoApplication) getContext().getApplicationContext()).getClientRegistry().getCatalogueItems(subCategories.get(position).getName());
                adapter.replaceItems(items);
                ((CarouselViewHolder) holder).updateIndicator(items.size());
            }
        }
        // Refers to the field again, since the shadowing local is confined to the block above.
        adapter.clearCachedPositions();
        int expandedPosition = adapter.getSelectedPosition();
        if (expandedPosition >= 0) {
            adapter.notifyItemChanged(expandedPosition);
        }
    }

    /**
     * Returns the index of the first carousel-style entry. For styles [list, carousel, list] that
     * is 1; with no carousel it is the last index, and -1 for an empty list.
     */
    private int findCarouselPosition() {
        int position = -1;
        for (SubCategory subCategory : subCategories) {
            position++;
            if (CatalogueLayout.CAROUSEL == subCategory.getStyle().getItemLayout()) {
                break;
            }
        }
        return position;
    }

    @Override
    public boolean shouldHideStatusBar() {
        return true;
    }

    /**
     * Changes visibility only on a real transition, so each show or hide is logged once.
     */
    private void showNoContent(boolean visible) {
        if (visible && noContentInfo.getVisibility() != View.VISIBLE) {
            logDebug("Showing no content info");
            noContentInfo.setVisibility(View.VISIBLE);
        } else if (!visible && noContentInfo.getVisibility() == View.VISIBLE) {
            logDebug("Hiding no content info");
            noContentInfo.setVisibility(View.GONE);
        }
    }

    private void bindNoContentViews(View parentView) {
        noContentInfo = parentView.findViewById(R.id.no_content_info);
        noContentTitle = (TextView) parentView.findViewById(R.id.no_content_title);
        noContentText = (TextView) parentView.findViewById(R.id.no_content_text);
        // Both texts are set once per view creation from the localized labels.
        noContentTitle.setText(getLabel("so.dialog.content.download.fail.title"));
        noContentText.setText(getLabel("so.dialog.content.download.fail.message"));
    }

    private void updateItemView(CatalogueItem item, boolean keepInQueue) {
        // Only when markItemViewed reports a change are the item's new badge and the persisted
        // timestamp or expanded card updated; a detached fragment does nothing.
        if (item != null && getActivity() != null && ((BaseApplication) getAppContext()).getClientRegistry().markItemViewed(item)) {
            DashboardViewHolder appHolder = findAppItemView(item.getName());
            if (appHolder != null) {
                appHolder.updateNewBadge(item.getName(), item);
            }

            if (keepInQueue) {
                // Updating the catalogue timestamp makes the next resume reload the list through
                // reloadSubCategories.
                AppSettings.setCatalogLastUpdate(getAppContext(), System.currentTimeMillis());
            } else {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(adapter.getSelectedPosition());
                if (holder != null && holder instanceof ExpandedCardViewHolder) {
                    ((ExpandedCardViewHolder) holder).refreshBadge();
                }
            }
        }
    }

    private String getClientName() {
        // Loaded lazily from settings; an empty cached name is looked up again on every call.
        if (TextUtils.isEmpty(clientName)) {
            clientName = AppSettings.getString(getAppContext(), "setting.application.client_name");
        }
        return clientName;
    }

    /**
     * Keeps the status map current and then redraws the matching holder. runOnUiThread runs the
     * redraw at once on the UI thread and posts it otherwise.
     */
    @Override
    public void onStatusUpdate(InstallationInfo installationInfo, InstallationStatus status) {
        logDebug("internal status update for package: " + installationInfo.packageName + " -> " + status);
        if (installerStatuses != null) {
            // Finished and cancelled installs are removed from the map; every other status,
            // including a finished uninstall mapped to NONE, stays stored.
            if (status == InstallationStatus.INSTALL_FINISHED || status == InstallationStatus.CANCELLED) {
                installerStatuses.remove(installationInfo.id);
            } else {
                installerStatuses.put(installationInfo.id, toInstallerStatus(status));
            }
            refreshAdapterStatuses();
        }

        DashboardViewHolder holder = findAppItemView(installationInfo.id);
        if (holder != null) {
            CatalogueItem item = holder.getItem();
            // The holder found may come from the fallback search, so its item's name is checked
            // again before it is redrawn.
            if (item instanceof ApplicationCatalogueItem && installationInfo.id.equals(item.getName())) {
                if (status == InstallationStatus.INSTALL_FINISHED) {
                    ((ApplicationCatalogueItem) item).setAppStatus(AppInstallStatus.APP_INSTALLED);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new InstallStatusRunnable2(this, holder, installationInfo, status));
                }
            }
            if (status == InstallationStatus.INSTALL_FINISHED || status == InstallationStatus.CANCELLED) {
                refreshInstallState();
            }
        }
    }

    @Override
    public void onApplicationDownloadProgress(InstallationInfo installationInfo, int percent, long downloadedSize) {
        // Silent installs never update the list. The map is written only when the item is not
        // already marked DOWNLOADING, which avoids rebinding the adapter on every tick.
        if (!installationInfo.isSilent) {
            if (installerStatuses != null && installerStatuses.get(installationInfo.id) != InstallerStatus.DOWNLOADING) {
                installerStatuses.put(installationInfo.id, InstallerStatus.DOWNLOADING);
                refreshAdapterStatuses();
            }
            DashboardViewHolder holder = findAppItemView(installationInfo.id);
            if (holder != null) {
                // Repeated percents are dropped, but a negative percent always passes. For
                // example, 40 then 40 sends one update, while -1 is forwarded each time.
                if (percent < 0 || downloadProgress != percent) {
                    downloadProgress = percent;
                    CatalogueItem item = holder.getItem();
                    if (getActivity() != null && item instanceof ApplicationCatalogueItem && installationInfo.id.equals(item.getName())) {
                        getActivity().runOnUiThread(new DownloadStartedRunnable(this, holder, installationInfo, percent, downloadedSize));
                    }
                }
            }
        }
    }

    @Override
    public void onApplicationInstallationError(InstallationInfo installationInfo, InstallationError error) {
        // Any error drops the item's status, so the adapter stops showing progress for it.
        if (installerStatuses != null) {
            installerStatuses.remove(installationInfo.id);
            refreshAdapterStatuses();
        }
        DashboardViewHolder holder = findAppItemView(installationInfo.id);
        if (holder != null) {
            CatalogueItem item = holder.getItem();
            if (item instanceof ApplicationCatalogueItem && installationInfo.id.equals(item.getName())) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new InstallErrorRunnable2(this, holder, installationInfo, error));
                }
            }
            // Runs whenever a holder was found, even if its item did not match.
            refreshInstallState();
        }
    }

    @Override
    public String getFragmentName() {
        return "SubCategoryList";
    }

    @Override
    public FragmentAnimations getTransition() {
        return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    public boolean isMainScreen() {
        return false;
    }

    @Override
    public boolean isReportable() {
        // Returns false after ending name editing, leaving fullscreen while the player
        // initializes, or collapsing the expanded card, the last one sending a "back-key-"
        // category_close event. It returns true only after clearing the image cache when none of
        // these applies.
        boolean defaultBehavior;
        if (hasSearchFocus()) {
            endSearch();
            defaultBehavior = false;
        } else {
            // The adapter read back from the list view is used for the checks, and the field is
            // used for clearing the cache.
            SubCategoryListAdapter adapter = (SubCategoryListAdapter) recyclerView.getAdapter();
            if (YoutubeVideoFragment.isInitializing()) {
                YoutubeVideoFragment.exitFullscreen();
                defaultBehavior = false;
            } else if (adapter.hasExpandedItem()) {
                int selectedPosition = adapter.getSelectedPosition();
                adapter.clearSelection();
                // The position is checked against the list before indexing, so a stale selection
                // sends no event.
                if (selectedPosition >= 0 && selectedPosition < subCategories.size() && subCategories.get(selectedPosition) != null) {
                    SubCategory expandedSubCategory = subCategories.get(selectedPosition);
                    SmapiController.getInstance().sendAppDownloadSimple("button", "category_close", "back-key-" + expandedSubCategory.getName());
                }
                defaultBehavior = false;
            } else {
                if (this.adapter != null) {
                    this.adapter.clearImageCache();
                }
                defaultBehavior = true;
            }
        }
        return defaultBehavior;
    }

    @Override
    protected String getScreenName() {
        return "subcategory-list-screen";
    }

    @Override
    protected String getScreenTitle() {
        // Combines the translated greeting, a space and the lazily loaded client name.
        return Translator.translate(getAppContext(), "so.welcome.greeting") + " " + getClientName();
    }

    @Override
    protected String getLogTag() {
        return "SubCategoryList";
    }

    @Override
    protected boolean shouldTrackScreen() {
        // Instances started from a notification are not tracked here; handleNotification reports
        // the screen through onScreenShown on its multi-item and single-item paths.
        return getArguments() == null || !getArguments().getBoolean("com.ixvoza.startone.extra.from_notification", false);
    }

    @Override
    protected String getScreenId() {
        return "subcategory-list-screen";
    }

    @Override
    protected boolean isFinalScreen() {
        return true;
    }
}
