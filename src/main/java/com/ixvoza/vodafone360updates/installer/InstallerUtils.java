/*
 * Static pre-install checks that read device state. They report whether the device signals low
 * storage and whether the data partition can hold a download and its install. They also test
 * whether the battery is below a remotely set minimum, and whether a file's MD5 matches an
 * expected hex digest. Another method deletes .apk files from the app's files directory. The
 * methods share no state: each call reads system state fresh and logs what it found.
 */
package com.ixvoza.vodafone360updates.installer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.RemoteSettings2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class InstallerUtils {

    /**
     * The low-storage broadcast is sticky, so registering a null receiver returns that intent
     * while the condition holds and null otherwise. Nothing stays registered afterwards.
     */
    public static boolean hasLowStorage (Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        Intent intent = context.registerReceiver(null, filter);
        return intent != null;
    }

    public static boolean isSpaceAvailable(long filesize, long installSize) {
        final StatFs internalStatFs = new StatFs(Environment.getDataDirectory().toString());
        final long blocksize = internalStatFs.getBlockSize();
        final long availableBlocks = internalStatFs.getAvailableBlocks();
        // Free bytes on the data partition are block size times available blocks.
        final long availableSpace = blocksize * availableBlocks;

        Logger.log("Installer: Block Size => " + blocksize);
        Logger.log("Installer: Available Blocks => " + availableBlocks);
        Logger.log("Installer: File size => " + filesize);
        Logger.log("Installer: Install size => " + installSize);
        Logger.log("Installer: Available space => " + availableSpace);

        // Both limits must pass. Download plus install size must fit, and the file alone times
        // four must fit. Example: a 150 MB file with a 200 MB install on 500 MB free gives 350 <
        // 500, which holds, but 600 < 500 fails, so the result is false.
        return (installSize + filesize < availableSpace && (filesize * 4) < availableSpace);
    }

    public static boolean isLowBattery(Application application) {
        int remoteSetting = -1;
        int batteryLevel = -1;
        int status = -1;
        remoteSetting = RemoteSettings2.getRemoteInt(application.getApplicationContext(), "setting.batteryminlevel");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so a null receiver returns the latest battery state
        // without staying registered.
        Intent batteryIntent = application.registerReceiver(null, filter);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // The level becomes a percentage: for example, level 45 on scale 200 gives 22. A missing
        // level or a non-positive scale gives -1, which counts as low whenever the threshold is -1
        // or higher.
        batteryLevel = level >= 0 && scale > 0 ? (level * 100) / scale : -1;
        Logger.log("Battery: level => " + batteryLevel + ", status => " + status + ", settings min level => " + remoteSetting);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        // A charging or full battery never counts as low, whatever its level.
        return (!isCharging && batteryLevel <= remoteSetting);
    }
    public static boolean isFileChecksumValid(File inputFile, String desiredChecksum) {
        boolean flag = false;
        try {
            // Both sides are compared as numbers, so letter case and leading zeros in the hex
            // string do not matter. A non-hex or null string, or an unreadable file, ends in the
            // catch and gives false.
            BigInteger desired = new BigInteger(desiredChecksum, 16);
            flag = desired.equals(computeMd5(inputFile));
        } catch (Exception info) {
            Logger.log("Exception in Checksum. Info: " + info.getMessage());
            flag = false;
        }
        return flag;
    }

    private static BigInteger computeMd5(File inputFile)
            throws IOException, NoSuchAlgorithmException {

        InputStream is = new FileInputStream(inputFile);
        byte[] buffer = new byte[1024];
        int nread;
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Reads in 1 KB chunks until end of stream and skips any zero-length read.
        do {
            nread = is.read(buffer);
            if (nread > 0) {
                md.update(buffer, 0, nread);
            }
        } while (nread != -1);
        is.close();
        // Signum 1 keeps the digest non-negative, which matches the form the expected hex string
        // parses to.
        return new BigInteger(1, md.digest());
    }

    public static void removeApkFiles(Context context) {
        Logger.log("Removing existing apk files...");
        File dataDir = context.getFilesDir();
        File[] files = dataDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".apk");
            }
        });
        for (File fileToDelete : files) {
            String fileName = fileToDelete.getName();
            // deleteFile takes a bare name and resolves it in the same files directory that
            // listFiles scanned.
            if (context.deleteFile(fileName)) {
                Logger.log("Deleted file '" + fileName + "'.");
            } else {
                Logger.log("File '" + fileName + "' does not exist.");
            }
        }
    }
}
