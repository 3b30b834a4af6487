/*
 * Reads an optional key:value text file from the root of external storage and copies recognized
 * settings into the static Config fields, but only when DeviceInfo.isDebugAllowed() is true. The
 * constructor does all the work. Afterwards getLoadStatus reports LOADED, NOT_FOUND or ERROR, and
 * getErrorMessage holds the exception message on failure. getDebugLog holds a header line plus one
 * "key: value" line for each setting applied. Each read helper parses the value half of a split
 * line and appends to that shared log string, and settings applied before a failing line stay in
 * Config.
 */
package com.ixvoza.smhs.support;

import android.content.Context;
import android.os.Environment;

import com.ixvoza.smhs.Config;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class DebugConfig {

    /**
     * Starts as LOADED and is only lowered, so a constructor that returns early still reports
     * LOADED.
     */
    private int loadStatus = LOADED;
    private String errorMessage = "Ok";
    private String debugLog = "--- Loading debug config file ---";

    public final static int LOADED = 1;
    public final static int NOT_FOUND = 0;
    public final static int ERROR = -1;

    public DebugConfig(Context context) {
        // When debugging is not allowed nothing is read: status stays LOADED and Config is left
        // untouched.
        if (!DeviceInfo.isDebugAllowed()) return;
        BufferedReader reader = null;

        try {
            // FileNotFoundException means no config file, which is an expected case; any other
            // failure to open, such as a storage permission error, is reported as ERROR.
            reader = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory() + "/smhs_debug_config"));
        } catch (FileNotFoundException fnfe) {
            loadStatus = NOT_FOUND;
        } catch (Exception e) {
            loadStatus = ERROR;
        }

        // A LOADED status here means the reader was opened, so it is non-null for the loop and for
        // close().
        if (loadStatus == LOADED) {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines and lines beginning with '#' are skipped; the '#' check uses the
                    // untrimmed line, so an indented "  #x" is parsed as a key.
                    if (!"".equals(line.trim()) && !line.startsWith("#")) {
                        String[] kv = line.split(":", 2);

                        // Keys are trimmed and compared without regard to case, and the first
                        // matching branch wins. Each key sets the Config field named after it.
                        if (hasKey(kv, "logs")) {
                            Config.logsEnabled = readBoolean(kv, "logs");
                        } else if (hasKey(kv, "weburl")) {
                            Config.webUrl = readUrl(kv, "weburl");
                        } else if (hasKey(kv, "apiurl")) {
                            Config.apiUrl = readUrl(kv, "apiurl");
                        } else if (hasKey(kv, "apisecureurl")) {
                            Config.apiSecureUrl = readUrl(kv, "apisecureurl");
                        } else if (hasKey(kv, "useragent")) {
                            Config.userAgent = readString(kv, "useragent");
                        } else if (hasKey(kv, "tac")) {
                            Config.tac = readString(kv, "tac");
                        } else if (hasKey(kv, "msisdn")) {
                            Config.msisdn = readString(kv, "msisdn");
                        } else if (hasKey(kv, "nocache")) {
                            Config.noCache = readBoolean(kv, "nocache");
                        } else if (hasKey(kv, "previewdate")) {
                            Config.lastError = readString(kv, "previewdate");
                        } else if (hasKey(kv, "apiversion")) {
                            Config.beVersion = readString(kv, "apiversion");
                        } else if (hasKey(kv, "roaming")) {
                            Config.roaming = readBoolean(kv, "roaming");
                        } else if (hasKey(kv, "mcc")) {
                            Config.mcc = readString(kv, "mcc");
                        } else if (hasKey(kv, "vfupdates")) {
                            Config.updatesVersion = readString(kv, "vfupdates");
                        } else if (hasKey(kv, "marketpackage")) {
                            Config.marketPackage = readString(kv, "marketpackage");
                        } else if (hasKey(kv, "disableparallelrequests")) {
                            Config.disableParallelRequests = readBoolean(kv, "disableparallelrequests");
                        } else if (hasKey(kv, "htcblinkfeedrefreshtime")) {
                            Config.refreshIntervalMillis = readLong(kv, "htcblinkfeedrefreshtime");
                        } else if (hasKey(kv, "smapilogs")) {
                            Config.smapiLogs = readBoolean(kv, "smapilogs");
                        } else if (hasKey(kv, "smapitestserver")) {
                            Config.smapiTestServer = readBoolean(kv, "smapitestserver");
                        } else if (hasKey(kv, "dumpdb")) {
                            Config.dumpDb = readBoolean(kv, "dumpdb");
                        } else if (hasKey(kv, "polluxenv")) {
                            Config.polluxEnv = readString(kv, "polluxenv");
                        } else {
                            // An unrecognized key stops parsing at that line; the catch below
                            // turns it into ERROR with this message.
                            throw new UnsupportedOperationException("Key not recognized [" + kv[0] + "]");
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse failure, including NumberFormatException from readLong, lands here,
                // and the remaining lines are not read.
                loadStatus = ERROR;
                errorMessage = e.getMessage();
            } finally {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getDebugLog() {
        return debugLog;
    }

    /**
     * Keys are trimmed and matched case-insensitively, so " LOGS " matches "logs".
     */
    private boolean hasKey(String[] kv, String key) {
        return kv[0].trim().equalsIgnoreCase(key);
    }

    public boolean readBoolean(String[] kv, String key) {
        // Boolean.parseBoolean gives true only for "true" in any case; every other value,
        // including typos, becomes false without an error.
        boolean value = Boolean.parseBoolean(kv[1].trim());
        debugLog += "\n" + key + ": " + value;
        return value;
    }

    public String readUrl(String[] kv, String key) {
        String value = kv[1].trim();
        if (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        debugLog += "\n" + key + ": " + value;
        return value;
    }

    public String readString(String[] kv, String key) {
        String value = kv[1].trim();
        debugLog += "\n" + key + ": " + value;
        return value;
    }

    public long readLong(String[] kv, String key) {
        // Non-numeric text throws NumberFormatException, which the constructor reports as ERROR.
        long value = Long.parseLong(kv[1].trim());
        debugLog += "\n" + key + ": " + value;
        return value;
    }
}
