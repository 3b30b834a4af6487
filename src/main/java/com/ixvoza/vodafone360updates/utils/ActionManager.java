package com.ixvoza.vodafone360updates.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CampaignCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ServiceCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.Dashboard;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardWithItemList;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItemLinks;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.links.DashboardLinks;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.fragment.CampaignFragment;
import com.ixvoza.vodafone360updates.gui.fragment.PageElementEvent;
import com.ixvoza.vodafone360updates.gui.fragment.WebViewFragment;
import com.ixvoza.vodafone360updates.installer.InstallationInfo;
import com.ixvoza.vodafone360updates.installer.InstallerListener;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallerStatus;
import com.ixvoza.vodafone360updates.utils.templates.Translator;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base action handler, e.g. implemented by {@link AutoUpdateManager}.
 */
public abstract class ActionManager {

    /**
     * Check if the dashboard of the given item has associated web link.
     */
    public boolean hasWebLink(CatalogueItem item) {
        // Tests getDashboard, not getDashboardObject, for null, so getDashboardObject is assumed
        // non-null when getDashboard is set.
        DashboardLinks dashboardLinks = item == null || item.getDashboard() == null ? null : item
                .getDashboardObject().getLinks();
        // All of links, web and href must exist for a web link to count.
        return !(dashboardLinks == null || dashboardLinks.getWeb() == null || dashboardLinks.getWeb().getHref() == null);
    }

    /**
     * Check if the given item has associated web link.
     */
    public boolean hasWebLink(DashboardItem item) {
        DashboardItemLinks dashboardItem = item == null || item.getLinks() == null ? null : item
                .getLinks();
        return !(dashboardItem == null || dashboardItem.getWeb() == null || dashboardItem.getWeb().getHref() == null);
    }

    /**
     * Check if the given application can be installed.
     */
    public boolean allowInstall(Context context, String applicationUrl, String packageName) {
        // The base class allows every install; subclasses can restrict it.
        return true;
    }

    /**
     * Open the given item depending on its type.
     * <p>
     * Note that this method is called when user clicks on the entire banner.
     */
    public void openItem(Context context, CatalogueItem item) {

        // Order matters: applications and campaigns are handled before web links, so a campaign
        // with a web link never opens the WebView.
        if (item instanceof ApplicationCatalogueItem) {
            // The context must be an Activity, and further down a MainActivity, or the cast
            // throws.
            openApplication((Activity) context, (ApplicationCatalogueItem) item);
        } else if (item instanceof CampaignCatalogueItem) {
            if (item.getDashboard() != null && item.getDashboardObject().getLinks() != null
                    && item.getDashboardObject().getLinks().getCampaignXml() != null) {
                log("Opening campaign details.");

                // Get the sub-category for style purposes.
                DatabaseHelper mDatabaseController = ((BaseApplication) context
                        .getApplicationContext()).getDatabaseController();
                // A missing sub-category gives 0, so the campaign toolbar takes the default colour.
                SubCategory subCategory = mDatabaseController.getSubCategoryTableController()
                        .findByName(item.getSubCategoryName());
                int backgroundColor = subCategory == null ? 0 : subCategory.getStyle().getBackgroundColor();

                // Show the campaign fragment.
                ((MainActivity) context).replaceFragment(CampaignFragment.newInstance(
                        item.getName(), item.getDisplayName(),
                        backgroundColor), new View[0]);
            }
        } else if (hasWebLink(item)) {
            Dashboard dashboard = item.getDashboardObject();
            DashboardLinks dashboardLinks = dashboard.getLinks();

            // Check if we need to log an "impression" SMAPI event.
            PageElementEvent impressionEvent = PageElementEvent.SMAPI_NO_EVENT;
            // Only service items log an impression when shown; other items get no SMAPI event.
            if (item instanceof ServiceCatalogueItem) {
                impressionEvent = PageElementEvent.SMAPI_SERVICE_ELEMENT_SHOWN;
            }
            ((MainActivity) context).showFragment(WebViewFragment.newInstance(item.getName(),
                    dashboardLinks.getWeb().getHref(), dashboard.getDisplayName(),
                    PageElementEvent.DEFAULT, impressionEvent));
        } else if (item instanceof ServiceCatalogueItem) {
            // Service items without a web link fall back to store, then call, then SMS, in that
            // order; only the first present link is used.
            if (item.getDashboard() != null && item.getDashboardObject().getLinks() != null) {
                DashboardLinks links = item.getDashboardObject().getLinks();

                if (links.getAppStore() != null) {
                    openAppStore(context, item);
                } else if (links.getCall() != null) {
                    dialNumber(context, links.getCall().getHref());
                } else if (links.getSms() != null) {
                    sendSmsFromLink(context, links.getSms().getHref());
                }
            }
        }
    }

