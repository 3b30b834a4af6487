/*
 * Maintains a local image cache under files/content/images, naming each file by the MD5 of its
 * URL. resolveImage downloads a missing image and records its file name and cache headers in the
 * link table. syncImages builds a keep-list from the home links (resolving or downloading each),
 * every stored link and the image URLs found in the rich push scan. It then deletes every empty or
 * unlisted cached file. fetchXmlContent downloads into a temporary file and returns its lines
 * trimmed and joined.
 */
package com.ixvoza.vodafone360updates.imagesync;

import android.text.TextUtils;

import com.urbanairship.ay;
import com.urbanairship.richpush.m;
import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.base.AppComponent;
import com.ixvoza.vodafone360updates.communication.http.headers.CacheHeaders;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.CancelCondition;
import com.ixvoza.vodafone360updates.communication.socontroller.SOCommunicationController;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.ImageRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.XmlContentRequest;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.utils.DigestTools;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageSyncManager extends AppComponent {

  /**
   * Relative path, resolved against the app's files directory in the constructor.
   */
  public static final String IMAGES_PATH = "content" + File.separator + "images";
  private final File cacheDir;
  private final SOCommunicationController downloader;
  private final DatabaseHelper dataStore;

  public ImageSyncManager(BaseApplication app, SOCommunicationController imageStorage) {
    super((HugoApplication) app);
    cacheDir = new File(app.getFilesDir(), IMAGES_PATH);
    downloader = imageStorage;
    dataStore = DatabaseHelper.getInstance(app.getApplicationContext());
  }

  private DatabaseHelper getDataStore() {
    return dataStore;
  }

  public void syncImages(List<Link> homeLinks) {
    logMessage("Synchronising images...");

    // collectFileNames calls resolveImage for each home link, so this step may download images and
    // update link rows before the stored links are read below.
    List<String> names = collectFileNames(homeLinks);

    List<Link> links = getDataStore().getLinkTableController().getAllLinks();
    // keep the images of all stored links:
    for (Link homeLink : links) {
      // Stored links are kept by the hash of their href whether or not their file exists, so
      // images of all stored links survive the cleanup.
      names.add(toFileName(homeLink.getHref()));
    }

    // Scan for images in rich push messages
    ay airship = null;
    // Any exception here leaves airship null, which skips the rich push scan.
    try {
      airship = ay.a();
    } catch (Exception e) {
      // no airship available
    }
    if (airship != null) {
      for (m richPush : airship.q().h()) {
        String imageUrl = richPush.m();
        // Only non-empty URL strings are hashed into the keep-list.
        if (!TextUtils.isEmpty(imageUrl)) {
          names.add(toFileName(imageUrl));
        }
      }
    }

    // listFiles returns null when the directory is missing or unreadable; nothing is deleted then.
    File[] files = cacheDir.listFiles();
    if (files != null) {
      // delete empty images and all images which have not been scanned:
      for (File file : files) {
        // Zero-length files go even when listed, so interrupted downloads are removed. names is a
        // List, so each contains check is a linear scan.
        if (file.length() <= 0 || !names.contains(file.getName())) {
          logMessage("File " + file.getName() + " doesn't exist anymore. Delete it.");
          file.delete();
        }
      }
    }
    logMessage("Image sync finished!");
  }

  private List<String> collectFileNames(List<Link> homeLinks) {
    // The HashSet drops duplicates when several links share an image. The copy into an ArrayList
    // lets syncImages append more names.
    Set<String> filenames = new HashSet<String>();
    for (Link link : homeLinks) {
      String name = resolveImage(link);
      if (name != null) {
        filenames.add(name);
      }
    }
    return new ArrayList<String>(filenames);
  }

  public String resolveImage(Link link) {
    String filename = null;
    if (link != null && !TextUtils.isEmpty(link.getHref())) {
      String fileName = toFileName(link.getHref());
      File linkFile = getFile(fileName);
      // A recorded file name that differs from the href's hash means the URL changed. The recorded
      // name is cleared and persisted. The old file is only logged here and is left for syncImages
      // to delete if nothing else keeps it.
      if (!TextUtils.isEmpty(link.getFilename()) && !link.getFilename().equals(fileName)) {
        File toDelete = getFile(link.getFilename());
        logMessage("Image url has modified! New url: " + link.getHref() + " Old image: " + toDelete
            .getName());
        link.setFilename(null);
        getDataStore().getLinkTableController().updateLink(link);
      }
      if (!linkFile.exists()) {
        logMessage("File for link " + link.getHref() + " (" + linkFile.getName() + ") doesn't "
            + "exist or expired. Download it.");

        // Without network, null is returned and collectFileNames adds nothing for this link.
        if (!NetworkUtils.isIpTrafficAvailable(app)) {
          logMessage("Network not available");
          return filename;
        }

        ImageRequest request = downloader.downloadImage(link, linkFile, false);

        // A non-empty file on disk counts as usable even when the request reports failure.
        if (request.isSuccess() || linkFile.length() > 0) {
          link.setFilename(fileName);
          getDataStore().getLinkTableController().updateLink(link);

          long maxAge = CacheHeaders.getMaxAge(request.getResponseHeaders());
          Date expires = CacheHeaders.getExpires(request.getResponseHeaders());
          // -1 means no max-age header; max-age takes precedence, and Expires is saved only when
          // max-age is absent.
          if (maxAge != -1) {
            link.setMaxAge(maxAge);
            getDataStore().getLinkTableController().saveLink(link);
          } else if (expires != null) {
            link.setExpiration(expires);
            getDataStore().getLinkTableController().saveLink(link);
          }
        } else {
          logMessage("Error downloading image: " + link);
          // Removes any partial file so a later call downloads again.
          linkFile.delete();
        }
      } else if (link.getFilename() == null) {
        link.setFilename(fileName);
        getDataStore().getLinkTableController().updateLink(link);
      }
      // Null after a failed download, because the file name was never set on that path.
      filename = link.getFilename();
    }
    return filename;
  }

  public String fetchXmlContent(Link dataSource, CancelCondition cancelCondition) {
    String xml = null;
    File tmpFile = null;
    FileReader reader = null;
    BufferedReader bufferedReader = null;
    try {
      // createTempFile throws IOException if files/content does not exist; the catch then leaves
      // xml null.
      tmpFile =
          File.createTempFile("tmp_", ".xml", new File(app.getFilesDir(), "content"));
      XmlContentRequest request = downloader.fetchXmlContent(dataSource, tmpFile, false, cancelCondition);
      if (request.isSuccess()) {
        reader = new FileReader(tmpFile);
        bufferedReader = new BufferedReader(reader);

        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          // Each line is trimmed and lines are joined with no separator, so "<a>\n  <b/>\n</a>"
          // becomes "<a><b/></a>"; text spanning lines loses its line break.
          builder.append(line.trim());
        }
        xml = builder.toString();
      }
    } catch (IOException e) {
      logMessage("Error creating temporary file to store xml. Link: " + dataSource);
    } finally {
      // The temporary file is deleted on every outcome; the result is null on failure or on an
      // unsuccessful request.
      if (tmpFile != null) {
        tmpFile.delete();
      }
      try {
        if (reader != null) {
          reader.close();
        }
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      } catch (IOException e) {
        logError("Error closing readers.", e);
      }
    }
    return xml;
  }

  public File getFile(String fileName) {
    return new File(cacheDir, fileName);
  }

  public String getLocalPath(Link link) {
    File file =
        getFile(TextUtils.isEmpty(link.getFilename()) ? toFileName(link.getHref())
            : link.getFilename());
    return file == null ? null : file.getAbsolutePath();
  }

  private String toFileName(String url) {
    // The same URL always maps to the same cache file name.
    return DigestTools.md5(url);
  }

  @Override
  public String getLogTag() {
    return "StartOneContentDownloadManager";
  }
}
