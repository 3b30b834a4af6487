/*
 * Drives installing and removing apps and reports outcomes through an InstallStatusReporter. An
 * install begins with setInstallId or startInstallFromUri, which store the source and call
 * startInstall. After an optional battery check, that starts an InstallThread with a new
 * InstallTask, or, in service mode, asks NetworkUtils to check the network with this object as the
 * InstallCallback. execute then runs a FileInstallTask in service mode or the InstallTask
 * otherwise. Removal looks up the package name in the app database and calls the package manager's
 * delete method through an InstallQueue. The cancelled flag is shared by every path: cancelInstall
 * sets it, and execute and the callbacks check it.
 */
package com.ixvoza.vodafone360updates.installer;

import android.app.Application;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.controllers.Communication.CommunicationController;
import com.ixvoza.vodafone360updates.controllers.Communication.InstallCallback;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsManager;
import com.ixvoza.vodafone360updates.controllers.data.AppDatabase;
import com.ixvoza.vodafone360updates.controllers.data.CampaignDao;
import com.ixvoza.vodafone360updates.controllers.data.ConfigStore;
import com.ixvoza.vodafone360updates.controllers.data.NetworkStore;
import com.ixvoza.vodafone360updates.controllers.data.ServicesTableController;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.BatteryChecker;
import com.ixvoza.vodafone360updates.utils.CommunicationManager;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class Installer implements InstallCallback {
    /**
     * Parameter types of the delete call (name, observer, flags), handed to InstallQueue with the
     * method name.
     */
    private static final Class[] deletePackageTypes =
        new Class[] {
        String.class, IPackageDeleteObserver.class, int.class
    };

    private static final ArrayList deletePackageSignatures = new ArrayList();

    private static final Class[] installPackageTypes =
        new Class[] {
            Uri.class, IPackageInstallObserver.class, int.class
        };

    /**
     * Same as the list above plus a trailing String; the install queue is given both lists.
     */
    private static final Class[] installPackageTypesWithPath =
        new Class[] {
            Uri.class, IPackageInstallObserver.class, int.class, String.class
        };

    private static final ArrayList installPackageSignatures = new ArrayList();

    /**
     * startInstall sets this to false and cancelInstall sets it to true; execute, isStopped and
     * both callbacks read it.
     */
    boolean cancelled;

    private boolean batteryCheckEnabled;

    AppDatabase appDatabase;

    Application application;

    CommunicationController controller;

    CommunicationController secondaryController;

    private InstallQueue deleteQueue;

    CommunicationManager downloadTracker;

    String filePath;

    /**
     * Set only by markFinished and not read in this class.
     */
    boolean finished;

    ServicesTableController progressStore;

    CampaignDao serviceStore;

    String packageName;

    private int installId;

    private InstallTask installTask;

    InstallQueue installQueue;

    ConfigStore configStore;

    NetworkStore networkStore;

    InstallStatusReporter statusReporter;

    boolean reinstall;

    boolean useService;

    /**
     * Picks, in execute, between installing from filePath and installing by installId.
     */
    private boolean useUri;

    static {
        // Fills the signature lists once, before any constructor hands them to an InstallQueue.
        installPackageSignatures.add(Installer.installPackageTypes);
        installPackageSignatures.add(Installer.installPackageTypesWithPath);

        deletePackageSignatures.add(Installer.deletePackageTypes);
    }

    /**
     * Takes the stores and controllers from the application object and starts with the battery
     * check on and all status flags false.
     */
    public Installer(HugoApplication app, InstallStatusReporter statusReporter, boolean useService) {
        this.application = app;
        appDatabase = app.getAppDatabase();
        serviceStore = app.getCampaignDao();
        configStore = app.getConfigStore();
        networkStore = app.getNetworkStore();
        controller = app.getController();
        secondaryController = app.getSecondaryController();
        progressStore = app.getServicesTable();
        this.statusReporter = statusReporter;
        batteryCheckEnabled = true;
        reinstall = false;
        cancelled = false;
        finished = false;
        this.useService = useService;
        installQueue = new InstallQueue("installPackage", installPackageSignatures);
        deleteQueue = new InstallQueue("deletePackage", deletePackageSignatures);
        useUri = false;
        downloadTracker = app.getCommunicationManager();
    }

    // returns 0 when the data partition has room for the download and the installed app, 1 otherwise
    static int checkFreeSpace(int fileSize, int installSize) {
        StatFs stat = new StatFs(Environment.getDataDirectory().toString());
        // 1L makes the product long, so block size times block count cannot overflow int.
        long availableSpace = 1L * stat.getBlockSize() * stat.getAvailableBlocks();

        Logger.log("Installer: Block Size => " + stat.getBlockSize());
        Logger.log("Installer: Available Blocks => " + stat.getAvailableBlocks());
        Logger.log("Installer: File size => " + fileSize);
        Logger.log("Installer: Install size => " + installSize);
        Logger.log("Installer: Available space => " + availableSpace);

        // Both strict checks must hold. With 100 MB free, a 20 MB file and a 50 MB install: 70 <
        // 100 and 80 < 100 give 0. With a 30 MB file: 30*4 = 120 is not below 100, so the result
        // is 1.
        return installSize + fileSize < availableSpace && fileSize * 4 < availableSpace ? 0 : 1;
    }

    /**
     * Only the file name is used, so the stream always points into the app's private files
     * directory whatever path appFile has. Returns null when the file can't be opened.
     */
    private BufferedOutputStream openOutputStream(File appFile) {
        BufferedOutputStream output;

        try {
            FileOutputStream outputFile = application.openFileOutput(appFile.getName(), Application.MODE_WORLD_READABLE);
            output = new BufferedOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            Logger.log("Installer: Didn't find file in path: " + appFile.getPath());
            output = null;
        }

        return output;
    }

    /**
     * Maps status codes to analytics labels; 7 and 8 are the codes deletePackage reports, and 0 or
     * any unknown code gives "none".
     */
    static String getErrorName(int errorCode) {
        String name;

        switch (errorCode) {
            case 1:
                name = "download";
                break;
            case 2:
                name = "install";
                break;
            case 3:
                name = "memory";
                break;
            case 4:
                name = "general_error";
                break;
            case 5:
                name = "updated";
                break;
            case 6:
                name = "already";
                break;
            case 7:
                name = "not_present";
                break;
            case 8:
                name = "uninstall";
                break;
            case 9:
                name = "battery";
                break;
            case 10:
                name = "application_running_not_killed";
                break;
            default:
                name = "none";
                break;
        }

        return name;
    }

    /**
     * Sends one event with five parameters; for the "app-push" source, three more are added with
     * null values.
     */
    static void trackEvent(String eventName, String source, String packageName, String applicationId,
        String serviceName, String serviceVersion, String error) {
        AnalyticsEvent event = AnalyticsManager.createEvent(eventName, source);

        AnalyticsManager.addParameter(event, "package_name", packageName);
        AnalyticsManager.addParameter(event, "application_id", applicationId);
        AnalyticsManager.addParameter(event, "service_name", serviceName);
        AnalyticsManager.addParameter(event, "service_version", serviceVersion);
        AnalyticsManager.addParameter(event, "error", error);

        if ("app-push".equals(source)) {
            AnalyticsManager.addParameter(event, "user_experience", null);
            AnalyticsManager.addParameter(event, "request_id", null);
            AnalyticsManager.addParameter(event, "session_id", null);
        }

        AnalyticsManager.send(event);
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a missing package, which leaves the
     * result false.
     */
    static boolean isPackageInstalled(final Application app, final String packageName) {
        boolean isInstalled = false;
                
        try {
            app.getPackageManager().getApplicationInfo(packageName, 0);
            Logger.log("installer: Application [" + packageName + "] is available. ");
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("SetupWizardDownloadManager: Application [" + packageName + "] not found in the device. ");
        } 

        return isInstalled;
    }

    /**
     * Returns false when close throws; output must not be null.
     */
    private static boolean closeStream(BufferedOutputStream output) {
        boolean result = true;

        try {
            output.close();
        } catch (IOException e) {
            Logger.log("Installer: Failed to close the output stream.");
            result = false;
        }

        return result;
    }

    private void startInstall() {
        // Cleared first, so an earlier cancel does not block this new install.
        cancelled = false;

        boolean proceedWithInstall = true;

        if (!batteryCheckEnabled || BatteryChecker.isBatteryOk(this.application)) {
            proceedWithInstall = true;

        } else {
            Logger.log("Installer: Battery check failed.");
            statusReporter.reportBatteryError();
            proceedWithInstall = false;
        }

        if (proceedWithInstall) {
            if (!useService) {
                Logger.log("Installer: Creating new task");

                // installTask is set before the thread starts because execute and isStopped use it
                // on this path.
                installTask = new InstallTask(this);
                InstallThread installerThread = new InstallThread(this);
                installerThread.start();

            } else {
                // On the service path nothing installs here; the install continues only through
                // the callback.
                NetworkUtils.checkNetwork(this.application, this, false);
            }
        }
    }

    /**
     * Always uses the same name, temp.apk, in the files directory, so there is a single temp file
     * at a time. Returns null on any failure.
     */
    final File createTempFile() {
        File result = null;

        File outputFile = null;
        boolean created = false;
        boolean mkdirs = false;

        try {
            outputFile = new File(application.getFilesDir() + "/temp.apk");

            File parentFile = outputFile.getParentFile();

            if(parentFile != null) {
                // mkdirs returns false when the directory already exists, so the later check also
                // accepts an existing parent.
                mkdirs = parentFile.mkdirs();
            }

            created = outputFile.createNewFile();

            // createNewFile returns false when the file exists; it is deleted and created again so
            // the file starts empty.
            if(!created && outputFile.delete()) {
                created = outputFile.createNewFile();
            }

            if ((!mkdirs && !parentFile.exists()) || !created) {
                Logger.log("Installer: Failed to initialize a file for path: " + outputFile.getPath());
                outputFile.delete();
            } else {
                result = outputFile;
            }
        } catch (Exception e) {
            Logger.log("Installer: Unable to initialize file.");

            if (outputFile != null) {
                outputFile.delete();
            }
        }

        return result;
    }

    /**
     * Has effect only when called before the install is started.
     */
    public final void disableBatteryCheck() {
        batteryCheckEnabled = false;
    }

    public final void setInstallId(String text) {
        // Non-numeric text throws NumberFormatException before the install starts.
        this.installId = Integer.parseInt(text);
        this.useUri = false;

        startInstall();
    }

    public final void setReinstall(boolean value) {
        reinstall = value;
    }

    public final void markFinished() {
        finished = true;
    }

    public final void startInstallFromUri(String uri) {
        filePath = uri;
        useUri = true;

        startInstall();
    }

    /**
     * text is the id used both for the database lookup and for the observer. Reports 7 when no row
     * matches. The pending package is recorded before the delete call and reset to empty, with
     * status 8, when the call does not start.
     */
    public final void deletePackage(String text) {
        Cursor cursor = appDatabase.getPackageCursor(text);

        if (!cursor.moveToFirst()) {
            cursor.close();
            statusReporter.reportStatus(7);
            return;
        }

        String packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
        cursor.close();

        Installer$PackageDeleteObserver observer = new Installer$PackageDeleteObserver(this, statusReporter, Integer.parseInt(text));

        AppSettings.setPendingPackage(application, packageName);
        statusReporter.reportDeleteStarted();

        boolean processStarted = deleteQueue.invoke(application.getPackageManager(), packageName, observer, 0);

        if(!processStarted) {
            AppSettings.setPendingPackage(application, "");
            statusReporter.reportStatus(8);
        }
    }

    /**
     * Always sets the flag. Returns true only when the task was running and was asked to cancel; a
     * task that has not run yet is stopped later, because execute checks the flag.
     */
    public final boolean cancelInstall() {
        boolean cancelled = true;
        Logger.log("Installer: Force stopping the installation process.");
        this.cancelled = true;

        if (installTask != null && installTask.getStatus() == AsyncTask.Status.RUNNING) {
            Logger.log("Installer: Already running. Cancelling.");
            installTask.cancel(true);
        } else {
            Logger.log("Installer: Not yet running.");
            cancelled = false;
        }

        return cancelled;
    }

    @Override
    public final void onInstallDone() {
        // After a cancel, outcome reports are dropped.
        if (!cancelled) {
            statusReporter.reportInstallDone();
        }
    }

    public final void setPackageName(String name) { 
        packageName = name; 
    }

    @Override
    public final void onInstallError() {
        if (!cancelled) {
            statusReporter.reportInstallError();
        }
    }

    @Override
    public final void execute() {
        FileInstallTask fileInstall;

        if (cancelled == false) {

            if (useService) {
                // install either from the stored file path or by install id
                fileInstall = new FileInstallTask(this, (byte) 0);

                if (useUri) {
                    fileInstall.installFromUri(filePath);
                } else {
                    fileInstall.installFromService(installId);
                }

            } else {
                Logger.log("Installer: Starting the mTask");

                // An AsyncTask can be executed only once, so only a PENDING task is started; a
                // second call does not throw.
                if (installTask.getStatus() == AsyncTask.Status.PENDING) {
                    installTask.execute(installId);
                }
            }
        }
    }

    protected final boolean isStopped() {
        // In service mode only the flag counts; otherwise the task's own cancelled state counts
        // too, so installTask must already be set.
        return cancelled || (!useService && installTask.isCancelled());
    }

}
