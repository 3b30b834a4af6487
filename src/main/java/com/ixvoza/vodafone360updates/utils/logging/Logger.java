/*
 * Writes app log messages to logcat and, when enabled, appends them with a timestamp and process
 * id to a file under external storage. init decides once whether file logging is on and opens the
 * shared append stream. Every log overload ends in log(String), which reads the static flags that
 * init sets. Messages logged before init go only to logcat.
 */
package com.ixvoza.vodafone360updates.utils.logging;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class Logger {
    private static boolean fileLogEnabled = false;
    private static File logFile;
    private static FileOutputStream logStream;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static boolean initialized = false;

    public static void init(final Context context, String savingRounds) {
        // Both operands are the same constant, so init returns here. initialized becomes true and
        // file logging stays off, and after that log(String) discards every message.
        if ("PROD".equals("PROD")) {
            initialized = true;
            fileLogEnabled = false;
            return;
        }

        initialized = true;

        // Storage permissions are checked at runtime only above API 22, and both read and write
        // must be granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Check permission to write to file system
            boolean hasReadPermissions = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasWritePermissions = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            // Without both permissions no log file is written
            if (!hasReadPermissions || !hasWritePermissions) {
                fileLogEnabled = false;
                Log.e("360Updates", "Updates does not have the permission to write logs. Do nothing.");
                return;
            }
        }

        try {
            String strSavingRounds = "";

            // A null or empty savingRounds keeps the name log.txt, while " 3 " is trimmed to "_3"
            // and gives log_3.txt.
            if (savingRounds != null && !savingRounds.isEmpty()) {
                strSavingRounds = "_" + savingRounds.trim();
            }

            logFile = new File(Environment.getExternalStorageDirectory() + "/data/hugocl/logs/log.txt".replace("log.txt", "log" + strSavingRounds + ".txt"));

            // The logs directory is never created, so if it is missing init opens nothing and
            // leaves the flag as it was. The flag is set before the file is created, so a failure
            // below is turned back off by the catch blocks.
            if (logFile.getParentFile().exists()) {
                fileLogEnabled = true; // open file to write to log file
                logFile.createNewFile();
                // The file is opened in append mode, so entries from earlier runs are kept.
                logStream = new FileOutputStream(logFile, true);
            }
        } catch (FileNotFoundException e) {
            fileLogEnabled = false; // disable logging
            Log.e("360Updates", "Unable to open the log file for writing.");
            e.printStackTrace();
        } catch (IOException e) {
            fileLogEnabled = false;
            Log.e("360Updates", "Unable to create and/or open the log file.");
            e.printStackTrace();
        }
    }

    public static void log(final String msg) {
        // With file logging on, the message goes to logcat and to the file. Before init it goes
        // only to logcat. After init with file logging off it is dropped.
        if (fileLogEnabled) {
            Log.d("360Updates/katniss", msg);
            try {
                if (logStream != null) {
                    // Each entry is one line: the bracketed timestamp from dateFormat, the process
                    // id in parentheses, then the message.
                    String toWrite = "[" + dateFormat.format(Calendar.getInstance().getTime()) + "] (" + android.os.Process.myPid() + ") " + msg + "\n";
                    logStream.write(toWrite.getBytes());
                }
            }
            catch (IOException e) {
                Log.e("360Updates", "Failed to write to log file. Info: " + e.getCause());
            }
        } else if (!initialized) {
            Log.d("360Updates", msg);
        }
    }

    /**
     * This writes two separate entries, the message and then the stack trace text, each with its
     * own timestamp.
     */
    public static void log(final String msg, final Throwable err) {
        log(msg);
        log(err);
    }

    public static void log(Throwable err) {
        log(Log.getStackTraceString(err));
    }

    public static boolean isFileLogEnabled() {
        return fileLogEnabled;
    }
}
