/*
 * Brings setup wizard data onto the device in a resumable sequence: copy texts, the bundled
 * contents.xml rows, the ingredients, and then each service's image and summary icon plus the
 * finish dialog image. Each stage records a SettingsManager flag on success, so a later
 * startDownload call skips stages that already finished and retries only the rest. Per-service
 * content comes from a bundled content row when that row holds a local path and is not older than
 * the requested version; otherwise it is fetched, unzipped or saved as a png under the files
 * directory, and the path is written back to the service list table. Stored paths are relative to
 * getFilesDir() and begin with the separator.
 */
package com.ixvoza.vodafone360updates.sew.managers;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.base.AppComponent;
import com.ixvoza.vodafone360updates.http.engine.CommunicationController2;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.CopyTextsResponse;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagSetResponse;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.IngredientsResponse;
import com.ixvoza.vodafone360updates.sew.model.ServiceContent;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SetupWizardDownloadManager extends AppComponent
{
	/**
	 * Every path built from this root is appended to getFilesDir() before disk access, and
	 * clearSetupWizardContents deletes the whole tree.
	 */
	private static final String imagesDir = File.separator + "sw_imgs";
	public static final String finishDialogDir = imagesDir + File.separator + "finish_dialog";

	private static final String contentsXmlPath = "sw_data" + File.separator + "contents.xml";
	
	private final String servicesDir = imagesDir + File.separator + "services";

	private final CommunicationController2 api;
	/**
	 * Read by isDownloading; startDownload sets it before its first stage.
	 */
	private boolean downloading = false;

	public SetupWizardDownloadManager(CommunicationController2 api, HugoApplication app)
	{
		super(app);
		this.api = api;
	}

	@Override
	public String getLogTag()
	{
		return "SetupWizardDownloadManager";
	}

	public boolean isDownloading()
	{
		return downloading;
	}

	/**
	 * Returns false only when the request yields no response; any non-null response counts as
	 * success and its flags are applied to the given application.
	 */
	public boolean sendFlagSet(Application app)
	{
		boolean success;
		FlagSetResponse flagSetResponse = api.requestFlagSet();
		if (flagSetResponse == null)
		{
			logMessage("Flag set response is null.");
			success = false;
		}
		else
		{
			success = true;
			flagSetResponse.applySetupFlags(app);
		}
		return success;
	}

	/**
	 * Runs the stages in order, and status carries a stage's result forward. If copy texts and
	 * parsing are already done but ingredients fail, FAILED_TO_DOWNLOAD_INGREDIENTS is returned
	 * and content is not touched. If every flag is set and the service list has summary services,
	 * status stays SUCCESSFUL_DOWNLOAD and is returned as ALL_SUCCESSFULLY_DOWNLOADED.
	 */
	public DownloadStatus startDownload()
	{
		logMessage("Started downloading.");
		downloading = true;
		DownloadStatus status = DownloadStatus.SUCCESSFUL_DOWNLOAD;

		// 1. download copy texts
		if (!SettingsManager.isCopyTextsDownloadFinished(app))
		{
			status = downloadCopyTexts();
		}
		else
		{
			logMessage("Copy texts already been downloaded. Skipping...");
		}
		// Only the copy-text failure stops the run here; any other status lets the later stages go
		// ahead.
		if (status == DownloadStatus.FAILED_TO_DOWNLOAD_COPY_TEXTS)
		{
			downloading = false;
		}
		else
		{
			// 2. parse contents
			if (!SettingsManager.isContentsFileParsed(app))
			{
				long now = SystemClock.elapsedRealtime();
				if (!parseContentsXml())
				{
					logMessage("Error parsing contents.xml");
					// The parsed flag stays unset, so the next call parses the asset again.
					return DownloadStatus.FAILED_TO_DOWNLOAD_INGREDIENTS_CONTENT;
				}
				long duration = SystemClock.elapsedRealtime() - now;
				logMessage("Time elapsed: " + duration + " ms | " + duration / 1000 + " s");
			}
			else
			{
				logMessage("Already parsed contents.xml to database. Skipping parse...");
			}

			// 3. download ingredients
			if (!SettingsManager.isIngredientsDownloadFinished(app))
			{
				status = downloadIngredients();
			}
			else
			{
				logMessage("Ingredients already been downloaded. Skipping...");
			}
			// FLOW_NOT_AVAILABLE is the result code "12" case of downloadIngredients.
			if (status == DownloadStatus.FAILED_TO_DOWNLOAD_INGREDIENTS || status == DownloadStatus.FLOW_NOT_AVAILABLE)
			{
				downloading = false;
			}
			else
			{
				// 4. download ingredients contents
				if (app.getSetupWizardController().getDatabaseController().getServiceListTable().getSummaryServices().isEmpty())
				{
					logMessage("There are no services in the catalogue.");
					status = DownloadStatus.NO_SERVICE_LIST;
				}
				else
				{
					if (!SettingsManager.isServiceContentDownloadFinished(app))
					{
						status = downloadIngredientContents();
						// The finish dialog image, the finished flag and the clearing of services
						// happen only after every service's content is local; its image download
						// result is not checked.
						if (status.equals(DownloadStatus.SUCCESSFUL_DOWNLOAD))
						{
							downloadFinishDialogImage();
							SettingsManager.setServiceContentDownloadFinished(app, true);
							logMessage("All ingredients contents were downloaded successfully.");
							app.getSetupWizardController().getDatabaseController().getServiceListTable().clearServices();
						}
					}
					else
					{
						logMessage("Ingredients contents have already been downloaded. Skipping...");
					}
					downloading = false;
					// Only plain success is widened; failures such as NO_NETWORK_AVAILABLE are
					// returned as they are, with the content flag still unset.
					status = (status == DownloadStatus.SUCCESSFUL_DOWNLOAD) ? DownloadStatus.ALL_SUCCESSFULLY_DOWNLOADED : status;
				}
			}
		}
		return status;
	}

	private DownloadStatus downloadCopyTexts()
	{
		DownloadStatus status;
		logMessage("Started downloading the Copy Texts");
		// Only the request itself is timed; storing the texts is outside the measured span.
		long now = SystemClock.elapsedRealtime();
		CopyTextsResponse copyTextsResponse = api.requestCopyTexts();
		long duration = SystemClock.elapsedRealtime() - now;
		if (copyTextsResponse == null)
		{
			logMessage("Error receiving the copy texts");
			status = DownloadStatus.FAILED_TO_DOWNLOAD_COPY_TEXTS;
		}
		else
		{
			logMessage("Time elapsed: " + duration + " ms | " + duration / 1000 + " s");
			logMessage("Received: " + copyTextsResponse);
			// The version field carries a result code; "0", or none under the right type, counts as
			// success.
			if (copyTextsResponse.getVersion() == null || copyTextsResponse.getVersion().equals("0"))
			{
				status = DownloadStatus.SUCCESSFUL_DOWNLOAD;
				copyTextsResponse.storeCopyTexts(app);
				SettingsManager.setCopyTextsDownloadFinished(app, true);
				logMessage("Copy Texts downloaded successfully.");
			}
			else
			{
				logMessage("Failed to download Copy Texts, with result code: " + copyTextsResponse.getVersion());
				status = DownloadStatus.FAILED_TO_DOWNLOAD_COPY_TEXTS;
			}
		}
		return status;
	}

	private DownloadStatus downloadIngredients()
	{
		DownloadStatus status;
		logMessage("Started downloading the Ingredients.");
		// The finish dialog settings are cleared before the request, so they are gone even when
		// the request fails.
		SettingsManager.clearFinishDialogSettings(app);
		long now = SystemClock.elapsedRealtime();
		IngredientsResponse ingredientsResponse = api.requestIngredients();
		long duration = SystemClock.elapsedRealtime() - now;
		if (ingredientsResponse == null)
		{
			logMessage("Error receiving the Ingredients.");
			status = DownloadStatus.FAILED_TO_DOWNLOAD_INGREDIENTS;
		}
		else
		{
			logMessage("Time elapsed: " + duration + " ms | " + duration / 1000 + " s");
			logMessage("Received: " + ingredientsResponse);
			// Same result-code rule as the copy texts: null or "0" is success, "12" means an empty
			// service list, anything else is a failure.
			if (ingredientsResponse.getVersion() == null || ingredientsResponse.getVersion().equals("0"))
			{
				status = DownloadStatus.SUCCESSFUL_DOWNLOAD;
				ingredientsResponse.storeIngredients(app);
				SettingsManager.setIngredientsDownloadFinished(app, true);
				logMessage("Ingredients downloaded successfully.");
			}
			else if (ingredientsResponse.getVersion().equals("12"))
			{
				logMessage("Services list in Ingredients request is empty.");
				status = DownloadStatus.FLOW_NOT_AVAILABLE;
			}
			else
			{
				logMessage("Failed to download Ingredients, with result code: " + ingredientsResponse.getVersion());
				status = DownloadStatus.FAILED_TO_DOWNLOAD_INGREDIENTS;
			}
		}
		return status;
	}

	/**
	 * Walks every stored service, skipping those already marked as downloaded and those outside
	 * the catalogue. failedDownload is never reset, so one failed item makes the whole call return
	 * FAILED_TO_DOWNLOAD_INGREDIENTS_CONTENT even if later items succeed. While the network is up,
	 * a failure only marks the flag and the loop moves on. Once IP traffic is gone, the first
	 * check after a failure returns NO_NETWORK_AVAILABLE straight away.
	 */
	private DownloadStatus downloadIngredientContents()
	{
		DownloadStatus status = DownloadStatus.SUCCESSFUL_DOWNLOAD;
		logMessage("Started parsing Ingredients contents.");
		boolean failedDownload = false;

		for (ServiceDetails service : app.getSetupWizardController().getDatabaseController().getServiceListTable().loadServices())
		{
			// Set to 1 by an earlier run that got both of the service's paths onto disk.
			if (service.content_downloaded == 1)
			{
				logMessage("Contents of " + service.package_name + " are already downloaded:\n" + "Service image: '"
						+ service.service_image_url + "\n" + "Summary icon: " + service.summary_icon_url);
				continue;
			}
			if (service.catalogue_services != 1)
			{
				logMessage("Content of " + service.package_name + " is not going to be downloaded because it's not in catalogue. Skipping this content...");
				continue;
			}

			// Service Image Content
			if (!isLocalPath(service.service_image_url))
			{
				ServiceContent embeddedContent = findEmbeddedContent(service.service_image_content_id);
				if (embeddedContent != null)
				{
					// confirm if version in request is more recent and update file if needed
					service.service_image_url = resolveEmbeddedContent(embeddedContent, service.service_image_content_id, service.service_image_version, service.service_image_url,
							"service_image_url", service);
					// The resolved value is saved even if it is still a remote URL; the check
					// below then counts it as a failure.
					saveContentPath(service.package_name, service.service_image_content_id, "service_image_url", service.service_image_url);
					if (!isLocalPath(service.service_image_url))
					{
						failedDownload = true;
					}
				}
				else
				{
					logMessage("Content '" + service.service_image_content_id + "' is not embedded, downloading it...");
					if (!ensureContentOnDisk(servicesDir, service.service_image_content_id, "service_image_url", service, app, service.service_image_url))
					{
						logMessage("Failed to download service image '" + service.service_image_content_id + "' from '" + service.service_image_url + "'.");
						failedDownload = true;
					}
					else
					{
						// On failure the table keeps the URL, so the next run tries this item
						// again.
						saveContentPath(service.package_name, service.service_image_content_id, "service_image_url", service.service_image_url);
					}
				}
				if (failedDownload && !NetworkUtils.isIpTrafficAvailable((Context) app))
				{
					logMessage("Network issues. Stopping download of ingredients content.");
					return DownloadStatus.NO_NETWORK_AVAILABLE;
				}
			}

			// Summary Icon Content
			if (!isLocalPath(service.summary_icon_url))
			{
				ServiceContent embeddedContent = findEmbeddedContent(service.summary_icon_content_id);
				if (embeddedContent != null)
				{
					// confirm if version in request is more recent and update file if needed
					service.summary_icon_url = resolveEmbeddedContent(embeddedContent, service.summary_icon_content_id, service.summary_icon_version, service.summary_icon_url,
							"summary_icon_url", service);
					saveContentPath(service.package_name, service.summary_icon_content_id, "summary_icon_url", service.summary_icon_url);
					if (!isLocalPath(service.summary_icon_url))
					{
						failedDownload = true;
					}
				}
				else
				{
					logMessage("Content '" + service.summary_icon_content_id + "' is not embedded, downloading it...");
					if (!ensureContentOnDisk(servicesDir, service.summary_icon_content_id, "summary_icon_url", service, app, service.summary_icon_url))
					{
						logMessage("Failed to download summary icon '" + service.summary_icon_content_id + "' from '" + service.summary_icon_url + "'.");
						failedDownload = true;
					}
					else
					{
						saveContentPath(service.package_name, service.summary_icon_content_id, "summary_icon_url", service.summary_icon_url);
					}
				}
				if (failedDownload && !NetworkUtils.isIpTrafficAvailable((Context) app))
				{
					logMessage("Network issues. Stopping download of ingredients content.");
					return DownloadStatus.NO_NETWORK_AVAILABLE;
				}
			}

			// A service is marked downloaded only when both its image and icon are local;
			// otherwise the next run visits it again.
			if (isLocalPath(service.service_image_url) && isLocalPath(service.summary_icon_url))
			{
				ContentValues contentDownloadedValue = new ContentValues();
				contentDownloadedValue.put("content_downloaded", Boolean.valueOf(true));
				app.getSetupWizardController().getDatabaseController().getServiceListTable().updateService(service.package_name, contentDownloadedValue);
			}
		}
		status = failedDownload ? DownloadStatus.FAILED_TO_DOWNLOAD_INGREDIENTS_CONTENT : DownloadStatus.SUCCESSFUL_DOWNLOAD;
		return status;
	}

	/**
	 * Collects one row per hugo_response/contents/content element through ContentRowListener, then
	 * inserts the rows one by one. Returns false if the asset cannot be opened, if parsing throws,
	 * or if any insert returns false. In the insert case the remaining rows are not stored and the
	 * parsed flag is not set.
	 */
	private boolean parseContentsXml()
	{
		logMessage("Started parsing contents.xml file.");
		InputStream is = null;
		try
		{
			is = app.getAssets().open(contentsXmlPath);
		}
		catch (IOException e)
		{
			logException(e);
		}

		if (is != null)
		{
			// Filled by the listener during Xml.parse; it is read only after parsing returns.
			final ArrayList contentList = new ArrayList<ContentValues>();
			RootElement root = new RootElement("hugo_response");
			Element contents = root.getChild("contents");
			Element content = contents.getChild("content");

			content.setStartElementListener(new ContentRowListener(this, contentList));

			try
			{
				Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
				is.close();
			}
			catch (Exception e)
			{
				logMessage("Failed to parse " + contentsXmlPath);
				logException(e);
				return false;
			}

			logMessage("Storing contents in the database.");
			Iterator it = contentList.iterator();
			ContentValues content2Db;
			// The exit check sits at the top of the body and the loop condition is the insert
			// result, so the loop ends either after the last row or at the first insert that
			// fails.
			do
			{
				if (!it.hasNext())
				{
					app.getSetupWizardController().getDatabaseController().getPersonaTable().clear();
					SettingsManager.setContentsFileParsed(app, true);
					return true;
				}

				content2Db = (ContentValues) it.next();
				logMessage("Store content in DB: " + content2Db);
			}
			while (app.getSetupWizardController().getDatabaseController().getPersonaTable().insertContent(content2Db));
			return false;
		}

		return false;
	}

	/**
	 * When the requested version is newer, or either version is missing or 0, it calls
	 * ensureContentOnDisk and ignores the boolean it returns. It then reads back the service field
	 * named by the tag: that field holds the new local path if the download worked, or still the
	 * request URL if it did not. Otherwise it returns the bundled row's stored path. Example:
	 * bundled version "3" and requested "5" triggers a download, while "5" and "5" keeps the
	 * bundled path.
	 */
	private String resolveEmbeddedContent(ServiceContent embeddedContent, String contentId, String requestContentVersion, String requestContentUrl, String requestContentTag,
			ServiceDetails service)
	{
		String serviceImagePath;
		logMessage("Content " + contentId + " is embedded confirming if version in request is more recent.");

		if (shouldUpdateContent(embeddedContent.content_version, requestContentVersion))
		{
			logMessage("Content " + contentId + " must be updated. Downloading new content...");
			ensureContentOnDisk(servicesDir, contentId, requestContentTag, service, app, requestContentUrl);
			switch (requestContentTag)
			{
				case "service_image_url":
					serviceImagePath = service.service_image_url;
					break;
				case "summary_icon_url":
					serviceImagePath = service.summary_icon_url;
					break;
				default:
					serviceImagePath = requestContentUrl;
			}
		}
		else
		{
			serviceImagePath = embeddedContent.content_path;
			logMessage("No need to update content " + contentId + ". Replacing URL/path... " + serviceImagePath);
		}
		return serviceImagePath;
	}

	private ServiceContent findEmbeddedContent(String contentId)
	{
		ServiceContent embeddedContent = app.getSetupWizardController().getDatabaseController().getPersonaTable().getContent(contentId);
		// Rows whose path starts with "http" are treated as not bundled, so the caller takes the
		// download branch for them.
		if (embeddedContent == null || (embeddedContent.content_path != null && embeddedContent.content_path.startsWith("http")))
		{
			embeddedContent = null;
		}
		return embeddedContent;
	}

	/**
	 * Null or empty versions count as 0, and a 0 on either side forces an update. Otherwise it
	 * updates only when the new version is strictly greater. Non-numeric text makes Long.valueOf
	 * throw NumberFormatException. Examples: old "4" and new "" gives true, old "7" and new "7"
	 * gives false, old "7" and new "9" gives true.
	 */
	public static boolean shouldUpdateContent(String oldVersion, String newVersion)
	{
		long oldVersionLong = 0;

		if (oldVersion != null && !"".equals(oldVersion))
		{
			oldVersionLong = Long.valueOf(oldVersion);
		}

		long newVersionLong = 0L;
		if (newVersion != null && !"".equals(newVersion))
		{
			newVersionLong = Long.valueOf(newVersion);
		}

		boolean shouldUpdate = true;
		if (oldVersionLong != 0L && newVersionLong != 0L && newVersionLong <= oldVersionLong)
		{
			shouldUpdate = false;
		}

		AppLog.log("SetupWizardResponse: oldVersionLong(" + oldVersionLong + ") newVersionLong(" + newVersionLong + ") shouldUpdate " + shouldUpdate);
		return shouldUpdate;
	}

	// ---------- download and save image ------------------------------------
	private boolean isLocalPath(String path)
	{
		return !path.startsWith("http") && !path.isEmpty();
	}

	/**
	 * Updates the single column named by imageColumn in the service row keyed by package name.
	 */
	private void saveContentPath(String packageName, String contentId, String imageColumn, String contentPath)
	{
		logMessage("Updated content '" + contentId + "' in database.");
		ContentValues values = new ContentValues();
		values.put(imageColumn, contentPath);
		app.getSetupWizardController().getDatabaseController().getServiceListTable().updateService(packageName, values);
	}

	/**
	 * Looks first for an extracted folder named after the id, then for a file named id plus an
	 * extension, and downloads only when neither exists. With the services root and id "17", an
	 * existing folder gives "/sw_imgs/services/17/", and an existing "17.png" gives
	 * "/sw_imgs/services/17.png". On success the relative path is stored in the service field
	 * named by the tag. An unrecognised tag changes no field but still returns true.
	 */
	private boolean ensureContentOnDisk(String subDirectoryPath, String contentId, String targetImageTag, ServiceDetails serviceDetails, Application app, String contentUrl)
	{
		boolean success = true;
		String downloadedImagePath = null;
		boolean hasToDownload = false;

		String requestedDirPath = app.getFilesDir() + subDirectoryPath + File.separator + contentId;
		if (new File(requestedDirPath).exists())
		{
			downloadedImagePath = subDirectoryPath + File.separator + contentId + File.separator;
		}
		else
		{
			File dir = new File(app.getFilesDir() + subDirectoryPath + File.separator);
			// File.list returns null when the directory does not exist yet, which here leads to a
			// download.
			String[] filenames = dir.list(new PrefixFilenameFilter(this, contentId));
			if (filenames != null && filenames.length > 0)
			{
				// If several files match, the first name returned is used, and File.list gives no
				// order.
				downloadedImagePath = subDirectoryPath + File.separator + filenames[0];
			}
			else
			{
				hasToDownload = true;
			}
		}
		if (hasToDownload)
		{
			downloadedImagePath = downloadImage(app, subDirectoryPath, contentId, contentUrl);
		}
		else
		{
			logMessage("Content '" + contentId + "' is already in disk. No need to download again. Replacing path...");
		}

		if (downloadedImagePath != null)
		{
			switch (targetImageTag)
			{
				case "service_image_url":
					serviceDetails.service_image_url = downloadedImagePath;
					break;
				case "summary_icon_url":
					serviceDetails.summary_icon_url = downloadedImagePath;
					break;
			}
		}
		else
		{
			success = false;
		}
		return success;
	}

	private String downloadImage(Application app, String subDirectoryPath, String contentId, String imageUrl)
	{
		String downloadedImagePath;
		logMessage("Downloading Image from " + imageUrl);
		// Returns null when the image bytes cannot be fetched; the caller then treats the item as
		// failed.
		byte[] imageBytes = ((HugoApplication) app).getSetupWizardController().getUpdatesCommController().requestImage(imageUrl, "SetupWizard");
		if (imageBytes != null)
		{
			logMessage("Storing Image in internal memory: " + contentId + " from " + imageUrl);
			downloadedImagePath = storeImageFromZip(subDirectoryPath, contentId, app, imageBytes);
		}
		else
		{
			logMessage("Failed to get and store the image(" + contentId + ").");
			downloadedImagePath = null;
		}
		return downloadedImagePath;
	}

	/**
	 * Reads the bytes as a zip first. If at least one entry is found, the entries are extracted
	 * into a folder named after the id and that folder path is returned with a trailing separator.
	 * If no entry is found, the raw bytes are written as id plus ".png" and that file path is
	 * returned. Any IOException is logged and null is returned.
	 */
	private String storeImageFromZip(String subDirectoryPath, String contentId, Application app, byte[] imageBytes)
	{
		String downloadedImagePath = null;
		try
		{
			boolean isZip = false;

			// extract zip file if needed
			ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
			int bufferSize = 4096;
			final int BUFFER = bufferSize;
			BufferedOutputStream dest = null;
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(bais));

			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null)
			{

				isZip = true;
				int count;
				byte data[] = new byte[BUFFER];

				String zipExtractFolder = app.getFilesDir() + subDirectoryPath + File.separator + contentId + File.separator;

				String pathName = entry.getName();
				File newFile = new File(zipExtractFolder + pathName);

				// skip entries that would end up outside the extraction folder
				if (!newFile.getCanonicalPath().startsWith(new File(zipExtractFolder).getCanonicalPath() + File.separator))
				{
					continue;
				}

				// Delete previous file if existing
				if (newFile.exists())
				{
					newFile.delete();
				}
				if (entry.isDirectory())
				{
					newFile.mkdirs();
					continue;
				}
				else
				{
					File fmd = new File(newFile.getParent());
					if (!fmd.exists())
					{
						fmd.mkdirs();
					}
				}

				newFile.createNewFile();

				FileOutputStream fos = new FileOutputStream(newFile);
				dest = new BufferedOutputStream(fos, bufferSize);
				// read returns -1 at the end of the current entry, so each file gets only its own
				// entry's bytes.
				while ((count = zis.read(data, 0, BUFFER)) != -1)
				{
					dest.write(data, 0, count);
				}
				// close the output streams
				dest.flush();
				dest.close();
			}
			zis.close();

			// No entry was found, so the bytes are written unchanged to a single file.
			if (!isZip)
			{ // could not read the file as zip
				int bufferSize2 = 4096;
				BufferedOutputStream dest2 = null;
				String extractFolder = app.getFilesDir() + subDirectoryPath + File.separator + contentId + ".png";
				File newFile = new File(extractFolder);

				if (!newFile.getParentFile().exists())
				{
					newFile.getParentFile().mkdirs();
				}

				if (newFile.exists())
				{
					newFile.delete();
				}
				newFile.createNewFile();

				FileOutputStream fos = new FileOutputStream(newFile);
				dest2 = new BufferedOutputStream(fos, bufferSize2);
				dest2.write(imageBytes);

				dest2.flush();
				dest2.close();
				downloadedImagePath = subDirectoryPath + File.separator + contentId + ".png";
			}
			else
			{
				downloadedImagePath = subDirectoryPath + File.separator + contentId + File.separator;
			}
		}
		catch (IOException e)
		{
			logException(e);
		}
		return downloadedImagePath;
	}

	public void clearSetupWizardContents()
	{
		logMessage("Started clearing all Setup Wizard Contents in " + imagesDir);
		// Removes everything under sw_imgs, including the service images and the finish dialog
		// image.
		File contentsDirFile = new File(app.getFilesDir() + imagesDir);
		deleteRecursively(contentsDirFile);

		logMessage("Clearing databases...");
		app.getSetupWizardController().getDatabaseController().getServiceListTable().deleteAll();
		app.getSetupWizardController().getDatabaseController().getAccessPointTable().clear();
		app.getSetupWizardController().getDatabaseController().getWelcomeImagesTable().clear();
		logMessage("Finished clearing all Setup Wizard Contents!");
	}

	/**
	 * Looks up the content row whose id is stored in the finish_dialog_image_id setting; a missing
	 * setting becomes the lookup key "null". A path starting with "/" is taken as already stored,
	 * since saved paths begin with the separator. Any other path is fetched into the finish dialog
	 * folder, and the row's path is replaced only when storing succeeds.
	 */
	public void downloadFinishDialogImage()
	{
		String contentId = SettingsManager.getStringSetting(app, "finish_dialog_image_id");
		ServiceContent contentItem = app.getSetupWizardController().getDatabaseController().getPersonaTable().getContent("" + contentId);
		if (contentItem != null)
		{
			if (contentItem.content_path != null)
			{
				if (!contentItem.content_path.startsWith("/"))
				{
					logMessage("download and save finish dialog image: " + contentItem.content_path);
					String finishDialogImagePath = downloadImage(app, finishDialogDir, contentItem.content_id, contentItem.content_path);
					if (finishDialogImagePath != null)
					{
						ContentValues values = new ContentValues();
						values.put("content_path", finishDialogImagePath);
						logMessage("update finish dialog image content path " + values + " id: " + contentItem.content_id);
						app.getSetupWizardController().getDatabaseController().getPersonaTable().updateContent(contentItem.content_id, values);
					}
				}
			}
		}
	}
}
