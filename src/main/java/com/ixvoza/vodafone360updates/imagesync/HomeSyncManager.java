/*
 * Keeps the local catalogue database in step with the server and answers catalogue, tag and
 * authorization queries from it. A sync runs through syncHome. It checks the stored home link
 * against the configured environment URL. It then fetches home, translations, remote settings,
 * introduction, group tags, root category and subcategories through SOCommunicationController,
 * saves each part through the DatabaseHelper table controllers, and ends by syncing images. Saving
 * subcategories goes on to save catalogue items, compute install status from the package manager
 * and mark repeated featured items as viewed. Read methods reload items from the database and
 * refresh their install status, which can write status changes back.
 */
package com.ixvoza.vodafone360updates.imagesync;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.urbanairship.ay;
import com.ixvoza.smhs.StartWidget;
import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.agent.SyncTrigger;
import com.ixvoza.vodafone360updates.events.SyncDataEvent;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.database.KeyValueDao;
import com.ixvoza.vodafone360updates.database.tables.CategoryGroupTableController;
import com.ixvoza.vodafone360updates.database.tables.CategoryTableController;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemTableController;
import com.ixvoza.vodafone360updates.database.tables.GroupTagsTableController;
import com.ixvoza.vodafone360updates.database.tables.HomeLinksTableController;
import com.ixvoza.vodafone360updates.database.tables.SubCategoryGroupTableController;
import com.ixvoza.vodafone360updates.database.tables.SubCategoryTableController;
import com.ixvoza.vodafone360updates.communication.entities.ClientTranslations;
import com.ixvoza.vodafone360updates.communication.entities.CatalogueLayout;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.RemoteSettings;
import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.AppInstallStatus;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CampaignCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.entities.category.Category;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.DashboardDynamic;
import com.ixvoza.vodafone360updates.communication.entities.home.Home;
import com.ixvoza.vodafone360updates.communication.entities.home.HomeLinks;
import com.ixvoza.vodafone360updates.communication.entities.introduction.Introduction;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.communication.entities.ua.DevicePropertiesTag;
import com.ixvoza.vodafone360updates.communication.entities.ua.EligibilityTag;
import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;
import com.ixvoza.vodafone360updates.communication.entities.ua.NotInstalledTag;
import com.ixvoza.vodafone360updates.communication.socontroller.CommunicationError;
import com.ixvoza.vodafone360updates.communication.socontroller.CommunicationException;
import com.ixvoza.vodafone360updates.communication.socontroller.SOCommunicationController;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.utils.ApplicationUtils;
import com.ixvoza.vodafone360updates.utils.CoexistenceProviderClient;
import com.ixvoza.vodafone360updates.utils.EnvironmentConfig;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.PolluxManager;
import com.ixvoza.vodafone360updates.utils.UrbanAirshipHelper;
import com.ixvoza.vodafone360updates.utils.helpers.CoExistenceHelper;
import com.ixvoza.vodafone360updates.utils.helpers.retry.RetryAfterManager;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeSyncManager
{

	/**
	 * Used for database access, the package manager and settings. Several methods cast this
	 * context itself to HugoApplication, BaseApplication or Application, so those calls throw
	 * ClassCastException unless it is the application object.
	 */
	Context					context;

	/**
	 * Taken once from the shared DatabaseHelper instance in the constructor; every table access in
	 * this class goes through it except markItemViewed, which asks the application for its
	 * database controller.
	 */
	private DatabaseHelper	dataStore;

	public HomeSyncManager(Context context)
	{
		super();
		this.context = context;
		dataStore = DatabaseHelper.getInstance(this.context);
	}

	private DatabaseHelper getDataStore()
	{
		return dataStore;
	}

	/**
	 * True only when the category table holds a root category; it says nothing about whether
	 * subcategories or items were synced.
	 */
	public boolean hasRootCategory()
	{
		return getDataStore().getCategoryTableController().getRootCategory() != null;
	}

	/**
	 * Looks up the stored root category name first and returns only the visible subcategories
	 * filed under that name.
	 */
	public List<SubCategory> getSubCategories2()
	{

		CategoryTableController categoryTable = getDataStore().getCategoryTableController();
		String rootCategoryName = categoryTable.getRootCategoryName();
		return getDataStore().getSubCategoryTableController().findVisibleSubCategories(rootCategoryName);
	}

	/**
	 * Loads either the static or the dynamic copy of an item, chosen by the flag. It attaches the
	 * matching dashboard and, for applications, recomputes install status. That refresh may write
	 * a changed status to the database and clear the viewed flags of a featured item.
	 */
	public CatalogueItem loadCatalogueItem(String name, boolean dynamic)
	{
		CatalogueItem catalogueItem = getDataStore().getCatalogItemTableController().getItem(name, dynamic);
		if (catalogueItem != null)
		{
			catalogueItem.setDashboard(getDataStore().getDashboardTableController().getDashboard(name, dynamic));
			if (catalogueItem instanceof ApplicationCatalogueItem)
			{
				refreshAppStatus((ApplicationCatalogueItem) catalogueItem);
			}
		}
		return catalogueItem;
	}

	/**
	 * The item passes through filterVisible, so a hidden item comes back as null. A null result
	 * fails the instanceof test and is returned unchanged.
	 */
	public CatalogueItem loadStaticItem(String name)
	{
		CatalogueItem catalogueItem = getDataStore().getCatalogItemTableController().getItem(name, false);
		catalogueItem = getDataStore().getCatalogItemTableController().filterVisible(catalogueItem);
		if (catalogueItem instanceof ApplicationCatalogueItem)
		{
			refreshAppStatus((ApplicationCatalogueItem) catalogueItem);
		}
		return catalogueItem;
	}

	/**
	 * The raw list from the table is edited in place: each entry is replaced by its visible form,
	 * or removed when filterVisible yields null or the item is not valid. Applications also get
	 * their install status refreshed.
	 */
	public List<? extends CatalogueItemBase> getCatalogueItems(String subCategoryName)
	{

		List items = getDataStore().getCatalogItemTableController().getStaticItemsBySubcategory(subCategoryName);
		for (int i = 0; i < items.size(); i++)
		{
			CatalogueItem catalogueItem = getDataStore().getCatalogItemTableController().filterVisible((CatalogueItem) items.get(i));
			if (catalogueItem != null && catalogueItem.isValid())
			{
				items.set(i, catalogueItem);
				if (catalogueItem instanceof ApplicationCatalogueItem)
				{
					refreshAppStatus((ApplicationCatalogueItem) catalogueItem);
				}
			}
			else
			{
				// The index steps back after a removal because the next element has shifted into
				// slot i. For example, in a list of three, removing index 1 makes i 0; the loop
				// increment then checks the former index 2 at index 1 instead of skipping it.
				items.remove(i--);
			}
		}
		return items;
	}

	/**
	 * Same in-place filtering as getCatalogueItems, applied to the items the table reports as
	 * still to notify. No validity check and no app status refresh happen here.
	 */
	public List<CatalogueItem> getAllCatalogueItems()
	{
		List<CatalogueItem> items = getDataStore().getCatalogItemTableController().getItemsToNotify();
		for (int i = 0; i < items.size(); i++)
		{
			CatalogueItem item = getDataStore().getCatalogItemTableController().filterVisible(items.get(i));
			if (item == null)
			{
				items.remove(i--);
			}
			else
			{
				items.set(i, item);
			}
		}
		return items;
	}

	public void clearCatalog()
	{
		// Flags every catalogue item as notified, so a later getAllCatalogueItems no longer
		// returns them until they are saved again unnotified.
		getDataStore().getCatalogItemTableController().markAllNotified();
	}

	public List<ApplicationCatalogueItem> getApplicationItems()
	{
		return getDataStore().getCatalogItemTableController().getApplications();
	}

	/**
	 * Returns null both when the package is not installed and when the package manager throws a
	 * RuntimeException; callers treat either case as not installed.
	 */
	private PackageInfo getInstalledPackageInfo(Context appContext, String packageName)
	{
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = appContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// application not installed on device
		}
		catch (RuntimeException e)
		{
			logMessage("An error occurred while trying to retrieve package info for " + packageName);
		}
		return packageInfo;
	}

	/**
	 * With no package info the result is APP_NOT_INSTALLED. Otherwise a catalogue version code
	 * above zero is compared with the installed versionCode. For example, catalogue "12" against
	 * installed 10 gives APP_UPDATE, and against 12 gives APP_INSTALLED.
	 */
	public AppInstallStatus computeAppStatus(ApplicationCatalogueItem a42App, PackageInfo packageInfo)
	{
		AppInstallStatus appStatus;
		if (packageInfo != null)
		{
			// A missing or non-numeric version code parses to 0 and sends the comparison to the
			// padded version names instead.
			int appVersionCode = Helper.parseIntOrDefault(a42App.getVersionCode(), 0);
			if (appVersionCode > 0)
			{
				// app has version code attribute specified
				int installedAppVersionCode = packageInfo.versionCode;
				appStatus = appVersionCode > installedAppVersionCode ? AppInstallStatus.APP_UPDATE : AppInstallStatus.APP_INSTALLED;
			}
			else
			{
				// compare the formatted version names
				String currentVersion = ApplicationUtils.formatVersionPadded(packageInfo.versionName);
				// Both names are padded the same way before compareVersions, and only a strictly
				// positive result, meaning the catalogue version is newer, counts as an update.
				// Equal or older versions are reported as installed.
				String a42Version = ApplicationUtils.formatVersionPadded(a42App.getVersion());
				// if A42 version is greater than installed version, mark as update
				appStatus = ApplicationUtils.compareVersions(a42Version, currentVersion) > 0 ? AppInstallStatus.APP_UPDATE
						: AppInstallStatus.APP_INSTALLED;
			}
		}
		else
		{
			// App is not installed.
			appStatus = AppInstallStatus.APP_NOT_INSTALLED;
		}
		return appStatus;
	}

	/**
	 * Writes to the database only when the newly computed status differs from the one the item
	 * carried in. So callers that preload the stored status avoid redundant writes and repeated
	 * featured-item resets.
	 */
	public void refreshAppStatus(ApplicationCatalogueItem appItem)
	{
		AppInstallStatus prevStatus = appItem.getAppStatus();
		appItem.setAppStatus(computeAppStatus(appItem, getInstalledPackageInfo(context, appItem.getPackageName())));
		if (prevStatus != appItem.getAppStatus())
		{
			getDataStore().getCatalogItemTableController().setStatus(appItem, appItem.getAppStatus());
			if (appItem.getAppStatus() == AppInstallStatus.APP_UPDATE)
			{
				// When an app turns into an available update, the first gallery (or else carousel)
				// item for its package loses its viewed and notified flags, so it is surfaced
				// again.
				removeFeaturedItem(appItem.getPackageName());
			}
		}
	}

	/**
	 * Called with one package name; updates every catalogue entry for that package with the
	 * installed version name and code and the new status. Both version values are null when the
	 * package is absent. For example, an installed versionCode of 42 is stored as the string "42".
	 */
	public List<ApplicationCatalogueItem> refreshPackageItems(String packageName)
	{
		CatalogItemTableController catalogTable = getDataStore().getCatalogItemTableController();
		List<ApplicationCatalogueItem> appItems = catalogTable.getAllByPackageName(packageName);
		if (appItems != null)
		{
			PackageInfo packageInfo = getInstalledPackageInfo(context, packageName);
			for (ApplicationCatalogueItem appItem : appItems)
			{
				String appVersionName = packageInfo == null || packageInfo.versionName == null ? null : packageInfo.versionName;
				String appVersionCode = packageInfo == null ? null : packageInfo.versionCode + "";
				AppInstallStatus appStatus = computeAppStatus(appItem, packageInfo);
				catalogTable.setAttribute(appItem, appVersionName, appVersionCode);
				catalogTable.setStatus(appItem, appStatus);
			}
			// Runs once per call whenever entries were found, whether or not any status changed,
			// unlike refreshAppStatus.
			removeFeaturedItem(packageName);
		}
		return appItems;
	}

	/**
	 * Without includingPrivate it removes synced catalogue content: home links, categories,
	 * introduction, retry-after entries and links. With it, it also removes the session token and
	 * widget cookie, message centre messages, client settings, reporting identity and
	 * translations, and schedules a database wipe.
	 */
	public void clearAllData(boolean includingPrivate)
	{
		logMessage("deleting catalog data...");

		getDataStore().getHomeLinkTableController().deleteAllHomeLinks();

		getDataStore().getCategoryTableController().deleteAllCategories();
		getDataStore().getIntroController().deleteIntroduction();

		// Retry-after entries are tied to the links being deleted, so they are cleared together.
		getDataStore().getRetryAfterController().clear();

		getDataStore().getLinkTableController().deleteAllLinks();

		if (includingPrivate)
		{
			logMessage("deleting private data...");
			SecureToken secureToken = AppSettings.getSecureToken(context);

			if (secureToken != null)
			{
				logMessage("Deleting widget cookie.");
				StartWidget.delCookie(secureToken.getDomain(), "SSPID");
				AppSettings.clearVfgSsoToken(context);
			}

			// Clean message center inbox
			try
			{
				// Any exception while reading or deleting messages is logged and swallowed, so the
				// rest of the private wipe still runs.
				if (ay.j())
				{
					com.urbanairship.richpush.b_2 inbox = ay.a().q();
					Set messages = inbox.g();
					logMessage("deleting (" + messages.size() + ") message center messages");
					inbox.b(messages);
				}
			}
			catch (Exception e)
			{
				logError("deleting message center messages - Messages could not be retrieved (", e);
			}

			UrbanAirshipHelper.getInstance().reset();

			// Delete client specific settings
			AppSettings.clearClientSettings(context);
			SmapiController.getInstance().setIdentifier(null);
			SmapiController.getInstance().setLocale(null);

			getDataStore().getClientTranslationsTableController().clear();
			getDataStore().getClientTranslationsTableController().clear();

			// The wipe task is queued on the main thread's looper, so it runs after this method
			// returns rather than inline, even when called from the main thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new WipeDbTask(this));
		}
		else
		{
			// Only the non-private path drops this setting; the private path relies on
			// clearClientSettings and the database wipe instead.
			AppSettings.remove(context, "setting.self_update_dialog");
		}
	}

	/**
	 * Every remote step follows the same rule: BAD_REQUEST is rethrown and aborts the whole sync,
	 * while other communication errors are logged and the sync goes on with whatever is stored
	 * locally. The returned Home is marked modified when the server marked it so or a root
	 * category was freshly fetched. It is null only when nothing could be fetched and no home
	 * links are stored.
	 */
	public Home syncHome(boolean fromCache, long cacheTime) throws CommunicationException
	{
		boolean modified = false;
		Home home = null;

		SOCommunicationController communicationController = new SOCommunicationController(context);

		String selfLink = EnvironmentConfig.getUrl(context);
		HomeLinks homeLinks = getDataStore().getHomeLinkTableController().getHomeLinks();

		Link prevHomeLink = homeLinks == null ? null : homeLinks.getSelf();
		// A missing stored link, a missing href or any href differing from the configured
		// environment URL counts as an environment switch.
		if (prevHomeLink == null || prevHomeLink.getHref() == null || !prevHomeLink.getHref().equals(selfLink))
		{
			// Delete all current data when the stored home link does not match the selected environment
			logMessage("deleting root category data when main url changes. old link: " + prevHomeLink);
			// Non-private data and stored key pins are dropped so content from the old environment
			// is never mixed in. A fresh self link pointing at the new URL is then used for the
			// request.
			clearAllData(false);
			AppSettings.remove(context, "setting.public_key_pins");
			prevHomeLink = new Link();
			prevHomeLink.setHref(selfLink);
		}

		try
		{
			home = communicationController.getHome(prevHomeLink, fromCache);
		}
		catch (CommunicationException e)
		{
			logError("Error retrieving home data", e);
			if (e.getError() == CommunicationError.OPCO_UNSUPPORTED)
			{
				logMessage("Unsupported OPCO! delete all data...");
				// An unsupported operator wipes everything, private data included. The sync then
				// continues with a null home and falls back to stored links, which the wipe has
				// just deleted, so it normally returns null below.
				clearAllData(true);
				home = null;
			}
			else
			{
				if (e.getError() == CommunicationError.BAD_REQUEST)
				{
					throw e;
				}
			}
		}

		if (home != null)
		{
			saveHome(home);
		}

		// Read again after saveHome so that the freshly saved links, not the ones loaded before
		// the request, drive the remaining fetches.
		homeLinks = getDataStore().getHomeLinkTableController().getHomeLinks();
		if (home == null)
		{

			if (homeLinks == null)
			{
				// Nothing available locally: root urls cannot be found
				logMessage("home links NOT found. abort sync...");
				return null;
			}

			// Make sure we can continue syncing using known home links from local storage
			home = new Home();
			home.setLinks(homeLinks);
		}

		Link translationLink;
		if (homeLinks != null && (translationLink = homeLinks.getClientTranslations()) != null)
		{
			try
			{
				ClientTranslations clientTranslations = communicationController.getClientTranslations(translationLink, fromCache);
				if (clientTranslations != null)
				{
					getDataStore().getClientTranslationsTableController().insertAll(clientTranslations.getTranslations(), true);
					getDataStore().getLinkTableController().saveLink(translationLink);
				}
			}
			catch (CommunicationException e)
			{
				logError("Error retrieving translations data", e);
				if (e.getError() == CommunicationError.BAD_REQUEST)
				{
					throw e;
				}
			}
		}

		Link remoteSettingsLink;
		if (homeLinks != null && (remoteSettingsLink = homeLinks.getRemoteSettings()) != null)
		{
			try
			{
				RemoteSettings remoteSettings = communicationController.getRemoteSettings(remoteSettingsLink, fromCache);
				if (remoteSettings != null)
				{
					KeyValueDao settingsStore = getDataStore().getRemoteSettingsTableController();
					// Existing scalar settings are replaced only when the response carries at
					// least one scalar. For example, an empty scalar map inserts nothing and keeps
					// the stored values, while a map of two entries clears the table first and
					// leaves exactly those two.
					boolean deleteAll = ( remoteSettings.getScalars() != null && !remoteSettings.getScalars().isEmpty() );
					settingsStore.insertAll(remoteSettings.getScalars(), deleteAll);
					settingsStore.insertMultiValues(remoteSettings.getVectors());
					getDataStore().getLinkTableController().saveLink(remoteSettingsLink);
				}
			}
			catch (CommunicationException e)
			{
				logError("Error retrieving remote settings data", e);
				if (e.getError() == CommunicationError.BAD_REQUEST)
				{
					throw e;
				}
			}
		}

		// If user has not accept terms and conditions yet, call introduction if url is available
		if (!AppSettings.isTermsAndConditionsAccepted(context) && home.getIntroduction() == null
				&& home.getLinks() != null && home.getLinks().getIntroduction() != null)
		{
			Introduction introduction = null;
			try
			{
				introduction = communicationController.getIntroduction(home.getLinks().getIntroduction(), fromCache);
			}
			catch (CommunicationException e)
			{
				logError("Error retrieving Introduction.", e);
				if (e.getError() == CommunicationError.BAD_REQUEST)
				{
					throw e;
				}
			}
			if (introduction != null)
			{
				getDataStore().getIntroController().saveIntroduction(introduction);
				// The introduction's images are synced and a user sync event is posted right away,
				// without waiting for the image pass at the end of the sync. The event cast needs
				// the context itself to be a HugoApplication.
				ImageSyncManager imageSyncManager = new ImageSyncManager((HugoApplication) context
						.getApplicationContext(), communicationController);
				imageSyncManager.syncImages(getDataStore().getLinkTableController().getImageLinks());
				// Post event to register change
				SyncDataEvent syncDataEvent = new SyncDataEvent(null, SyncTrigger.USER, cacheTime, false);
				((HugoApplication) context).onSyncEvent(syncDataEvent);
			}
		}

		if (home.getLinks() != null && home.getLinks().getGroupTags() != null)
		{
			try
			{
				GroupTags groupTags = communicationController.getGroupTags(home.getLinks().getGroupTags(), fromCache);
				if (groupTags != null && groupTags.getDevicePropertiesTag() != null)
				{
					// Device-property tags are resolved against Build before storing, and
					// unresolvable ones are dropped from the list.
					resolveDeviceProperties(groupTags.getDevicePropertiesTag());
				}
				home.setGroupTags(groupTags);
			}
			catch (CommunicationException e)
			{
				logError("Error retrieving Group tags.", e);
				if (e.getError() == CommunicationError.BAD_REQUEST)
				{
					throw e;
				}
			}
		}
		// Runs even when no tags were fetched. A null value makes saveGroupTags delete every
		// stored tag of all three behaviours.
		saveGroupTags(home.getGroupTags());

		// The root category is requested only when home did not embed it; modified is set only
		// when that request returns one.
		if (home.getRootCategory() == null && home.getLinks() != null && home.getLinks().getRootCategory() != null)
		{
			try
			{
				Category rootCategory = communicationController.getRootCategory(fromCache);

				home.setRootCategory(rootCategory);
				if (rootCategory != null)
				{
					modified = true;
				}
			}
			catch (CommunicationException e)
			{
				logError("Error retrieving root category data", e);
				if (e.getError() == CommunicationError.BAD_REQUEST)
				{
					throw e;
				}
			}
		}

		// A null category is just logged, which keeps the stored root category untouched.
		saveRootCategory(home.getRootCategory());

		if (home.getRootCategory() == null)
		{
			// Falls back to the stored root category so that subcategories can still be synced
			// when the server returned none.
			home.setRootCategory(getDataStore().getCategoryTableController().getCategoryWithLinks());
		}

		if (home.getRootCategory() != null && home.getRootCategory().getSubCategories() == null && home.getRootCategory().getLinks() != null)
		{
			// Subcategories are fetched only when the root has links but no embedded list. This
			// call sits outside any try, so every CommunicationException here, not just
			// BAD_REQUEST, leaves syncHome.
			List<SubCategory> subCategories = communicationController.getSubCategories(home.getRootCategory().getName(), fromCache);
			home.getRootCategory().setSubCategories(subCategories);
		}

		if (home.getRootCategory() != null && home.getRootCategory().getSubCategories() != null)
		{
			saveSubCategories(communicationController, fromCache, home.getRootCategory().getName(), home.getRootCategory()
					.getSubCategories());
		}

		ImageSyncManager imageSyncManager = new ImageSyncManager((HugoApplication) context.getApplicationContext(),
				communicationController);
		// Images are synced from every image link now stored, including those saved by the
		// category and item steps above.
		imageSyncManager.syncImages(getDataStore().getLinkTableController().getImageLinks());

		// Runs last so it sees the final set of links written during this sync.
		RetryAfterManager.removeUnusedLinks(context);
		home.setModified(home.isModified() || modified);
		return home;
	}

	/**
	 * Returns true as soon as any dynamic item name is stored, whether or not a refresh was needed
	 * or succeeded. The catalogue timestamp is rewritten on each pass of the loop.
	 */
	public boolean refreshDynamicItems()
	{
		boolean refreshed = false;
		for (String catalogItemName : getDataStore().getCatalogItemLinkTableController().getDynamicItemNames())
		{
			// Always loads the static copy; refreshDynamicItem then picks the dynamic link from
			// it.
			CatalogueItem catalogueItem = loadCatalogueItem(catalogItemName, false);
			refreshDynamicItem(catalogueItem);
			refreshed = true;
			// write current time stamp for sync catalog to settings
			AppSettings.setCatalogLastUpdate(context, System.currentTimeMillis());
		}
		return refreshed;
	}

	/**
	 * Does nothing for a null or unexpired item. For an expired one it fetches the dynamic version
	 * and saves it, or records a failure type on the passed item.
	 */
	private void refreshDynamicItem(CatalogueItem catalogueItem)
	{
		if (catalogueItem != null)
		{
			if (catalogueItem.isDynamicExpired())
			{
				Link dynamicLink;
				// A dynamic item's link is read from the stored links of its static counterpart,
				// while a static item carries its dynamic link itself.
				if (catalogueItem.isDynamic())
				{
					dynamicLink = getDataStore().getCatalogItemLinkTableController().getCatalogItemLinks(catalogueItem.getName(), false)
							.getDynamic();
				}
				else
				{
					dynamicLink = catalogueItem.getLinks().getDynamic();
				}
				logMessage("fetching dynamic item: " + catalogueItem.getName() + " expires: "
						+ (dynamicLink == null ? null : dynamicLink.getExpiration()));
				try
				{
					SOCommunicationController communicationController = new SOCommunicationController(context);
					CatalogueItem item = communicationController.getCatalogueItem(dynamicLink, true, true);
					// A response naming a different item is treated as a server error and is not
					// saved, so it cannot overwrite another item's row.
					if (item != null && !catalogueItem.getName().equals(item.getName()))
					{
						catalogueItem.setDynamicFailed(DashboardDynamic.Error.SERVER_ERROR);
					}
					else if (item != null)
					{
						// The dynamic copy takes the subcategory and rank of the static one, so it
						// appears in the same place in the catalogue.
						item.setSubCategoryName(catalogueItem.getSubCategoryName());
						item.setRank(catalogueItem.getRank());

						// Only links that already have a database id (above zero) are updated; a
						// link without one is not inserted here.
						if (dynamicLink != null && dynamicLink.getId() > 0)
						{
							getDataStore().getLinkTableController().updateLink(dynamicLink);
						}
						logMessage("save dynamic item: " + catalogueItem.getName() + " links: " + item.getLinks());
						saveItemWithTags(communicationController, true, item);
					}
				}
				catch (CommunicationException e)
				{
					logError("error refreshing dynamic item " + catalogueItem.getName(), e);
					// Network and authentication failures keep their own types; every other
					// communication error is reported as a server error.
					catalogueItem.setDynamicFailed(e.getError() == CommunicationError.NETWORK_ERROR ? DashboardDynamic.Error.NETWORK_ERROR
							: (e.getError() == CommunicationError.AUTHENTICATION_ERROR ? DashboardDynamic.Error.AUTHENTICATION_ERROR
									: DashboardDynamic.Error.SERVER_ERROR));
				}
			}
		}
	}

	/**
	 * Group tags are fetched only when the item did not embed them. Any fetch error, BAD_REQUEST
	 * included, is logged and the item is still saved without tags.
	 */
	private void saveItemWithTags(SOCommunicationController communicationController, boolean fromCache, CatalogueItem item)
	{
		CatalogItemTableController catalogItemTableController = getDataStore().getCatalogItemTableController();
		if (item.getGroupTags() == null && item.getLinks() != null && item.getLinks().getGroupTags() != null)
		{
			try
			{
				item.setGroupTags(communicationController.getGroupTags(item.getLinks().getGroupTags(), fromCache));
			}
			catch (CommunicationException e)
			{
				logError("Error retrieving Group tags for item '" + item.getName() + "'.", e);
			}
		}
		if (item.getGroupTags() != null && item.getGroupTags().getDevicePropertiesTag() != null)
		{
			resolveDeviceProperties(item.getGroupTags().getDevicePropertiesTag());
		}
		catalogItemTableController.save(item);
	}

	/**
	 * Each tag names a field; its value is looked up with Helper.getStaticFieldValue on Build
	 * first, then on Build.VERSION, and stored as the tag. A tag whose field is in neither is
	 * removed from the list in place, so callers see only resolved tags.
	 */
	private void resolveDeviceProperties(List<DevicePropertiesTag> devicePropertiesTagList)
	{
		if (devicePropertiesTagList != null)
		{
			for (int i = 0; i < devicePropertiesTagList.size(); i++)
			{
				DevicePropertiesTag devicePropertiesTag = devicePropertiesTagList.get(i);
				String value = Helper.getStaticFieldValue(Build.class, devicePropertiesTag.getProperty());
				if (value == null)
				{
					value = Helper.getStaticFieldValue(Build.VERSION.class, devicePropertiesTag.getProperty());
				}
				if (value != null)
				{
					devicePropertiesTag.setTag(value);
				}
				else
				{
					// Stepping the index back keeps the element that shifted into this slot from
					// being skipped.
					devicePropertiesTagList.remove(i--);
				}
			}
		}
	}

	/**
	 * Both branches store the links the same way; the stored-links check only changes the log
	 * text. Each successful save also initialises Pollux and syncs its data.
	 */
	private void saveHome(Home home)
	{
		if (home == null)
		{
			logMessage("cannot save home!");
		}
		else
		{
			logMessage("saving home...");
			HomeLinksTableController homeLinkTable = getDataStore().getHomeLinkTableController();
			if (homeLinkTable.getHomeLinks() == null)
			{
				// Insert
				logMessage("creating home links...");
				homeLinkTable.saveHomeLinks(home.getLinks());
				logMessage("home links created");
			}
			else
			{
				// Update
				logMessage("updating home links... " + home.getLinks());
				homeLinkTable.saveHomeLinks(home.getLinks());
			}
			PolluxManager polluxManager = new PolluxManager();
			polluxManager.initializePollux(context.getApplicationContext());
			polluxManager.syncPolluxData(context);
		}
	}

	/**
	 * Two phases. First, a behaviour absent or empty in the response has all its stored tags
	 * deleted. Then stored tags equal to ones in the response are kept, the rest are deleted, and
	 * the response tags are saved. For example, stored A, B and C with a response of not-installed
	 * A and eligibility C deletes B and saves A and C.
	 */
	private void saveGroupTags(GroupTags groupTags)
	{
		// Remove tags based on their behaviour when missing from the current sync
		GroupTagsTableController groupTagsTableController = getDataStore().getUaGroupTagsTableController();
		if (groupTags == null || groupTags.getNotInstalledTag() == null || groupTags.getNotInstalledTag().isEmpty())
		{
			logMessage("There's no group tags (not-installed) in server response, delete them all.");
			groupTagsTableController.deleteByBehavior("not-installed");
		}
		if (groupTags == null || groupTags.getDevicePropertiesTag() == null || groupTags.getDevicePropertiesTag().isEmpty())
		{
			logMessage("There's no group tags (device-properties) in server response, delete them all.");
			groupTagsTableController.deleteByBehavior("device-properties");
		}
		if (groupTags == null || groupTags.getEligibilityTag() == null || groupTags.getEligibilityTag().isEmpty())
		{
			logMessage("There's no group tags (set-tag) in server response, delete them all.");
			groupTagsTableController.deleteByBehavior("set-tag");
		}
		
		// Remove selectively tags missing in the response
		if (groupTags != null)
		{
			// Read after the behaviour deletions above, so the list holds only tags whose
			// behaviour is still present in the response.
			List tags = groupTagsTableController.getAllTags();
			if (!tags.isEmpty() && groupTags.getNotInstalledTag() != null && !groupTags.getNotInstalledTag().isEmpty())
			{
				tags.removeAll(groupTags.getNotInstalledTag());
			}
			if (!tags.isEmpty() && groupTags.getDevicePropertiesTag() != null && !groupTags.getDevicePropertiesTag().isEmpty())
			{
				tags.removeAll(groupTags.getDevicePropertiesTag());
			}
			if (!tags.isEmpty() && groupTags.getEligibilityTag() != null && !groupTags.getEligibilityTag().isEmpty())
			{
				tags.removeAll(groupTags.getEligibilityTag());
			}
			if (!tags.isEmpty())
			{
				logMessage("Removing missing tags: " + tags);
				groupTagsTableController.deleteTags(tags);
			}
			groupTagsTableController.saveTags(groupTags);
		}
	}

	private void saveRootCategory(Category category)
	{
		if (category == null)
		{
			logMessage("root category is null (content is not modified)");
		}
		else
		{
			// Save the root category record in DB
			CategoryTableController categoryTable = getDataStore().getCategoryTableController();
			boolean deleted = false;
			String rootCategory = categoryTable.getRootCategoryName();
			// A different stored root name means the root has been replaced. The old category is
			// deleted and the new one goes through the insert branch instead of an update.
			if (rootCategory != null && !rootCategory.equals(category.getName()))
			{
				// delete old category
				logMessage("delete previous category: " + rootCategory + "...");
				categoryTable.deleteCategory(rootCategory);
				deleted = true;
			}

			if (rootCategory != null && !deleted)
			{
				// Update existing category
				logMessage("updating category " + category.getName());
				// Same root name: the row is updated and the stored root link takes the new etag
				// and expiration, so the next request can be conditional.
				categoryTable.updateCategory(category);

				// Save new links configuration
				if (category.getLinks() != null && category.getLinks().getSelf() != null)
				{
					HomeLinks homeLinks = getDataStore().getHomeLinkTableController().getHomeLinks();
					Link rootCategoryLink = homeLinks == null ? null : homeLinks.getRootCategory();
					if (rootCategoryLink != null && category.getLinks() != null && category.getLinks().getSelf() != null)
					{
						rootCategoryLink.setEtag(category.getLinks().getSelf().getEtag());
						rootCategoryLink.setExpiration(category.getLinks().getSelf().getExpiration());
						getDataStore().getLinkTableController().saveLink(rootCategoryLink);
					}
				}
			}
			else
			{
				// Insert new category
				if (category.getName() != null)
				{
					logMessage("inserting category: " + category.getName());
					categoryTable.saveCategory(category);
				}
				else
				{
					logMessage("cannot insert an invalid category: " + category.getName() + "...");
				}

				// Add also root category link to the table
				HomeLinks homeLinks = getDataStore().getHomeLinkTableController().getHomeLinks();
				Link rootCategoryLink = homeLinks == null ? null : homeLinks.getRootCategory();
				if (rootCategoryLink != null && category.getLinks() != null && category.getLinks().getSelf() != null)
				{
					rootCategoryLink.setEtag(category.getLinks().getSelf().getEtag());
					rootCategoryLink.setExpiration(category.getLinks().getSelf().getExpiration());
					getDataStore().getLinkTableController().saveLink(rootCategoryLink);
				}
			}

			// Save category groups
			CategoryGroupTableController categoryGroupTableController = getDataStore()
					.getCategoryGroupTableController();
			List<String> categoryGroups = categoryGroupTableController.getGroupNames();
			// Stored groups are pruned only when some exist. A category with no groups drops them
			// all; otherwise only names missing from the new group map are deleted, before the new
			// ones are saved.
			if (categoryGroups != null && !categoryGroups.isEmpty())
			{
				if (category.getGroups() == null || category.getGroups().isEmpty())
				{
					logMessage("Delete all groups of " + category.getName() + " category.");
					categoryGroupTableController.deleteAllGroups();
				}
				else
				{
					for (String oldGroup : categoryGroups)
					{
						if (!category.getGroups().containsKey(oldGroup))
						{
							logMessage("Deleting old group " + oldGroup + " from " + category.getName() + " category.");
							categoryGroupTableController.deleteGroup(oldGroup);
						}
					}
				}
			}
			if (category.getGroups() != null && !category.getGroups().isEmpty())
			{
				logMessage("Insert or replace category " + category.getName());
				categoryGroupTableController.saveGroups(category.getName(), category.getGroups());
			}
		}
	}

	/**
	 * Brings the stored subcategories of one category in line with the new list. Names missing
	 * from it are deleted, and the rest are inserted or updated with their links, catalogue items
	 * and groups. A change to any catalogue item updates the catalogue timestamp and triggers
	 * duplicate removal.
	 */
	private void saveSubCategories(SOCommunicationController communicationController, boolean fromCache, String categoryName, List<SubCategory> subCategories)
	{
		logMessage("saving sub-categories for category name: " + categoryName);
		SubCategoryTableController subCategoryTable = getDataStore().getSubCategoryTableController();
		List<SubCategory> subCategoriesInDB = subCategoryTable.getSubCategories(categoryName);

		boolean catalogModified = false;
		// Delete sub-cats that are not present in the new list of the new sync
		for (SubCategory subCategory : subCategoriesInDB)
		{
			boolean shouldDeleteSubCategory = true;
			for (SubCategory newSubCategory : subCategories)
			{
				// Matches by name only, so a renamed subcategory is deleted and re-inserted.
				if (subCategory.getName().equals(newSubCategory.getName()))
				{
					shouldDeleteSubCategory = false;
					break;
				}
			}
			if (shouldDeleteSubCategory)
			{
				logMessage("deleting old subcategory: " + subCategory.getName());
				subCategoryTable.deleteSubCategory(subCategory.getName());
			}
		}
		for (SubCategory subCategory : subCategories)
		{
			// Save sub-category links
			if (!subCategoryTable.hasSubCategory(categoryName, subCategory))
			{
				subCategoryTable.insertSubCategory(categoryName, subCategory);
			}
			else
			{
				subCategoryTable.updateSubCategory(categoryName, subCategory);
			}

			// Save links and catalogue items
			if (subCategory.getLinks() != null && subCategory.getLinks().getSelf() != null)
			{
				getDataStore().getLinkTableController().saveLink(subCategory.getLinks().getSelf());
			}

			// The save call comes before the || so it runs for every subcategory even after an
			// earlier one has already reported a change.
			catalogModified = subCategory.getCatalogItems() != null ? saveCatalogueItems(communicationController,
					fromCache, subCategory.getName(), subCategory.getCatalogItems())
					|| catalogModified : catalogModified;

			// Save cat groups
			SubCategoryGroupTableController subcategoryGroupTableController = getDataStore()
					.getSubCategoryGroupTableController();
			List<String> subcategoryGroups = subcategoryGroupTableController.getGroupNames(subCategory.getName());
			// Same pruning as root category groups, scoped to this subcategory's name.
			if (subcategoryGroups != null && !subcategoryGroups.isEmpty())
			{
				if (subCategory.getGroups() == null || subCategory.getGroups().isEmpty())
				{
					logMessage("Delete all groups of " + subCategory.getName() + " subcategory.");
					subcategoryGroupTableController.deleteGroups(subCategory.getName());
				}
				else
				{
					for (String oldGroup : subcategoryGroups)
					{
						if (!subCategory.getGroups().containsKey(oldGroup))
						{
							logMessage("Deleting old group " + oldGroup + " from " + subCategory.getName()
									+ " subcategory.");
							subcategoryGroupTableController.deleteGroup(subCategory.getName(), oldGroup);
						}
					}
				}
			}
			if (subCategory.getGroups() != null && !subCategory.getGroups().isEmpty())
			{
				logMessage("Insert or replace subcategory " + subCategory.getName());
				subcategoryGroupTableController.insertGroups(subCategory.getName(), subCategory.getGroups());
			}
		}
		if (catalogModified)
		{
			logMessage("One or more catalog items were modified. Updating LastCatalogUpdateTimestamp");
			AppSettings.setCatalogLastUpdate(context, System.currentTimeMillis());
			
			// Remove visible duplications between Gallery-like & Carousel subcats
			removeDuplicateItems(subCategories);
		}
	}
	
	
	/**
	 * Sorts the list in place with RankComparator and then claims CTAs and packages for gallery
	 * subcategories before carousel ones, so an offer repeated in a carousel loses to the gallery
	 * copy. If anything was claimed, every stored static item of these subcategories whose name
	 * was not collected as unique is marked viewed.
	 */
	private void removeDuplicateItems(List<SubCategory> subCategories) 
	{
		
		// First sort categories by their rank
		Collections.sort(subCategories, new RankComparator(this)); 		

		HashSet<String> ctaSet = new HashSet<String>();
		HashSet<String> packageSet = new HashSet<String>();
		HashSet<String> uniqueSet = new HashSet<String>(); 		
		
		// Collect all Gallery-like Catalog items & their links 
		Map<String, HashSet<String>> diffMap = collectUniqueItems(subCategories, CatalogueLayout.GALLERY, ctaSet, packageSet, uniqueSet);
		// collectUniqueItems adds to the passed sets and returns those same sets in the map, so
		// these assignments keep the same objects for the next pass.
		ctaSet = diffMap.get("cta");
		packageSet = diffMap.get("package");
		uniqueSet = diffMap.get("unique");	
		
		diffMap = collectUniqueItems(subCategories, CatalogueLayout.CAROUSEL, ctaSet, packageSet, uniqueSet);		
		ctaSet = diffMap.get("cta");
		packageSet = diffMap.get("package");
		uniqueSet = diffMap.get("unique");		
		
		// If no item had a CTA or package, duplicates cannot exist and no item is marked.
		if(!ctaSet.isEmpty() || !packageSet.isEmpty()) {
			
			// Find CatalogItems to mark as viewed
			CatalogItemTableController catalogItemTableController = getDataStore().getCatalogItemTableController();
			List<String> namesToClear = new LinkedList<String>();
			
			for(SubCategory sc : subCategories)
			{
				List<CatalogueItem> li = (List<CatalogueItem>) (List) catalogItemTableController.getStaticItemsBySubcategory(sc.getName());
				
				for (CatalogueItem catalogueItem :  li) 
				{
					if(!uniqueSet.contains(catalogueItem.getName()))
					{
						namesToClear.add(catalogueItem.getName());
					}
				}
			}

			if (Logger.isFileLogEnabled()) {
				logMessage("Found duplicates : " + TextUtils.join(", ", namesToClear));
			}
			// Mark duplicate items as viewed
			catalogItemTableController.markDuplicatesViewed(namesToClear);
		}
	}
	
	
	/**
	 * For each unviewed, non-campaign item of the given layout, it takes the store and web CTA
	 * hrefs and, for apps, the package name. The item is unique when it has none of them, or when
	 * none was seen before; in that case it claims them all. For example, a gallery item with
	 * package p claims p, and a later carousel item with package p is left out of uniqueSet.
	 */
	private Map<String, HashSet<String>> collectUniqueItems(List<SubCategory> subCategories, 
			final CatalogueLayout layout, HashSet<String> ctaSet, HashSet<String> packageSet, HashSet<String> uniqueSet)
	{
		
		for(SubCategory sc : subCategories)
		{
			// Select all items of the current SubCategory
			List li = getDataStore().getCatalogItemTableController().getStaticItemsBySubcategory(sc.getName());
			
			// Filter out SubCategories that are not of "layout" style
			if(sc.getStyle().getItemLayout() == layout)
			{
				for (CatalogueItem item :  (List<CatalogueItem>) li) 
				{		
					final String name = item.getName();
					final boolean dynamic = item.isDynamic();
					
					// Read the viewed flag of the item
					boolean viewed = getDataStore().getCatalogItemTableController().getBooleanColumn(name, dynamic, "viewed");
					item.setViewed(viewed);
					boolean isCampaign = ( item instanceof CampaignCatalogueItem );

					// Viewed items are neither unique nor claimants, so an already seen item does
					// not stop a later unviewed copy from being kept. Campaign items are always
					// kept.
					if ( viewed || isCampaign ) {
						
						if ( isCampaign ) {
							
							// Always add Campaign elements
							uniqueSet.add(name);
						}

					} else {
						// Find CTA of this element
						String ctaStore = getDataStore().getLinkTableController().getCatalogItemHref(name, dynamic, "http://a42.ixvoza.com/rels/a42/cta/app/store");
						String ctaWeb   = getDataStore().getLinkTableController().getCatalogItemHref(name, dynamic, "http://a42.ixvoza.com/rels/a42/cta/web");

						String pName = null;
						
						if ( item instanceof ApplicationCatalogueItem ) {
						
						   pName = ((ApplicationCatalogueItem)item).getPackageName();
						}
						
						// Keep the element only if none of its CTAs or its package was collected before
						if ( ctaStore == null && ctaWeb == null && pName == null ) {
							
							uniqueSet.add(name);
						} else if (
									( ( ctaStore == null || !ctaSet.contains(ctaStore) )   	    && 
								      ( ctaWeb   == null || !ctaSet.contains(ctaWeb) )         &&
								      ( pName == null || !packageSet.contains(pName) )   
								    ) 
							) 
						{
							if  (ctaStore != null ) ctaSet.add(ctaStore);
							if ( ctaWeb != null )  ctaSet.add(ctaWeb);
							if ( pName != null ) packageSet.add(pName);
							
							uniqueSet.add(name);
						} 
					}
				} // end-of-for							
			}
		}

		// Prepare the return map
		Map<String, HashSet<String>> diffMap = new HashMap<String, HashSet<String>> ();

		diffMap.put("cta", ctaSet);

		diffMap.put("package", packageSet);
		
		diffMap.put("unique", uniqueSet);
		
		return diffMap;
	}
	
		
	/**
	 * Clears viewed and notified only for the first name found, checking items stored under
	 * gallery first and carousel only when gallery has none.
	 */
	private void removeFeaturedItem(String packageName) 
	{
		CatalogItemTableController catalogItemTableController = getDataStore().getCatalogItemTableController();
		List<String> items = catalogItemTableController.findNamesByPackageValue(packageName, "gallery");
		
		if (!items.isEmpty()) {
			String name = items.get(0);	
			
			//For only 1 featured Item (FI)
			catalogItemTableController.clearViewed(name);
			catalogItemTableController.clearNotified(name);
		} else {
			
			items = catalogItemTableController.findNamesByPackageValue(packageName, "carousel");

			if (!items.isEmpty()) {
				String name = items.get(0);				

				//For only 1 featured Item (FI)
				catalogItemTableController.clearViewed(name);
				catalogItemTableController.clearNotified(name);
			}
			
		}
		
	}

	/**
	 * Returns true when any stored item was deleted or any new item saved, so any non-empty list
	 * reports a change. Stored static items of the subcategory that are missing from the new list
	 * are deleted, where membership uses the items' equals.
	 */
	private boolean saveCatalogueItems(SOCommunicationController communicationController, boolean fromCache, String subCategoryName, List<CatalogueItemBase> catalogueItemBases)
	{
		CatalogItemTableController catalogItemTableController = getDataStore().getCatalogItemTableController();

		logMessage("save catalog items for sub-category: " + subCategoryName + " total items: "
				+ (catalogueItemBases == null ? 0 : catalogueItemBases.size()));

		// Search in current sub-category
		List<CatalogueItem> itemsInDB = catalogItemTableController.getItemsBySubcategory(subCategoryName, false);
		boolean catalogModified = false;

		if (itemsInDB != null)
		{
			// delete static catalog item that are not in the new items list
			for (CatalogueItem itemInDB : itemsInDB)
			{
				if (!catalogueItemBases.contains(itemInDB))
				{
					// item is no longer linked with subCategory
					logMessage("catalog item not found in the new sync. deleting " + itemInDB.getName());
					catalogItemTableController.delete(itemInDB);
					catalogModified = true;
				}
			}
		}

		for (CatalogueItemBase base : catalogueItemBases)
		{
			CatalogueItem catalogueItem = (CatalogueItem) base;
			if (catalogueItem != null)
			{
				catalogueItem.setSubCategoryName(subCategoryName);

				if (catalogueItem.getLinks() != null && catalogueItem.getLinks().getCarousel() != null)
				{
					for (Link carouselLink : catalogueItem.getLinks().getCarousel())
					{
						// Carousel links without a content type get type "1" before saving.
						if (carouselLink != null && carouselLink.getContentType() == null)
						{
							carouselLink.setType("1");
						}
					}
				}
				// Delete the dynamic version when the url of the item is changed or its dynamic link is gone
				for (int i = 0; itemsInDB != null && i < itemsInDB.size(); i++)
				{
					CatalogueItem itemInDB = itemsInDB.get(i);
					if (itemInDB.getName().equals(catalogueItem.getName()))
					{
						if (catalogueItem.hasDynamicVersion())
						{
							String dynamicLinkHref = catalogueItem.getLinks().getDynamic().getHref();
							if (dynamicLinkHref != null
									&& itemInDB.getName().equals(catalogueItem.getName())
									&& itemInDB.getLinks() != null
									&& itemInDB.getLinks().getSelf() != null
									&& dynamicLinkHref.equals(itemInDB.getLinks().getSelf().getHref()))
							{
								logMessage("dynamic catalog item url changed. deleting dynamic version: "
										+ itemInDB.getName());
								catalogItemTableController.deleteByName(itemInDB.getName(), true);
							}
						}
						else if (itemInDB.hasDynamicVersion())
						{
							logMessage("dynamic catalog item is missing now. deleting dynamic version: "
									+ itemInDB.getName());
							catalogItemTableController.deleteByName(itemInDB.getName(), true);
						}
						break;
					}
				}
				// doNotNotify items are saved as already notified, so they never produce a
				// notification.
				if ( catalogueItem.isDoNotNotify() ) {

					logMessage("Item " + catalogueItem.getName() + " is set to doNotNotify. Save it as notified");
					catalogueItem.setNotified(true);
				}

				logMessage("Saving catalog item name: " + catalogueItem.getName() + " group="
						+ catalogueItem.getGroup() + " sub-cat=" + catalogueItem.getSubCategoryName()
						+ " doNotNotify=" + catalogueItem.isDoNotNotify() + " notified="
						+ catalogueItem.isNotified());
				saveItemWithTags(communicationController, fromCache, catalogueItem);
				catalogModified = true;
				if (catalogueItem instanceof ApplicationCatalogueItem)
				{
					// If the fetched item is an application, take the app status from the previous catalogue and set
					// this value in the new catalogue
					ApplicationCatalogueItem appItem = (ApplicationCatalogueItem) catalogueItem;
					// The previous stored status is copied onto the new app item before
					// refreshAppStatus. The refresh then writes and resets the featured item only
					// if the status really changed since the last sync, not on every save.
					if (itemsInDB != null)
					{
						int appItemIndex = itemsInDB.indexOf(appItem);
						if (appItemIndex != -1)
						{
							CatalogueItem catalogueItemInDB = itemsInDB.get(appItemIndex);
							// The stored status is reused only when the stored entry was of type
							// "app"; otherwise the item starts from whatever status it was parsed
							// with.
							if (catalogueItemInDB != null && "app".equals(catalogueItemInDB.getType()))
							{
								AppInstallStatus prevStatus = getDataStore().getCatalogItemItemTableController()
										.getStatus(catalogueItemInDB.getName());
								if (prevStatus != null)
								{
									appItem.setAppStatus(prevStatus);
								}
							}
						}
					}
					refreshAppStatus(appItem);
				}
			}
		}
		return catalogModified;
	}

	public Introduction getIntroduction()
	{
		return getDataStore().getIntroController().getIntroduction();
	}

	private void logMessage(String message)
	{
		// Every log line carries the same prefix so this class's messages can be picked out of the
		// shared log.
		Logger.log("StartOneContentManager " + message);
	}

	private void logError(String message, Exception e)
	{
		logMessage(message);
		Logger.log(e);
	}

	/**
	 * Returns the home-links table's update-app link, which resetHomeLinks clears.
	 */
	public Link getRootLink()
	{
		return getDataStore().getHomeLinkTableController().getUpdateAppLink();
	}

	public void resetHomeLinks()
	{
		getDataStore().getHomeLinkTableController().clearUpdateAppLink();
	}

	/**
	 * True when stored home links offer at least one of the three authorization routes; false when
	 * no home links are stored.
	 */
	public boolean hasAuthorizationLinks()
	{
		HomeLinks homeLinks = getDataStore().getHomeLinkTableController().getHomeLinks();
		return homeLinks != null
				&& (homeLinks.getAuthorize() != null || homeLinks.getCheckAuthorization() != null || homeLinks
						.getAuthorizeWithToken() != null);
	}

	/**
	 * The passed token is dereferenced for its SSPID whenever the link is present, so it must then
	 * be non-null. The parameter is replaced by the returned token, which is saved only when
	 * non-null; success means a new token came back.
	 */
	public boolean checkAuthorizationWithSspid(SecureToken secureToken, Link checkAuthorizationLink)
	{
		boolean success = false;
		if (checkAuthorizationLink == null)
		{
			logMessage("The check-authorization link is null. Don't perform request.");
		}
		else
		{
			SOCommunicationController communicationController = new SOCommunicationController(context);
			secureToken = communicationController.checkAuthorization(checkAuthorizationLink, secureToken.getSSPID());
			logMessage("New secure token: " + secureToken);
			if (secureToken != null)
			{
				AppSettings.saveSecureToken(context, secureToken);
			}

			if (secureToken != null)
			{
				success = true;
			}
		}
		return success;
	}

	/**
	 * Uses the plain authorize request with no existing credential. Any returned token is saved
	 * and counts as success.
	 */
	public boolean checkAuthorization(Link checkAuthorizationLink)
	{
		boolean success = false;
		if (checkAuthorizationLink == null)
		{
			logMessage("The check-authorization link is null. Don't perform request.");
		}
		else
		{
			SOCommunicationController communicationController = new SOCommunicationController(context);
			SecureToken secureToken = communicationController.authorize(checkAuthorizationLink);
			logMessage("New secure token: " + secureToken);
			if (secureToken != null)
			{
				AppSettings.saveSecureToken(context, secureToken);
			}

			if (secureToken != null)
			{
				success = true;
			}
		}
		return success;
	}

	public boolean authorizeWithToken(String currentToken, Link authorizeWithTokenLink)
			throws UnsupportedEncodingException
	{
		boolean success = false;
		if (authorizeWithTokenLink == null)
		{
			logMessage("The authorization-with-token link is null. Don't perform request.");
		}
		else
		{
			SOCommunicationController communicationController = new SOCommunicationController(context);
			SecureToken secureToken = communicationController.authorizeWithToken(authorizeWithTokenLink, currentToken);
			logMessage("New secure token: " + secureToken);
			if (secureToken != null)
			{
				AppSettings.saveSecureToken(context, secureToken);
			}

			// The VFG SSO token is cleared whenever a request was made, whether or not a new
			// secure token came back.
			AppSettings.clearVfgSsoToken(context);

			if (secureToken != null)
			{
				success = true;
			}
		}
		return success;
	}

	/**
	 * Returns an empty list for a null or empty package name. Otherwise it gathers not-installed
	 * tags naming that package from item tags, skipping expired dynamic items, and then adds every
	 * matching tag from the generic group tag table.
	 */
	public List<NotInstalledTag> getNotInstalledTags(String packageName)
	{
		List<NotInstalledTag> notInstalledTagList = new ArrayList<NotInstalledTag>();
		if (!TextUtils.isEmpty(packageName))
		{
			// search in catalog items
			List<CatalogueItem> catalogueItems = getDataStore().getCatalogItemTableController().getItemsByGroupTag(
					"not-installed");
			for (CatalogueItem catalogueItem : catalogueItems)
			{
				if (catalogueItem.isDynamic() && catalogueItem.isDynamicExpired())
				{
					continue;
				}
				if (catalogueItem.getGroupTags().getNotInstalledTag() != null)
				{
					for (NotInstalledTag notInstalledTag : catalogueItem.getGroupTags().getNotInstalledTag())
					{
						if (packageName.equals(notInstalledTag.getApplication()))
						{
							notInstalledTagList.add(notInstalledTag);
						}
					}
				}
			}

			// search in generic group tags
			List<NotInstalledTag> notInstalledTags = getDataStore().getUaGroupTagsTableController()
					.getNotInstalledTagsByCondition(packageName);
			notInstalledTagList.addAll(notInstalledTags);
		}
		return notInstalledTagList;
	}

	/**
	 * Merges the generic stored tags with the tags of every item the table returns, skipping items
	 * without tags and expired dynamic items. The item tags are appended to the lists the table
	 * controller returned.
	 */
	public GroupTags getAllGroupTags()
	{
		DatabaseHelper dataStore = getDataStore();
		GroupTags groupTags = new GroupTags();
		groupTags.setNotInstalledTag(dataStore.getUaGroupTagsTableController().getNotInstalledTags());
		groupTags.setDevicePropertiesTag(dataStore.getUaGroupTagsTableController().getDevicePropertiesTags());
		groupTags.setEligibilityTag(dataStore.getUaGroupTagsTableController().getEligibilityTags());

		List<CatalogueItem> allItems = dataStore.getCatalogItemTableController().getItemsByGroupTag(null);
		for (CatalogueItem item : allItems)
		{
			if (item.getGroupTags() == null)
			{
				continue;
			}
			if (item.isDynamic() && item.isDynamicExpired())
			{
				continue;
			}
			if (item.getGroupTags().getNotInstalledTag() != null)
			{
				for (NotInstalledTag tag : item.getGroupTags().getNotInstalledTag())
				{
					groupTags.getNotInstalledTag().add(tag);
				}
			}
			if (item.getGroupTags().getDevicePropertiesTag() != null)
			{
				for (DevicePropertiesTag tag : item.getGroupTags().getDevicePropertiesTag())
				{
					groupTags.getDevicePropertiesTag().add(tag);
				}
			}
			if (item.getGroupTags().getEligibilityTag() != null)
			{
				for (EligibilityTag tag : item.getGroupTags().getEligibilityTag())
				{
					groupTags.getEligibilityTag().add(tag);
				}
			}
		}
		// Filter installed packages from not-installed tags
		if (groupTags.getNotInstalledTag() != null)
		{
			Iterator<NotInstalledTag> iterator = groupTags.getNotInstalledTag().iterator();
			while (iterator.hasNext())
			{

				NotInstalledTag notInstalledTag = iterator.next();
				// A not-installed tag is kept only when it names an application that is not
				// installed; empty names are dropped too.
				if (TextUtils.isEmpty(notInstalledTag.getApplication())
						|| ApplicationUtils.isInstalled((Application) context, notInstalledTag.getApplication()))
				{
					iterator.remove();
				}
			}
		}
		return groupTags;
	}

	/**
	 * Writes through the application's database controller. Only when the row was actually written
	 * does it set the in-memory flag and refresh badges, so a failed write leaves both unchanged.
	 */
	public boolean markItemViewed(CatalogueItem catalogueItem)
	{
		logMessage("Marking item " + catalogueItem.getName() + " as read (always the static version)");
		BaseApplication app = (BaseApplication) context;
		CatalogItemTableController catalogItemTableController = app.getDatabaseController()
				.getCatalogItemTableController();
		boolean written = catalogItemTableController.markViewed(catalogueItem);
		if (written)
		{
			catalogueItem.setViewed(true);
			app.refreshBadges();
		}
		return written;
	}

	public void updateCoExistenceRecord(String key, String value)
	{
		CoexistenceProviderClient coexistenceProviderClient = new CoexistenceProviderClient(
				context.getContentResolver());
		// setValue's result is treated as a count of updated rows; the update is logged only when
		// it is above zero, and the client is released either way.
		if (CoExistenceHelper.setValue(coexistenceProviderClient, key, value) > 0)
		{
			logMessage("Co-Existence '" + key + "' with '" + value + "' updated on "
					+ "com.ixvoza.vodafone360updates");
		}
		coexistenceProviderClient.release();
	}

	/**
	 * Returns the value the subcategory table stores as the background colour for that name.
	 */
	public String getSubCategoryLabel(String subCategoryName)
	{
		SubCategoryTableController subCategoryTableController = getDataStore().getSubCategoryTableController();
		String label = subCategoryTableController.getBackgroundColor(subCategoryName);
		return label;
	}

}
