/*
 * Runs as an intent service that reacts to package added, replaced and removed broadcasts and to
 * install, uninstall and dismissal push intents, and it is also the InstallerListener for every
 * installer object it creates. Installs are wrapped as AppInstallerObject instances and passed to
 * the application's installer manager, which reports back through onStatusUpdate,
 * onApplicationDownloadProgress and onApplicationInstallationError. Depending on the event, these
 * callbacks update catalogue rows in the database, forward to an optional outside listener, and
 * drive showNotification. The installedNames and updatedNames lists, currentItem,
 * lastNotificationId and lastDownloadNotifyTime are shared across callbacks to group, de-duplicate
 * and throttle notifications. A package event for this app's own package runs the post-upgrade
 * path, which restarts sync and may relaunch the main activity.
 */
package com.ixvoza.vodafone360updates.installer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat.Builder;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.AbstractIntentService;
import com.ixvoza.vodafone360updates.agent.NotificationType;
import com.ixvoza.vodafone360updates.agent.SyncService;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.AppInstallStatus;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemTableController;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.push.InstallPushCommand;
import com.ixvoza.vodafone360updates.push.PushCommand;
import com.ixvoza.vodafone360updates.push.PushUserAction;
import com.ixvoza.vodafone360updates.push.UninstallPushCommand;
import com.ixvoza.vodafone360updates.reporting.SmapiController;
import com.ixvoza.vodafone360updates.reporting.entities.user.conversation.ConversationLabel;
import com.ixvoza.vodafone360updates.utils.ApplicationUtils;
import com.ixvoza.vodafone360updates.utils.InstallCommandHandler;
import com.ixvoza.vodafone360updates.utils.NotificationUtils;
import com.ixvoza.vodafone360updates.utils.PackageEventHelper;
import com.ixvoza.vodafone360updates.utils.PackageManagerUtils;
import com.ixvoza.vodafone360updates.utils.ServiceStarter;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.helpers.TermsAndConditionsHelper;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class InstallerService extends AbstractIntentService implements InstallerListener
{
	/**
	 * Outside listener that receives forwarded installer callbacks. setInstallerListener never
	 * stores this service here, so forwarding cannot call back into these same methods.
	 */
	private InstallerListener installerListener;
	
	/**
	 * Assigned in doWork, and replaced by every installApplications call with the context passed
	 * in. The push and package handlers dereference it, so one of these must have run before they
	 * do.
	 */
	private HugoApplication application;
	
	/**
	 * Display names of apps installed (here) or updated (next field) in the current batch. They
	 * decide single versus multiple titles and shared notification ids. They are cleared after the
	 * last installation's notification, or on a silent run, a cancel or a memory error.
	 */
	private List<String> installedNames = new ArrayList<String>();
	private List<String> updatedNames = new ArrayList<String>();
	
	/**
	 * Makes doWork do its lookup only on the first call.
	 */
	private boolean initialized;
	
	/**
	 * Cache used by findCatalogueItem, holding the last catalogue item it loaded by name.
	 */
	private ApplicationCatalogueItem currentItem;
	/**
	 * Percentage of the last notification shown. It is reset to -1 whenever findCatalogueItem
	 * loads a different item, so the first notification for that item is never suppressed as a
	 * repeat.
	 */
	private int lastNotificationId;
	/**
	 * Time in milliseconds of the last download-progress notification, used for the 1200 ms
	 * throttle in showNotification.
	 */
	private long lastDownloadNotifyTime;
	/**
	 * Set by onTaskRemoved. Once it is true, a DOWNLOAD_FINISHED status removes the foreground
	 * notification instead of updating it.
	 */
	private boolean taskRemoved;
	
	public InstallerService()
	{
		super("InstallerService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		super.onHandleIntent(intent);
		// A null intent is logged and otherwise ignored.
		if(intent == null)
		{
			logMessage("Received null intent");
			return;
		}
		
		String action = intent.getAction();
		// Dispatch is by action. There are three system package broadcasts and two push command
		// actions, plus the dismissal action that comes from the delete intent built in
		// showPushNotification. Any other action is silently ignored.
		if(Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| Intent.ACTION_PACKAGE_REPLACED.equals(action))
		{
			logMessage("PackageBroadcastReceiver: Started Agent with " + action);
			handlePackageEvent(intent, action);
		}
		else if("com.ixvoza.vodafone360updates.action.push.app.install".equals(action))
		{
			handleInstallPush(intent);
		}
		else if("com.ixvoza.vodafone360updates.action.push.app.uninstall".equals(action))
		{
			handleUninstallPush(intent);
		}
		else if("com.ixvoza.vodafone360updates.action.user_confirmed.dismissed".equals(action))
		{
			handleDismissedPush(intent);
		}
	}
	
	@Override
	protected void doWork()
	{
		// Initialisation runs once. Later calls return at once and leave the application field as
		// set.
		if(initialized)
			return;
		
		initialized = true;
		logMessage("Initializing...");
		
		application = (HugoApplication)getApplication();
		
		logMessage("Installer service initialized!");
	}
	
	public void setInstallerListener(InstallerListener installerListener)
	{
		// Passing this service in clears the listener instead of storing it, which avoids
		// forwarding a callback back to itself.
		if(installerListener != this)
			this.installerListener = installerListener;
		else
			this.installerListener = null;
	}
	
	/**
	 * Delegates with isArbitratedPush set to false.
	 */
	public void installApplications(Context context, List<ApplicationCatalogueItem> items, String entryPoint, InstallerListener listener)
	{
		installApplications(context, items, entryPoint, false, listener);
	}
	
    /**
     * The context must be the HugoApplication instance, because the cast fails otherwise. A null
     * listener keeps the listener already set. Each item becomes one AppInstallerObject with this
     * service as its callback. An empty list hands nothing to the installer manager.
     */
    public void installApplications(Context context, List<ApplicationCatalogueItem> items, String entryPoint, boolean isArbitratedPush, InstallerListener listener)
    {
        application = (HugoApplication) context;
        if (listener != null)
        {
            setInstallerListener(listener);
        }

        //build list of needed installer objects
        List<InstallerObject> objects = new ArrayList<InstallerObject>();
        for (ApplicationCatalogueItem item : items)
        {
            objects.add(new AppInstallerObject(application, item, entryPoint, isArbitratedPush, this));
        }

        //hand them over for installation
        if (!objects.isEmpty())
        {
            application.getInstallerManager().installApplications(objects);
        }
    }
	
	/**
	 * Same flow as the overload above, but the boolean comes before entryPoint. This selects a
	 * different AppInstallerObject constructor, so the argument order decides which overload and
	 * constructor are used.
	 */
	public void installApplications(Context context, List<ApplicationCatalogueItem> items, boolean notArbitratedPush, String entryPoint, InstallerListener listener)
	{
		application = (HugoApplication) context;
		if(listener != null)
			setInstallerListener(listener);
		
		//build list of needed installer objects
		List<InstallerObject> objects = new ArrayList<InstallerObject>();
		for(ApplicationCatalogueItem item : items)
		{
			objects.add(new AppInstallerObject(application, item, notArbitratedPush, entryPoint, this));
		}
		
		//hand them over for installation
		if(!objects.isEmpty())
			application.getInstallerManager().installApplications(objects);
	}
	
	/**
	 * Installs or uninstalls one push-delivered item through the installer manager. Any APK URL,
	 * hash and size stay null when the item has no APK link. This method relies on the application
	 * field already being set.
	 */
	public void installOrUninstallPushApplication(ApplicationCatalogueItem item, String commandId, String userExperience,
			boolean isUninstall, boolean isArbitratedPush, long messageId, InstallerListener listener)
	{
		if(listener != null)
			setInstallerListener(listener);
		
		AppInstallerObject installerObject;
		
		String urlInstallAPK = null;
		String hashString = null;
		Long size = null;
		if(item.getLinks() != null && item.getLinks().getApk() != null)
		{
			urlInstallAPK = item.getLinks().getApk().getHref();
			hashString = item.getLinks().getApk().getHash();
			size = item.getLinks().getApk().getSize();
		}
		// User-confirmed pushes are tagged "app_push". Every other user-experience value, silent
		// or notified, is tagged "auto_app_push".
		String entryPoint = PushUserAction.USER_CONFIRMED.getValue().equals(userExperience) ? "app_push" : "auto_app_push";
		installerObject = new AppInstallerObject((Application)application.getApplicationContext(), item, isArbitratedPush, entryPoint, urlInstallAPK, hashString, size, isUninstall, commandId, userExperience, messageId, this);
		application.getInstallerManager().installApplication(installerObject);
	}
	
	/**
	 * Cancels the installation of the given item.
	 */
	public void cancelInstallation(Context context, ApplicationCatalogueItem item)
	{
		((HugoApplication) context).getInstallerManager().cancelInstallation(item.getName());
	}
	
	/**
	 * Returns the installation statuses of the given items.
	 */
	public Map<String, InstallerStatus> getInstallingApplications(Context context, List<String> ids)
	{
		return ((HugoApplication)context.getApplicationContext()).getInstallerManager().getInstallationsStatus(ids);
	}
	
	public InstallerListener getInstallerListener()
	{
		return installerListener;
	}
	
	/**
	 * Synchronized because it reads and writes the shared currentItem and lastNotificationId. An
	 * empty id returns null and leaves the cache alone. The same name returns the cached item. A
	 * different name reloads from the client registry and resets lastNotificationId.
	 */
	private synchronized ApplicationCatalogueItem findCatalogueItem(String catalogueItemId)
	{
		if(TextUtils.isEmpty(catalogueItemId))
			return null;
		
		// try to get the catalogue item
		ApplicationCatalogueItem item = null;
		if(currentItem != null && currentItem.getName().equals(catalogueItemId))
			item = currentItem;
		else
		{
			currentItem = (ApplicationCatalogueItem) ((HugoApplication)getApplicationContext()).getClientRegistry().loadStaticItem(catalogueItemId);
			item = currentItem;
			lastNotificationId = -1;
		}
		
		return item;
	}
	
	/**
	 * Returns 0 for an empty id without touching the database. Otherwise it returns the error
	 * count stored for that catalogue item.
	 */
	private synchronized int getErrorCount(String catalogueItemId)
	{
		if(TextUtils.isEmpty(catalogueItemId))
			return 0;
		
		return DatabaseHelper.getInstance(getApplicationContext())
				.getCatalogItemItemTableController().getErrorCount(catalogueItemId);
	}
	
	/**
	 * Turns one installer event into at most one notification, or removes the foreground one.
	 * Status events pass percentage -1 and error NONE, errors pass status NONE, and progress
	 * passes DOWNLOAD_STARTED with a real percentage. The branches below depend on these
	 * combinations.
	 */
	private void showNotification(InstallationInfo info, InstallationStatus status,
			InstallationError result, int percentage, long secondsLeft)
	{
		// Push filtering works like this. A silent push never shows anything. A user-notified push
		// shows only the install-finished or uninstall-finished notification. A user-confirmed
		// push falls through and shows everything.
		if(info.isPush && (PushUserAction.SILENT.getValue().equals(info.userExperience) ||
				(PushUserAction.USER_NOTIFIED.getValue().equals(info.userExperience) &&
				status != InstallationStatus.INSTALL_FINISHED && status != InstallationStatus.UNINSTALL_FINISHED)))
			return;
		
		// These cases drop the foreground notification and reset both grouping lists, so the next
		// batch starts counting from zero.
		if(info.isSilent || status == InstallationStatus.CANCELLED || result == InstallationError.MEMORY_ERROR)
		{
			stopForeground(true);
			installedNames.clear();
			updatedNames.clear();
			return;
		}
		
		// try to get the catalogue item
		ApplicationCatalogueItem item = findCatalogueItem(info.id);
		// Nothing is shown when the item cannot be loaded, or when the call carries neither a
		// status nor an error.
		if(item == null || (status == InstallationStatus.NONE && result == InstallationError.NONE))
			return;
		
		// Suppresses repeats of progress. Two progress calls at 40% show only the first. Status
		// and error calls pass -1, so they never match here.
		if(percentage >= 0 && lastNotificationId == percentage)
			return; // don't show the same notification every time
		
		Builder builder;
		int notificationId = -1;
		int smallIcon = -1;
		
		builder = new NotificationCompat.Builder(getApplicationContext()).setWhen(System.currentTimeMillis());
		// Error notifications are built only when status is NONE, which is how
		// onApplicationInstallationError calls this method. Error kinds not listed leave the id at
		// -1, so nothing is posted.
		if(result != InstallationError.NONE)
		{
			if(status == InstallationStatus.NONE)
			{
				switch(result)
				{
					case GENERAL_ERROR:
					case DOWNLOAD_ERROR:
					case INSTALL_ERROR:
					case BATTERY_ERROR:
					{
						// shared id of the error notification
						notificationId = 11;
						smallIcon = R.drawable.ic_error_white_24dp;
						setErrorNotification(builder, result, item);
						break;
					}
				}
			}
		}
		else
		{
			switch(status)
			{
				case DOWNLOAD_FINISHED:
				{
					// After the task is removed, a finished download only clears the foreground
					// notification.
					if(taskRemoved)
					{
						stopForeground(true);
						return;
					}
				}
				// fall through
				case DOWNLOAD_STARTED:
				{
					// Only real progress calls are throttled. DOWNLOAD_FINISHED falls through here
					// without the check. For example, calls at 0 ms and 800 ms show only the
					// first. A call at 1300 ms shows, and 1300 becomes the new reference time.
					if(status == InstallationStatus.DOWNLOAD_STARTED)
					{
						long currentTime = new Date().getTime();
						long frequency = currentTime - lastDownloadNotifyTime;
						if(frequency < 1200)
						{
							return; // don't show the notification too frequent!
						}
						else
						{
							lastDownloadNotifyTime = currentTime;
						}
					}
				}
				// fall through
				case INSTALL_STARTED:
				{
					// The download, download-finished and install-started steps all reuse id 8.
					// Each new state therefore replaces the same ongoing notification.
					updateProgressNotification(builder, status, item, percentage, secondsLeft, info.isUpdate);
					// shared id of the ongoing download notification
					notificationId = 8;
					smallIcon = android.R.drawable.stat_sys_download;
					break;
				}
				case INSTALL_FINISHED:
				{
					builder.setAutoCancel(true);
					
					// check if it was updated/installed before. this is needed in
					// case of many application (no matter update or install), all
					// the notifications are sent, including last installed application
					boolean show = true;
					// Skips a second completion notification for a name already listed in this
					// batch, and drops the foreground notification.
					if(!info.isUpdate && installedNames.contains(item.getDisplayName()))
						show = false;
					if(info.isUpdate && updatedNames.contains(item.getDisplayName()))
						show = false;
					if(!show)
					{
						stopForeground(true);
						return;
					}
					
					// trying to determine which notification ID to use
					// based on the current installation status...
					boolean isLastInstallation = application.getInstallerManager().isLastInstallation();
					// This check runs before updateInstallNotification adds the name. Empty lists
					// plus the last installation therefore mean this is the only item in the
					// batch, so it gets its own id from its name.
					if(isLastInstallation && installedNames.isEmpty() && updatedNames.isEmpty())
					{
						// this is the only installation, use an id of its own
						notificationId = NotificationUtils.offsetNotificationId(item.getName().hashCode());
					}
					else
					{
						// use a shared notification for multiple installations
						notificationId = info.isUpdate ? 10 : 9;
					}
					
					// also set the content
					updateInstallNotification(builder, item, info.isUpdate, isLastInstallation, info.isPush, info.sessionId);
					smallIcon = R.drawable.ic_notification_icon;
					break;
				}
				case UNINSTALL_FINISHED:
				{
					builder.setAutoCancel(true);
					// The id is derived from the item name the same way as in
					// showPushNotification. An uninstall result therefore replaces any push
					// notification still shown for that item.
					notificationId = NotificationUtils.offsetNotificationId(item.getName().hashCode());
					String message = Translator.translate(getApplicationContext(), "so.notification.app.uninstalled.single");
					// The counter is always filled with 1 for this single-item message.
					message = Translator.replaceCounterAndTotal(message, null, "" + 1);
					String body = item.getDisplayName();
					
					builder.setContentTitle(message);
					builder.setContentText(body);
					
					reportNotification(NotificationUtils.joinTitleAndText(message, body), info.isPush ? "app_single_push_notification" : "app_single_notification", 
							item.getPackageName(), info.sessionId);
					smallIcon = R.drawable.ic_notification_icon;
					break;
				}
			}
		}
		
		// Only cases that picked an id post anything. lastNotificationId is then set to this
		// percentage, which is -1 for status calls, so only a repeated real percentage is skipped
		// later.
		if(notificationId != -1)
		{
			// apply the small icon picked above
			builder.setSmallIcon(smallIcon);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				builder.setSmallIcon(smallIcon).setColor(getResources().getColor(R.color.catalogue_red));
			
			// make sure you don't show this notification again
			lastNotificationId = percentage;
			
			// now build the intent
			setNotificationIntent(builder, notificationId, item, info.isUpdate, info.isUninstall, info.sessionId);
			
			// build and show the notification
			Notification notification = builder.build();
			// Id 8 is marked ongoing and not clearable, and it keeps the service in the
			// foreground. Any other id first leaves the foreground and then posts a normal
			// notification. After the last installation, the grouping lists are cleared.
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			if(notificationId == 8)
			{
				notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
				startForeground(notificationId, notification);
			}
			else
			{
				stopForeground(true);
				nm.notify(notificationId, notification);
				
				if(application.getInstallerManager().isLastInstallation())
				{
					installedNames.clear();
					updatedNames.clear();
				}
			}
		}
	}

	/**
	 * Fills the progress notification text. DOWNLOAD_FINISHED and INSTALL_STARTED show the app
	 * name and an installing or updating line with no bar. DOWNLOAD_STARTED shows a 0-100 bar, the
	 * percentage as content info, and a time-left line.
	 */
	private void updateProgressNotification(Builder builder,
			InstallationStatus status, ApplicationCatalogueItem item,
			long percentage, long secondsLeft, boolean isUpdate)
	{
		if(status == InstallationStatus.DOWNLOAD_FINISHED || status == InstallationStatus.INSTALL_STARTED)
		{
			// set title
			builder.setContentTitle(item.getDisplayName());
			
			// set the other text
			String message;
			if(isUpdate)
				message = Translator.translate(getApplicationContext(), "so.notification.app.updating");
			else
				message = Translator.translate(getApplicationContext(), "so.notification.app.installing");
			
			String body = Translator.replaceAppName(message, item.getDisplayName());
			builder.setContentText(body);
		}
		else if(status == InstallationStatus.DOWNLOAD_STARTED)
		{
			// set title
			String title = item.getDisplayName();
			builder.setContentTitle(title);
			
			String message = null;
			String body = null;
			
			// show progress > 0
			if(percentage < 0)
				percentage = 0;
			// Negative percentages, such as an unknown amount, are clamped to 0 before the bar and
			// the label are set.
			builder.setProgress(100, (int)percentage, false);
			
			// show percentage
			body = percentage + " %";
			builder.setContentInfo(body);
			
			// show the time left
			if(percentage != 100 && secondsLeft >= 0)
			{
				// The time-left line is written only below 100% and when secondsLeft is known (0
				// or more). Otherwise the content text is blanked.
				if(secondsLeft <= 60)
				{
					// Keeps an unfinished download from showing "0 seconds". For example, 95% with
					// 0 seconds left is shown as 1 second.
					if(percentage < 100 && secondsLeft == 0)
						secondsLeft++;
					
					if(secondsLeft == 1)
						message = Translator.translate(getApplicationContext(), "so.notification.app.progress.1sec");
					else
						message = Translator.translate(getApplicationContext(), "so.notification.app.progress.nsec");
					
					message = Translator.replaceCounterAndTotal(message, null, "" + secondsLeft);
				}
				else
				{
					// Minutes are rounded up by whole-minute division plus one. For example, 61 s
					// gives 61/60+1 = 2 minutes, and 120 s gives 3.
					secondsLeft = (secondsLeft / 60) + 1;
					if(secondsLeft == 1)
						message = Translator.translate(getApplicationContext(), "so.notification.app.progress.1min");
					else
						message = Translator.translate(getApplicationContext(), "so.notification.app.progress.nmin");
					
					message = Translator.replaceCounterAndTotal(message, null, "" + secondsLeft);
				}
			}
			else
			{
				builder.setContentText("");
			}
			
			if(message != null)
				builder.setContentText(message);
		}
	}
	
	/**
	 * Adds the item to the batch list for its kind, then picks the title. More than one entry uses
	 * the multiple.n title. A lone entry on the last installation, with the other list empty, uses
	 * the single title. Anything else uses multiple.first.
	 */
	private void updateInstallNotification(Builder builder, ApplicationCatalogueItem item, boolean isUpdate, boolean isLastInstallation, boolean isArbitratedPush, String sessionId)
	{
		String title = null;
		String body = null;
		
		List<String> currentList;
		if(isUpdate)
		{
			currentList = updatedNames;
			currentList.add(item.getDisplayName());
			
			if(updatedNames.size() > 1)
			{
				// updated multiple
				title = Translator.translate(getApplicationContext(), "so.notification.app.updated.multiple.n");
			}
			else if(isLastInstallation && installedNames.isEmpty())
			{
				// updated single
				title = Translator.translate(getApplicationContext(), "so.notification.app.updated.single");
			}
			else
			{
				// updated first of multiple
				title = Translator.translate(getApplicationContext(), "so.notification.app.updated.multiple.first");
			}
		}
		else
		{
			currentList = installedNames;
			currentList.add(item.getDisplayName());
			
			if(installedNames.size() > 1)
			{
				// installed multiple
				title = Translator.translate(getApplicationContext(), "so.notification.app.installed.multiple.n");
			}
			else if(isLastInstallation && updatedNames.isEmpty())
			{
				// installed single
				title = Translator.translate(getApplicationContext(), "so.notification.app.installed.single");
			}
			else
			{
				// installed first of multiple
				title = Translator.translate(getApplicationContext(), "so.notification.app.installed.multiple.first");
			}
		}
		
		// develop the title with the number...
		title = Translator.replaceCounterAndTotal(title, null, ""+currentList.size());
		// Example: two installs in one batch. The first gets multiple.first with counter 1. The
		// second gets multiple.n with counter 2 and body "A, B". Two or more names also add a
		// big-text style listing each name on its own line.
		builder.setContentTitle(title);
		
		// add body to the notification
		body = TextUtils.join(", ", currentList);
		if(!TextUtils.isEmpty(body))
			builder.setContentText(body);
		
		// show multiple names with a big style
		if(currentList.size() > 1)
		{
			BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(TextUtils.join("\n", currentList));
			builder.setStyle(style);
		}
		
		// A large icon is attempted only for a single new install on the last installation, with
		// no updates in the batch and with links present.
		if(isLastInstallation && !isUpdate && installedNames.size() == 1 && updatedNames.isEmpty() && item.getLinks() != null)
		{
			// check only if this was a single installation
			Bitmap icon = null;
			
			// Failing to load the thumbnail is only logged. The notification is still built, just
			// without a large icon.
			try
			{
				BaseApplication application = (BaseApplication) getApplicationContext();
				icon = application.getImageLoader().thumbnailForLink(item.getLinks().getIcon());
			}
			catch(Exception e)
			{
				logError("Error getting application icon", e);
			}
			
			if(icon != null)
			{
				// scale the icon
				Context context = getApplicationContext();
				int width = (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
				int height = (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
				// Before Lollipop the icon is scaled down by 1.5. For example, a 64-pixel
				// dimension becomes 42.
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
				{
					// scale down before Lollipop
					width = (int) ((float)width / 1.5f);
					height = (int) ((float)height / 1.5f);
				}
				Bitmap large = Bitmap.createScaledBitmap(icon, width, height, false);
				builder.setLargeIcon(large);
			}
		}
		
		// Only the size of the updated list selects the multiple report type. Everything else is
		// reported as a single notification, with the push variant when the installation was a
		// push.
		if(updatedNames.size() > 1)
		{
			reportNotification(NotificationUtils.joinTitleAndText(title, body), "app_multiple_notification", item.getPackageName(), sessionId);
		}
		else
		{
			reportNotification(NotificationUtils.joinTitleAndText(title, body), isArbitratedPush ? "app_single_push_notification" : "app_single_notification",
				item.getPackageName(), sessionId);
		}
	}
	
	/**
	 * A download error always gets the downloading title. Any other error picks the installing or
	 * updating title from whether the catalogue item is marked not installed.
	 */
	private void setErrorNotification(Builder builder, InstallationError result, ApplicationCatalogueItem currentItem)
	{
		if(result == InstallationError.DOWNLOAD_ERROR)
		{
			builder.setContentTitle(Translator.translate(getApplicationContext(), "so.label.error.downloading"));
			builder.setContentText(currentItem.getDisplayName());
			builder.setAutoCancel(true);
		}
		else
		{
			if(currentItem.isNotInstalled())
				builder.setContentTitle(Translator.translate(getApplicationContext(), "so.label.error.installing"));
			else
				builder.setContentTitle(Translator.translate(getApplicationContext(), "so.label.error.updating"));
			
			builder.setContentText(currentItem.getDisplayName());
			builder.setAutoCancel(true);
		}
	}
	
	private void setNotificationIntent(Builder builder, int notificationID, ApplicationCatalogueItem currentItem, boolean isUpdate, boolean isUninstall, String sessionId)
	{
		List<String> catalogNames = new ArrayList<String>();
		List<String> packageNames = new ArrayList<String>();

		// Builds the tap intent into MainActivity.
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		
		// 8 is the download notification, 11 the error notification
		if(notificationID == 8 || notificationID == 11 
				|| (isUpdate && updatedNames.size() == 1) || (!isUpdate && installedNames.size() == 1) || isUninstall)
		{
			// The download and error notifications, a batch with one name, and uninstalls are all
			// reported as single-app notifications carrying both catalogue and package names.
			// Batches with more names send only the catalogue names of the matching list.
			i.putExtra("com.ixvoza.startone.extra.notification_type", NotificationType.SINGLE_APPLICATION);
			catalogNames.add(currentItem.getName());
			packageNames.add(currentItem.getPackageName());
		}
		else
		{
			i.putExtra("com.ixvoza.startone.extra.notification_type", NotificationType.MULTIPLE_APPLICATION);
			catalogNames.addAll(isUpdate ? updatedNames : installedNames);
		}
		
		i.setAction("com.ixvoza.startone.action.notification_normal");
		i.putExtra("com.ixvoza.startone.extra.from_notification", true);
		i.putExtra("com.ixvoza.startone.extra.from_app_install_notification", true);
		i.putExtra("com.ixvoza.startone.extra.start.push.user_confirmed.uninstall", isUninstall);
		i.putExtra("com.ixvoza.startone.extra.start.push.command.id", sessionId);
		i.putExtra("com.ixvoza.startone.extra.notification_id", notificationID);
		i.putStringArrayListExtra("com.ixvoza.startone.extra.catalog_item_names", (ArrayList<String>)catalogNames);
		i.putStringArrayListExtra("com.ixvoza.startone.extra.package_names", (ArrayList<String>)packageNames);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// The request code is the current time truncated to int, so successive notifications
		// normally get separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras if the
		// codes collide.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int)System.currentTimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
	}

	/**
	 * Handles a package added, replaced or removed broadcast.
	 */
	private void handlePackageEvent(Intent broadcastIntent, String action)
	{
		// The package name comes from the broadcast data by stripping the "package:" prefix from
		// the data string.
		String packageName = broadcastIntent.getDataString().replaceFirst("package:", "");
		if (packageName == null || packageName.trim().isEmpty())
		{
		    logMessage("invalid package name: " + packageName);
			return;
		}
		
		logMessage("onPackageUpdate: " + packageName + " action: " + action);
		
		if("com.ixvoza.smhs".equals(packageName))
		{
		}
		
		// An install tracked by an AppInstallerObject is ignored here, because that installer
		// reports its own status through the listener callbacks.
		InstallationInfo info = application.getInstallerManager().findInstallerInfo(packageName);
		if(info != null)
		{
			if(info.callbackClass == AppInstallerObject.class)
			{
				// the intent comes from the installer itself
				logMessage("ignoring package update event (" + packageName + " / " + action + "). Agent is notified by the installer...");
				return;
			}
			
			// If the action does not match the tracked operation, for example an ADDED broadcast
			// for a tracked uninstall, the tracked info is dropped. The event is then handled as
			// untracked below.
			if(info.isUninstall && !Intent.ACTION_PACKAGE_REMOVED.equals(action))
			{
				info = null; // ignore action
			}
			else if(!info.isUninstall && Intent.ACTION_PACKAGE_REMOVED.equals(action))
			{
				info = null; // ignore action
			}
			
			// The system sends REMOVED and ADDED before REPLACED when a package is updated. A
			// tracked update therefore waits for REPLACED, so it is handled only once.
			if(info != null && info.isUpdate)
			{
				// listen only for the REPLACED action
				if(!action.equals(Intent.ACTION_PACKAGE_REPLACED))
				{
					logMessage("This is an update. Waiting for ACTION_PACKAGE_REPLACED.");
					return;
				}
			}
		}
		
		boolean isExternal = false;
		// Untracked events get fresh info built from the action. For example, REPLACED for another
		// package becomes an update that is not an uninstall, with status INSTALL_FINISHED and
		// isExternal true. Only this app's own package counts as not external.
		if(info == null)
		{
			isExternal = !getPackageName().equals(packageName);
			info = new InstallationInfo();
			info.packageName = packageName;
			info.isUninstall = Intent.ACTION_PACKAGE_REMOVED.equals(action);
			info.isUpdate = Intent.ACTION_PACKAGE_REPLACED.equals(action);
		}
		
		InstallationStatus status = info.isUninstall ? InstallationStatus.UNINSTALL_FINISHED : InstallationStatus.INSTALL_FINISHED;
		handleInstallationResult(info, status, isExternal);
		
		// stopSelf is only called for other packages. This app's own upgrade path keeps the
		// service running.
		if(isExternal)
		{
			// this installation was made by another APK.
			// the service can be stopped now
			stopSelf();
		}
	}
	
	/**
	 * Handles the installation result.
	 * @param info the installation info
	 * @param status final installation status
	 * @param isExternal whether this is an external installation or not
	 */
	private void handleInstallationResult(InstallationInfo info, InstallationStatus status, boolean isExternal)
	{
		// External events only refresh the catalogue row. Local events for this app's package run
		// the post-upgrade steps, and local events for other packages refresh the catalogue on
		// finished statuses.
		String packageName = info.packageName;
		if(isExternal)
		{
			logMessage("Installation of '" + packageName + "' is not local. Checking if catalogue needs update.");
			updateCatalogueItem(info, status, isExternal);
		}
		else
		{
			// local installation...
			if(status == InstallationStatus.UNINSTALL_STARTED)
				logMessage("Uninstallation of '" + packageName + "' is local.");
			else
				logMessage("Installation of '" + packageName + "' is local.");
			
			logMessage("Package update for: package => "+packageName+", status => "+status);
			// if we just installed Updates, lets start sync service
			if(getPackageName().equals(packageName))
			{
				// For this app's own package, every status except INSTALL_FINISHED is ignored.
				if (status != InstallationStatus.INSTALL_FINISHED)
				{
					logMessage("Wait for upgrade install finish... " + status);
					return;
				}

				// Auto-start defaults to true. When the setting was never stored, the upgrade
				// counts as manual. The app then starts only if the recorded local installation
				// matches this package, and that record is cleared so it applies once.
				boolean startOnUpgrade = AppSettings.getBooleanOrDefault(getApplicationContext(),
                        "setting.auto_start_after_upgrade", true);
				boolean manual = !AppSettings.contains(
                        getApplicationContext(), "setting.auto_start_after_upgrade");

				if (manual)
                {
                    // if processing a manual upgrade of Updates.apk, start only if it was local
                    startOnUpgrade = packageName.equals(SettingsManager.getLocalInstallation(application));
                    SettingsManager.setLocalInstallation(application, "");
                    logMessage("Upgrade may be manual or from an old version of Updates. Start it? " + startOnUpgrade);
                }

                boolean termsAccepted = AppSettings.isTermsAndConditionsAccepted(getApplicationContext());
				// If terms are not yet accepted, they are accepted only when the setup wizard was
				// viewed, its notification was sent, or it is still pending.
				if(!termsAccepted)
                {
                    if(SettingsManager.isSetupWizardViewed(application) || SettingsManager.isWizardNotificationSent(application) 
                        || SettingsManager.isSetupWizardPending(application))
                    {
                        logMessage("Auto-upgrade from Start ONE. Mark TCs as accepted.");
                        TermsAndConditionsHelper.acceptTerms(getApplicationContext(), true);
                    }
                    else
                    {
                        logMessage("Auto-upgrade from the SW. Do not mark TCs as accepted.");
                    }
                }

				logMessage("Handling auto-update..." + status + " start? " + startOnUpgrade + " updates? " + manual);
				
				// mark the first notification as skipped after an upgrade
				boolean firstCheck = !application.getClientRegistry().hasRootCategory();
                logMessage("first notification check: preload=" + SettingsManager.isPreloadedAutoUpdate(application)
                        + " updates=" + firstCheck);
				if (!SettingsManager.isPreloadedAutoUpdate(application) && !firstCheck)
                {
                    logMessage("mark first notification skipped after an upgrade");
				    AppSettings.setBoolean(this, "setting.first_notification_skipped", true);

                    logMessage("Mark welcome notification as shown after an upgrade from katniss.");
                    AppSettings.setWelcomeNotificationShown(getApplicationContext());
                }

				// set boot time before starting the sync service
				if (SyncService.isFirstBoot(application))
				{
					// The first-boot time is rebuilt from the elapsed time. For example, a current
					// time of 1,000,000 ms with 400,000 ms elapsed stores 600,000.
					long firstBootTimeStamp = System.currentTimeMillis() - application.getElapsedSinceFirstBoot();
					logMessage("Set boot time after upgrade with time in millis: " + firstBootTimeStamp);
					AppSettings.setLong(application, "setting.controller.firstboottimestamp", firstBootTimeStamp);
				}

                // Sync is started and leftover APKs are deleted before the auto-start checks. Both
                // therefore happen even when the app is not relaunched.
                ServiceStarter.startSyncServiceIntent(getApplicationContext());
					
				// now delete all the temporary files from phone's memory
				if(status == InstallationStatus.INSTALL_FINISHED || status == InstallationStatus.UNINSTALL_FINISHED)
				{
					InstallerManager.deleteApks(application);
				}

				// The relaunch continues only if auto-start is allowed and the event was an
				// update.
				if (!startOnUpgrade || !info.isUpdate)
                {
                    logMessage("auto-start after Updates package replace is disabled... "
                            + packageName + " " + status);
					return;
				}

				logMessage("Let's start the app after the upgrade...");

				SmapiController.getInstance().setConversationListener(application, ConversationLabel.LABEL_OPEN_AFTER_UPDATE);

                // Stores false for the auto-start setting read above, so a later run reads it as
                // both present and false.
                AppSettings.setBoolean(getApplicationContext(),
                        "setting.auto_start_after_upgrade", false);

				application.getClientRegistry().resetHomeLinks();

                // Preloaded and silent auto-updates reset their flags and return without launching
                // the app. The preloaded case also resets the setup-wizard status-report flag.
                if (SettingsManager.isPreloadedAutoUpdate(application))
                {
                    SettingsManager.setPreloadedAutoUpdate(application, false);
                    SettingsManager.setSilentAutoUpdate(application, false);
                    SettingsManager.setSetupWizardStatusReportSent(application, false);
                    logMessage("This is a preloaded auto-update...");
                    return;
                }

                if (SettingsManager.isSilentAutoUpdate(application))
                {
                    SettingsManager.setSilentAutoUpdate(application, false);
                    logMessage("This is a silent auto-update...");
                    return;
                }

				Class<?> mainClass = application.getMainActivityClass();
				Intent launchIntent = new Intent(application, mainClass);

				logMessage("This was a regular auto-update. Launching the application.");
				// Only this launching path refreshes the catalogue row for this app's own package.
				updateCatalogueItem(info, status, isExternal);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(launchIntent);
			}
			else
			{
				// another package has just been removed/added
				if(status == InstallationStatus.INSTALL_FINISHED || status == InstallationStatus.UNINSTALL_FINISHED)
				{
					// Other local packages refresh their catalogue row only on INSTALL_FINISHED or
					// UNINSTALL_FINISHED.
					logMessage("Updating catalog item information.");
					updateCatalogueItem(info, status, false);
				}
			}
		}
	}
	
	/**
	 * Updates the catalogue item of the installed or removed package.
     * Is called after local/external installations.
	 * @param info the installation info
	 * @param status Installation status
	 * @param isExternal Is external installation or not
	 */
	private void updateCatalogueItem(InstallationInfo info, InstallationStatus status, boolean isExternal)
	{
		// Updates the stored catalogue row for the package. Packages that are not in the catalogue
		// are only logged, and package listeners are not notified for them.
		String packageName = info.packageName;
		
		CatalogItemTableController catalogItemTableController = DatabaseHelper.getInstance(application).getCatalogItemTableController();
		ApplicationCatalogueItem item = catalogItemTableController.getByPackageName(packageName);
		if(item == null)
		{
			logMessage("The package '" + packageName + "' is not part of the catalogue.");
		}
		else
		{
			String version = item.getVersion();
			String versionCode = item.getVersionCode();
			
			if (status == InstallationStatus.INSTALL_FINISHED)
			{	
				String newVersion;
								
				// The installed versionName and versionCode are read from PackageManager. If the
				// package is not found, the stored version is reused and the stored versionCode is
				// kept.
				try
				{
					newVersion = ApplicationUtils.formatVersion(String.valueOf(getPackageManager()
																	.getPackageInfo(packageName, 0).versionName));
					versionCode = String.valueOf(getPackageManager()
																	.getPackageInfo(packageName, 0).versionCode);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					logError("", e);
					newVersion = version;
				}

				// For other packages this block only pauses 100 ms, or 200 ms for a replace, and
				// logs timestamps. It changes no state.
				if (!packageName.equals(getPackageName()))
				{
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					long regTime = System.currentTimeMillis();							
					Date dateObj = new Date(regTime);
					String dateTime = new SimpleDateFormat("HH:mm:ss:SSS").format(dateObj);

					logMessage("PackageBroadcastReceiver: External "
							+status+" for package("+packageName+") at "+regTime+ " - " + dateTime);
					if (info.isUpdate)
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					
						long packageReplaceTime = System.currentTimeMillis();							
				        Date packageReplaceObj = new Date(packageReplaceTime);
				        String replaceDateTime = new SimpleDateFormat("HH:mm:ss:SSS").format(packageReplaceObj);

						logMessage("PackageBroadcastReceiver: ACTION_PACKAGE_REPLACED "
							+status+" for package("+packageName+") at "+packageReplaceTime+ " - " + replaceDateTime);
					}
					else
					{
						logMessage("PACKAGE_ADDED received");
					}
				}

				// The row becomes APP_UPDATE when comparing the catalogue version with the
				// installed one gives a positive result, and APP_INSTALLED otherwise. The error
				// count is then reset and updates are disabled.
				boolean isUpdate = ApplicationUtils.compareVersions(version, newVersion) > 0;
				catalogItemTableController.setStatus(item,
                        !isUpdate ? AppInstallStatus.APP_INSTALLED : AppInstallStatus.APP_UPDATE);
				catalogItemTableController.setAttribute(item, newVersion, versionCode);
				catalogItemTableController.setErrorCount(item, 0);
				catalogItemTableController.setUpdateEnabled(item, false);
			}
			else if(info.isUninstall && item.isNotInstalled())
			{
				// else we have an uninstallation catalogue item was previously removed...
				long regTime = System.currentTimeMillis();							
				// Uninstalling a package whose row is already marked not installed only logs.
				Date dateObj = new Date(regTime);
				String dateTime = new SimpleDateFormat("HH:mm:ss:SSS").format(dateObj);

				logMessage("PackageBroadcastReceiver: External "
						+status+" for package("+packageName+") at "+regTime+ " - " + dateTime);
			}
			else
			{
                // reset the error count
                DatabaseHelper.getInstance(application).getCatalogItemTableController().setErrorCount(item, 0);
                // Any other status, such as a fresh uninstall, resets the error count to 0 and
                // disables the update flag.
                DatabaseHelper.getInstance(application).getCatalogItemTableController().setUpdateEnabled(item, false);
			}

            // Package listeners are told about every package found in the catalogue, with its
            // uninstall flag.
            PackageEventHelper.getInstance().onPackageChanged(application, info.packageName, info.isUninstall);
		}
	}
	
	/**
	 * The order is fixed: first the local handling and database update, then the outside listener,
	 * then the notification. Listener exceptions are logged, so the notification is still shown.
	 * Push events reach the listener only when user-confirmed.
	 */
	@Override
	public void onStatusUpdate(InstallationInfo info, InstallationStatus status)
	{
		// handle by the service, if needed
		handleInstallationResult(info, status, false);

		InstallerListener installerListener = getInstallerListener();
		if(installerListener != null)
		{
			if(!info.isPush || PushUserAction.USER_CONFIRMED.getValue().equals(info.userExperience))
	            try
	            {
				installerListener.onStatusUpdate(info, status);
	            }
	            catch (Exception e)
	            {
	                logError(e.getMessage(), e);
	            }
		}
		
		showNotification(info, status, InstallationError.NONE, -1, -1);
	}
	
	/**
	 * Progress goes to the listener under the same push rule, then becomes a DOWNLOAD_STARTED
	 * notification. No database state changes here.
	 */
	@Override
	public void onApplicationDownloadProgress(InstallationInfo info, int percentage, long secondsLeft)
	{
		// send the update to the listener, if available
		InstallerListener installerListener = getInstallerListener();
		if(installerListener != null)
		{
			if(!info.isPush || PushUserAction.USER_CONFIRMED.getValue().equals(info.userExperience))
	            try
	            {
				installerListener.onApplicationDownloadProgress(info, percentage, secondsLeft);
	            }
	            catch (Exception e)
	            {
	                logError(e.getMessage(), e);
	            }
		}
		
		// send the notification update
		showNotification(info, InstallationStatus.DOWNLOAD_STARTED, InstallationError.NONE, percentage, secondsLeft);
	}
	
	@Override
	public void onApplicationInstallationError(InstallationInfo info, InstallationError errorCode)
	{
		// Silent errors stop here. No error count, listener call, notification or report happens.
		if(info.isSilent)
			return; // ignore silent errors
		
		// The error count is raised unless this is a memory error with stopOnMemoryError set. It
		// is raised only for auto-update items. For example, a stored count of 2 becomes 3, in
		// both the item and the database.
		if(!info.stopOnMemoryError || errorCode != InstallationError.MEMORY_ERROR)
		{
			// try to get the catalogue item
			ApplicationCatalogueItem item = findCatalogueItem(info.id);
			if(item != null && info.isAutoUpdate)
			{
				int errorCount = getErrorCount(info.id) + 1;
				logMessage("Installation with error. Increasing error count to " + errorCount + " for " + info.id);
				item.setErrorCount(errorCount);
				DatabaseHelper.getInstance(application).getCatalogItemTableController().setErrorCount(item, errorCount);
			}
		}
		
		// send the update to the listener, if available
		InstallerListener installerListener = getInstallerListener();
		if(installerListener != null)
		{
			if(!info.isPush || PushUserAction.USER_CONFIRMED.getValue().equals(info.userExperience))
				try
				{
					installerListener.onApplicationInstallationError(info, errorCode);
				}
				catch (Exception e)
				{
					logError(e.getMessage(), e);
				}
		}
		
		// The notification uses status NONE, which is the only status under which showNotification
		// builds error notifications.
		showNotification(info, InstallationStatus.NONE, errorCode, -1, -1);
		
		// report the failure of the app installer objects
		if(info.callbackClass == AppInstallerObject.class)
		{
			// Failures of AppInstallerObject installs are reported as download failures below 100%
			// progress, and as install failures at 100%.
			if(info.downloadProgress < 100)
			{
				SmapiController.getInstance().sendAppDownload(info, errorCode);
			}
			else
			{
				SmapiController.getInstance().sendAppInstallResult(info, errorCode);
			}
		}
	}
	
	private void handleInstallPush(Intent intent)
	{
		InstallPushCommand command = null;
		ApplicationCatalogueItem currentItem = null;
		
		// Only an InstallPushCommand extra is handled. A missing extra or any other command type
		// is ignored.
		PushCommand item = (PushCommand) intent.getSerializableExtra("com.ixvoza.vodafone360updates.extra.push.object");
		if(item == null || !(item instanceof InstallPushCommand))
			return;
		
		command = (InstallPushCommand)item;
		if(!TextUtils.isEmpty(command.getPackageName()))
			currentItem = application.getDatabaseController().getCatalogItemTableController().getByPackageName(command.getPackageName());
		if(currentItem != null)
		{
			// User-confirmed pushes show a notification so the user can confirm. Notified and
			// silent pushes start the install at once, passing the command row id as the message
			// id.
			switch(command.getUserExperience())
			{
			case USER_CONFIRMED:
				showPushNotification(currentItem, command.getCommandId(), command.getRowId(), false);
				break;

			case USER_NOTIFIED:
			case SILENT:
				installOrUninstallPushApplication(currentItem, command.getCommandId(), command.getUserExperience().getValue(), false, false, command.getRowId(), null);
				break;

			default:
				break;
			}
		}
		else
		{
			// A package that is not in the catalogue, or an empty package name, is reported as an
			// error and its command row is deleted.
			logMessage("Application '" + command.getPackageName() + "' is not in the catalog.");
			SmapiController.getInstance()
				.sendPushCommandError("push_app_not_in_catalog", command.getPackageName(), command.getCommandId());
			// there was an error, just delete the entry from the DB
			InstallCommandHandler.deleteCommand(application, command.getRowId());
		}
	}
	
	private void handleUninstallPush(Intent intent)
	{
		UninstallPushCommand command = null;
		ApplicationCatalogueItem currentItem = null;
		
		PushCommand item = (PushCommand) intent.getSerializableExtra("com.ixvoza.vodafone360updates.extra.push.object");
		if(item != null)
		{
			command = (UninstallPushCommand)item;
			if(!TextUtils.isEmpty(command.getPackageName()))
				currentItem = application.getDatabaseController().getCatalogItemTableController().getByPackageName(command.getPackageName());
			if(currentItem != null)
			{
				// An uninstall is offered only for a package that is both in the catalogue and
				// installed. Otherwise an error is reported.
				if(PackageManagerUtils.isPackageInstalled(application, command.getPackageName()))
				{
					switch(command.getUserExperience())
					{
					case USER_CONFIRMED:
						showPushNotification(currentItem, command.getCommandId(), command.getRowId(), true);
						break;
	
					case USER_NOTIFIED:
					case SILENT:
						installOrUninstallPushApplication(currentItem, command.getCommandId(), command.getUserExperience().getValue(), true, false, command.getRowId(), null);
						break;
	
					default:
						break;
					}
				}
				else
				{
					logMessage("Application '" + command.getPackageName() + "' is not installed.");
					SmapiController.getInstance()
						.sendPushCommandError("push_app_not_installed", command.getPackageName(), command.getCommandId());
				}
			}
			else
			{
				logMessage("Application '" + command.getPackageName() + "' is not in the catalog.");
				SmapiController.getInstance()
					.sendPushCommandError("push_app_not_in_catalog", command.getPackageName(), command.getCommandId());
			}
			// The command row is deleted on every path where a command was present, whichever
			// branch ran.
			InstallCommandHandler.deleteCommand(application, command.getRowId());
		}
	}
	
	private void handleDismissedPush(Intent intent)
	{
		// The id and package come from the extras put on the delete intent in
		// showPushNotification.
		String commandId = intent.getStringExtra("com.ixvoza.vodafone360updates.extra.push.id");
		String packageName = intent.getStringExtra("com.ixvoza.vodafone360updates.extra.push.application");
		
		SmapiController.getInstance().sendPushCommandError("push_notification_dismissed", packageName, commandId);
	}
	
	private void showPushNotification(ApplicationCatalogueItem currentItem, String commandId, long commandRowId, boolean isUninstall)
	{
		// delete the DB entry
		InstallCommandHandler.deleteCommand(getApplicationContext(), commandRowId);
		
		// The command row has already been deleted at this point. When push notifications are
		// turned off in settings, the command is therefore dropped with nothing shown.
		boolean canShowNotification = AppSettings.getBoolean(application, "setting.notification.pushnotifications");
		if(!canShowNotification)
		{
			logMessage("Not allowed to show push notifications.");
			return;
		}
		
		int notificationID = -1;
		
		// Two MainActivity intents carry the same extras. Tapping the body uses the normal action,
		// and tapping the button uses the action variant, so the two PendingIntents stay distinct.
		Intent intent = new Intent(application, MainActivity.class);
		Intent actionIntent = new Intent(application, MainActivity.class);
		
		PendingIntent deleteIntent;
		// Delete intent back into this service. When the notification is dismissed, it starts the
		// dismissal handling in onHandleIntent.
		Intent deleteIntentActivity = new Intent(application, InstallerService.class);
		
		List<String> catalogNames = new ArrayList<String>(1);
		List<String> packageNames = new ArrayList<String>(1);
		
		notificationID = NotificationUtils.offsetNotificationId(currentItem.getName().hashCode());
		
		catalogNames.add(currentItem.getName());
		packageNames.add(currentItem.getPackageName());
		
		intent.setAction("com.ixvoza.startone.action.notification_normal");
		actionIntent.setAction("com.ixvoza.startone.action.notification_action");
		
		intent.putExtra("com.ixvoza.startone.extra.from_notification", true);
		actionIntent.putExtra("com.ixvoza.startone.extra.from_notification", true);
		
		intent.putExtra("com.ixvoza.startone.extra.notification_id", notificationID);
		actionIntent.putExtra("com.ixvoza.startone.extra.notification_id", notificationID);
		
		intent.putStringArrayListExtra("com.ixvoza.startone.extra.catalog_item_names", (ArrayList<String>)catalogNames);
		actionIntent.putStringArrayListExtra("com.ixvoza.startone.extra.catalog_item_names", (ArrayList<String>)catalogNames);
		
		intent.putStringArrayListExtra("com.ixvoza.startone.extra.package_names", (ArrayList<String>)packageNames);
		actionIntent.putStringArrayListExtra("com.ixvoza.startone.extra.package_names", (ArrayList<String>)packageNames);
		
		intent.putExtra("com.ixvoza.startone.extra.notification_type", NotificationType.PUSH_USER_CONFIRMED);
		actionIntent.putExtra("com.ixvoza.startone.extra.notification_type", NotificationType.PUSH_USER_CONFIRMED);
		
		intent.putExtra("com.ixvoza.startone.extra.start.push.user_confirmed", true);
		actionIntent.putExtra("com.ixvoza.startone.extra.start.push.user_confirmed", true);
		
		intent.putExtra("com.ixvoza.startone.extra.start.push.command.id", commandId);
		actionIntent.putExtra("com.ixvoza.startone.extra.start.push.command.id", commandId);
		
		intent.putExtra("com.ixvoza.startone.extra.start.push.user_confirmed.uninstall", isUninstall);
		actionIntent.putExtra("com.ixvoza.startone.extra.start.push.user_confirmed.uninstall", isUninstall);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		String title = null;
		String message = null;
		String actionLabel = null;
		
		// Uninstall, update and install each use their own title, message and button keys, with
		// the app name filled in.
		if(isUninstall)
		{
			title = Translator.replaceAppName(Translator.translate(application, "so.notification.uninstall.single.title"), currentItem.getDisplayName());
			message = Translator.replaceAppName(Translator.translate(application, "so.notification.uninstall.single.message"), currentItem.getDisplayName());
			actionLabel = Translator.replaceAppName(Translator.translate(application, "so.notification.uninstall.single.action"), currentItem.getDisplayName());
		}
		else if (currentItem.isUpdate())
		{
			title = Translator.replaceAppName(Translator.translate(application, "so.notification.update.single.title"), currentItem.getDisplayName());
			message = Translator.replaceAppName(Translator.translate(application, "so.notification.update.single.message"), currentItem.getDisplayName());
			actionLabel = Translator.replaceAppName(Translator.translate(application, "so.notification.update.single.action"), currentItem.getDisplayName());
		}
		else
		{
			title = Translator.replaceAppName(Translator.translate(application, "so.notification.install.single.title"), currentItem.getDisplayName());
			message = Translator.replaceAppName(Translator.translate(application, "so.notification.install.single.message"), currentItem.getDisplayName());
			actionLabel = Translator.replaceAppName(Translator.translate(application, "so.notification.install.single.action"), currentItem.getDisplayName());
		}
		actionLabel = Translator.replaceAppName(actionLabel, currentItem.getDisplayName());
		
		int notificationIcon = android.R.drawable.ic_dialog_email;
		
		// SDK levels above 19 use the header icon as the large bitmap, and older ones use the
		// notification icon.
		Bitmap icon = ((BitmapDrawable)getResources().getDrawable(Build.VERSION.SDK_INT > 19 ? 
				R.drawable.ic_header_start : R.drawable.ic_notification_icon)).getBitmap();
		long when = System.currentTimeMillis();
		
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The action button gets a PendingIntent only when its label is not empty. Otherwise null
		// is passed.
		PendingIntent actionContentIntent = !TextUtils.isEmpty(actionLabel) ? PendingIntent.getActivity(getApplicationContext(), (int)System.currentTimeMillis(), actionIntent,
				PendingIntent.FLAG_UPDATE_CURRENT) : null;
		
		// this will be called when the notification is dismissed/cleared
		deleteIntentActivity.setAction("com.ixvoza.vodafone360updates.action.user_confirmed.dismissed");
		deleteIntentActivity.putExtra("com.ixvoza.vodafone360updates.extra.push.id", commandId);
		deleteIntentActivity.putExtra("com.ixvoza.vodafone360updates.extra.push.application", currentItem.getPackageName());
		// The notification id is used as the request code, so each push notification keeps its
		// own delete intent and its own extras.
		deleteIntent = PendingIntent.getService(application, notificationID, deleteIntentActivity, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationUtils.showNotificationWithDelete(getApplicationContext(), notificationID, title, message, null, when, notificationIcon, icon,
				contentIntent, message, actionContentIntent, actionLabel, deleteIntent);
		
		// The button label and the message are reported as a single push notification, with the
		// command id as the session id.
		reportNotification(NotificationUtils.joinTitleAndText(actionLabel, message), "app_single_push_notification", currentItem.getPackageName(), commandId);
	}
	
	/**
	 * Sends a notification-shown report with the given type, text, package and session id.
	 */
	private void reportNotification(String message, String userMessageType, String packageName, String sessionId)
	{
		SmapiController.getInstance().sendElementShownDetail("notification", userMessageType, message, packageName, sessionId);
	}
	
	// Binding to this Service
	@Override
	public IBinder onBind(Intent arg0)
	{
		// Every bind returns the same local binder, so in-process clients can reach this service
		// object.
		return binder;
	}
	
	private final IBinder binder = new InstallerService$LocalBinder(this);
	private final Random random = new Random();

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Records the task removal before passing it on to the base class.
		taskRemoved = true;
		super.onTaskRemoved(rootIntent);
	}

	@Override
	protected String getServiceName()
	{
		return "InstallerService";
	}
}