    /**
     * Open the dialer for the given number.
     */
    private void dialNumber(Context context, String dialNumber) {
        // Empty or null numbers are ignored without feedback.
        if (!TextUtils.isEmpty(dialNumber)) {
            String scheme = "tel:";
            // Adds the scheme only if missing, e.g. "12345" becomes "tel:12345" while "tel:12345"
            // stays as it is.
            if (!dialNumber.startsWith(scheme)) {
                dialNumber = scheme + dialNumber;
            }
            ActivityLauncher.dialNumber(context, dialNumber);
        }
    }

    /**
     * Open the sms sender for the given link.
     */
    private void sendSmsFromLink(Context context, String smsLink) {
        if (!TextUtils.isEmpty(smsLink)) {

            // Greedy groups: with "sms:123?body=a?body=b", the number is "123?body=a" and the body
            // is "b". A link with no "?body=" part is ignored.
            String regex = "sms:(.*)\\?body=(.*)";
            Matcher matcher = Pattern.compile(regex).matcher(smsLink);

            String number = null;
            String body = null;

            if (matcher.find()) {
                number = matcher.group(1);
                body = matcher.group(2);

                // Both number and body must be non-empty, so a link with an empty body sends
                // nothing.
                if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(body)) {
                    try {
                        // Decoding also turns "+" into a space, e.g. "Hi+there%21" becomes "Hi
                        // there!".
                        String decodedBody = URLDecoder.decode(body, "UTF-8");
                        ActivityLauncher.sendSms(context, number, decodedBody);
                    } catch (UnsupportedEncodingException e) {
                        log("Error decoding SMS body text.");
                    }
                }
            }
        }
    }

    /**
     * Open specific dashboard item.
     * <p>
     * Note that this method is called when user clicks on the button (CTA).
     *
     * @param context
     * @param item
     * @param ctaIndex Call-to-action index.
     */
    public void openDashboardItem(Context context, CatalogueItem item, int ctaIndex) {
        // Only dashboards with an item list have CTAs; other dashboards ignore the click.
        if (item.getDashboard() instanceof DashboardWithItemList) {

            DashboardWithItemList dashboard = (DashboardWithItemList) item.getDashboard();
            List<DashboardItem> dashboardItems = dashboard.getItems();
            if (dashboardItems == null || dashboardItems.isEmpty()) {
                return;
            }

            // The catch covers an index out of range and a context that is not a MainActivity, so
            // both are only logged.
            try {
                DashboardItem item1 = dashboardItems.get(ctaIndex);

                if (hasWebLink(item1)) {
                    ((MainActivity) context).showFragment(WebViewFragment.newInstance(
                            item.getName(), item1.getLinks().getWeb().getHref(),
                            item1.getdisplayName(), PageElementEvent.SMAPI_SERVICE_ELEMENT_SHOWN));
                }
            }
            catch (Exception ex) {
                log("Failed to handle the DashboardItem CTA " + ex.toString());
            }
        }
    }

    /**
     * Open the given application type.
     */
    public abstract void openApplication(Activity context, ApplicationCatalogueItem item);

    /**
     * Check statuses for given application packages.
     *
     * @param context, Application context instance.
     * @param applicationPackages, package names for which to check.
     *
     * @return Map of package name and status.
     */
    public Map<String, InstallerStatus> getInstallStatuses(Context context,
            List<String> applicationPackages) {
        // The default knows no statuses and returns a new, empty, mutable map.
        return new HashMap<String, InstallerStatus>();
    }

    /**
     * Show install or update application confirmation.
     */
    public boolean showInstallConfirmation(Activity activity, ApplicationCatalogueItem item,
            String extra,
            DialogInterface.OnClickListener listener0,
            DialogInterface.OnClickListener listener1) {
        // The default shows no dialog and reports true as if confirmed; the listeners are never
        // called.
        return true;
    }

    /**
     * Show install or update applications confirmation.
     */
    public boolean showInstallConfirmation(Activity activity,
            List<ApplicationCatalogueItem> applications, String extra,
            DialogInterface.OnClickListener listener0,
            DialogInterface.OnClickListener listener1) {
        return true;
    }

    /**
     * Install application.
     */
    public void installApplication(Context context, ApplicationCatalogueItem application,
            String packageName, InstallerListener listener) {
        // We actually try to open the application.
        this.openApplication((Activity) context, application);
    }

    /**
     * The base class ignores showMessage, packageName and listener, and opens the app instead.
     */
    public void installApplication(Context context, ApplicationCatalogueItem application,
            boolean showMessage, String packageName, InstallerListener listener) {
        // We actually try to open the application.
        this.openApplication((Activity) context, application);
    }

    public void installApplications(Context context, List<ApplicationCatalogueItem> applications,
            String packageName, InstallerListener listener) {
        // Empty
    }

    public void installApplications(Context context, List<ApplicationCatalogueItem> applications,
            String packageName, boolean showMessage, InstallerListener listener) {
        // Empty.
    }

    public void installApplications(Context context, List<ApplicationCatalogueItem> applications,
            boolean showMessage, String packageName, InstallerListener listener) {
        // Empty.
    }

    public void installApplication(Context context, ApplicationCatalogueItem application) {
        // Empty.
    }

    public void addListener(InstallerListener listener) {
        // Empty.
    }

    public void removeListener(InstallerListener listener) {
        // Empty.
    }

    /**
     * The default claims no result, so the caller keeps handling it.
     */
    public boolean handleInstallResult(HugoApplication baseActivity, String applicationPackage,
            int resultCode) {
        return false;
    }

    public void onInstallFinished(HugoApplication baseActivity, String applicationPackage) {
        // Empty
    }

    /**
     * Extract the package name from a launch url, or null if no known pattern matches.
     */
    protected String resolvePackageFromUrl(String applicationUrl) {
        // Returns null when the URL is null or no pattern matches.
        String packageNameCandidate = null;
        if (applicationUrl != null) {
            // Patterns are tried in order and the first match wins. They are not anchored, so they
            // can match anywhere in the URL.
            String[] patterns = new String[] {
                    "android-package://(.*)",
                    "launch://packageid/(.*)",
                    "intent://#Intent;package=(.*);end",

            };

            for (String regex : patterns) {
                Matcher matcher = Pattern.compile(regex).matcher(applicationUrl);

                if (matcher.find()) {
                    packageNameCandidate = matcher.group(1);
                    return packageNameCandidate;
                }
            }
        }

        return packageNameCandidate;
    }

    /**
     * Register a listener for application installation updates. Does nothing by default.
     *
     * @param context
     * @param listener
     */
    public void registerInstallerListener(final Context context, final InstallerListener listener) {
    }

    /**
     * Return {@link InstallationInfo} object for a given package.
     * Returns null by default.
     *
     * @param context
     * @param packageName
     * @return {@link InstallationInfo} object for a given app package.
     */
    public InstallationInfo getInstallationInfo(final Context context, final String packageName) {
        // Null by default, so callers must handle a missing result.
        return null;
    }

    /**
     * Check if an application with the given package name is installed on the device.
     *
     * @param context   Application context instance.
     * @param packageName
     * @return true if the given package is installed.
     */
    public boolean isInstalled(final Context context, final String packageName) {
        // The base class reports every package as not installed.
        return false;
    }

    /**
     * Check if the given url is a http or market url.
     *
     * @return
     */
    protected boolean isHttpUrl(String applicationUrl) {
        return (applicationUrl != null && (
                applicationUrl.startsWith("http://")
                        || applicationUrl.startsWith("https://")
                        || applicationUrl.startsWith("market://")));
    }

    /**
     * Open the application url, potentially starting the play store.
     * We use the following algorithm to determine what to open:
     * 1. If the given url is not a http or "market://" url we attempt to extract the package
     *    name (falling back to the application's package name) and open the app store for it.
     * 2. Otherwise, if there is an url, we open it.
     *
     * @param context
     * @param item
     */
    protected final void openAppStore(final Context context, final CatalogueItem item) {
        // The context is checked first, but item is not; a null item throws below.
        if (context == null) {
            log("Invalid context! cannot open play store for item: " + item);
            return;
        }

        // Extract play store url and package name.
        String applicationUrl = null;
        String packageName = null;

        Dashboard dashboard = item.getDashboardObject();
        if (dashboard != null &&
                dashboard.getLinks() != null &&
                dashboard.getLinks().getAppStore() != null) {
            applicationUrl = dashboard.getLinks().getAppStore().getHref();
        }

        // Web and market URLs skip package extraction and are opened as they are.
        if (!isHttpUrl(applicationUrl)) {
            packageName = resolvePackageFromUrl(applicationUrl);
            // Only application items have a package name to fall back on.
            if (packageName == null && item instanceof ApplicationCatalogueItem) {
                packageName = ((ApplicationCatalogueItem) item).getPackageName();
            }
        }

        if (packageName != null) {
            // We will use market schema.
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + packageName));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(marketIntent);
            } catch (ActivityNotFoundException err) {
                // openUri is given the application context, so failures to start are ignored
                // silently.
                ActivityLauncher.openUri(context.getApplicationContext(),
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageName));
            }
        } else if (applicationUrl != null) {
            // Reached for web or market URLs, and for other URLs with no package and no fallback.
            ActivityLauncher.openUri(context, Uri.parse(applicationUrl));
        } else {
            log("cannot open play store for app: " + item.getName() + " url: " + applicationUrl);
        }
    }

    protected void log(String message) {
        Logger.log("ActionManager: " + message);
    }

    /**
     * Launch the given application if it can be launched.
     */
    public void launchApplication(Activity activity, ApplicationCatalogueItem item) {
        // A null activity is ignored without logging.
        if (activity != null) {
            Context context = activity.getApplicationContext();
            String packageName = getLaunchPackageName(item);
            // promptIfDisabled shows the enable dialog itself, and returns false so this launch
            // stops.
            if (packageName != null && promptIfDisabled(activity, packageName)) {
                log("launch app: " + item.getName() + " package: " + packageName);
                try {
                    // A null launch intent, e.g. when the package has no launcher activity, makes
                    // startActivity throw. That is caught and logged.
                    context.startActivity(context.getPackageManager()
                            .getLaunchIntentForPackage(packageName));
                } catch (Exception e) {
                    log("error when launching pkg: " + packageName + ": " + e.getMessage());
                }
            } else {
                log("cannot launch app: " + item.getName() + " package: " + packageName);
            }
        }
    }

    /**
     * Resolve launch package name for the given item.
     */
    private String getLaunchPackageName(ApplicationCatalogueItem item) {
        String packageName = null;
        // The package name serves as the launch id when there is no launch link.
        String applicationUrl = item.getPackageName();

        Dashboard dashboard = item.getDashboard() == null ? null : item.getDashboardObject();
        if (dashboard != null
            && dashboard.getLinks() != null
            && dashboard.getLinks().getLaunch() != null) {
            // If a launch link exists, only it is used; an unknown format gives null rather than
            // falling back to the package name.
            applicationUrl = dashboard.getLinks().getLaunch().getHref();

            if (applicationUrl != null) {
                packageName = resolvePackageFromUrl(applicationUrl);
            }
        } else {
            packageName = applicationUrl;
        }

        return packageName;
    }

    /**
     * Prompt the use to enable application if it is disabled.
     */
    public boolean promptIfDisabled(Activity activity, String packageName) {

        // Check if app is disabled.
        boolean canLaunch = false;
        // Returns false both for a null package and for a disabled one.
        Context context = activity.getApplicationContext();
        if (packageName != null) {
            if (ApplicationUtils.isDisabled(context, packageName)) {
                showDisabledAppDialog(activity, packageName);
            } else {
                canLaunch = true;
            }
        }

        return canLaunch;
    }

    /**
     * Show disabled application dialog.
     */
    private void showDisabledAppDialog(Activity activity, String packageName) {

        Context context = activity.getApplicationContext();

        // One listener serves both buttons and picks by button index.
        AppDisabledDialogListener onClickListener = new AppDisabledDialogListener(this,
                context, packageName);

        AlertDialog alertDialog = DialogUtils.createDialog(activity,
                Translator.translate(context, "so.dialog.app.disabled.title"),
                Translator.translate(context, "so.dialog.app.disabled.message"),
                Translator.translate(context, "so.dialog.app.disabled.action.left"),
                onClickListener,
                Translator.translate(context, "so.dialog.app.disabled.action.right"),
                onClickListener, (DialogInterface.OnCancelListener) null);

        // Show the dialog.
        alertDialog.setCancelable(true);
        // Touching outside closes the dialog, and the null cancel listener means nothing else
        // happens.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}
