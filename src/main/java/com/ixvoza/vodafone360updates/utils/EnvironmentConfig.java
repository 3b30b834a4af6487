/*
 * Picks a backend environment and server URL by looking for marker folders in external storage.
 * detectKey hashes each subfolder name under data/hugocl with MD5 and uses the first hash found in
 * knownKeys, falling back to the first known key. getEnvironment maps that key to an Environment,
 * and getUrl maps it to a setting name that it reads from the client settings table. detectKey
 * records its result in currentEnvironment, which isDefaultEnvironment reads.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.Context;

import com.ixvoza.lib.sec.Environment;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;
import com.ixvoza.vodafone360updates.database.KeyValueDao;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnvironmentConfig {

  /**
   * Null until detectKey first runs, so isDefaultEnvironment returns false before then.
   */
  private static String currentEnvironment;

  /**
   * Order matters: the first entry serves as the default key.
   */
  private static final String[] knownKeys = new String[]{
      "d1aa183d68e364bc7df320b307fa75d1",
      "d73a3569b82a15b612481ce5f66e1068",
      "f64a1705dbc8f20bb042129948477864",
      "e31702d7db7dce19a029bb377e94f9fd",
      "8e31efbfee671e008e13c2958f1c88f5",
      "2f6e9df72e6efc08b030cabf9735dbab"
      };

  /**
   * Each known key has a setting name here and an Environment in keyToEnvironment, so any key
   * detectKey returns resolves in both maps.
   */
  private static final Map<String, String> keyToName = new HashMap<String, String>();

  static {
    keyToName.put("d1aa183d68e364bc7df320b307fa75d1", "main.url");
    keyToName.put("d73a3569b82a15b612481ce5f66e1068", "main.wit.url");
    keyToName.put("f64a1705dbc8f20bb042129948477864", "main.pre.url");
    keyToName.put("e31702d7db7dce19a029bb377e94f9fd", "main.rsd.url");
    keyToName.put("8e31efbfee671e008e13c2958f1c88f5", "main.pre.dct.url");
    keyToName.put("2f6e9df72e6efc08b030cabf9735dbab", "main.wqa.url");
  }

  public static final Map<String, Environment> keyToEnvironment = new HashMap<String, Environment>();

  static {
    keyToEnvironment.put("d1aa183d68e364bc7df320b307fa75d1", Environment.PROD);

    keyToEnvironment.put("f64a1705dbc8f20bb042129948477864", Environment.REFERENCE);
    keyToEnvironment.put("e31702d7db7dce19a029bb377e94f9fd", Environment.REFERENCE);
    keyToEnvironment.put("8e31efbfee671e008e13c2958f1c88f5", Environment.REFERENCE);

    keyToEnvironment.put("d73a3569b82a15b612481ce5f66e1068", Environment.DEV_QA);
    keyToEnvironment.put("2f6e9df72e6efc08b030cabf9735dbab", Environment.DEV_QA);
  }

  public static Environment getEnvironment() {
    Environment environment2 = keyToEnvironment.get(detectKey());
    // Falls back to PROD when the key has no mapping.
    if (environment2 == null) {
      return Environment.PROD;
    } else {
      return environment2;
    }
  }

  public static final String getUrl(Context context) {
    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
    KeyValueDao keyValueDao = databaseHelper.getClientSettingsTableController();
    String name = keyToName.get(detectKey());
    String url = keyValueDao.getValue(name);
    // If the detected key's setting holds no value, the default key's setting is tried; the result
    // can still be null.
    if (url == null) {
      name = keyToName.get(defaultKey());
      url = keyValueDao.getValue(name);
    }
    return url;
  }

  private static final String defaultKey() {
    return knownKeys[0];
  }

  /**
   * Looks for a folder whose hashed name is a known key; falls back to the default key.
   */
  private static final String detectKey() {
    File folder = new File(android.os.Environment.getExternalStorageDirectory() + "/data/hugocl");
    String key;
    if (folder.exists() && folder.isDirectory()) {
      List<String> knownKeyList = Arrays.asList(knownKeys);
      String[] names = folder.list();
      // Only directories count. The first match in list order wins, and File.list does not specify
      // that order, so several marker folders give no fixed choice.
      for (int i = 0; names != null && i < names.length; i++) {
        File file = new File(folder, names[i]);
        if (file.isDirectory()) {
          key = DigestTools.md5(file.getName());
          if (knownKeyList.contains(key)) {
            currentEnvironment = key;
            return key;
          }
        }
      }
    }
    currentEnvironment = defaultKey();
    return currentEnvironment;
  }

  public static boolean isDefaultEnvironment() {
    // Reflects the last detectKey result, so it shows the state from the last call to
    // getEnvironment or getUrl.
    return defaultKey().equals(currentEnvironment);
  }
}
