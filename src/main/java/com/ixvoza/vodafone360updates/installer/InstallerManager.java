/*
 * Runs queued installer jobs one at a time and remembers the recently finished ones. Callers add
 * InstallerObject entries to installerQueue, and if the queue was empty an InstallerEvent with
 * code 1 is posted on the default EventBus, which makes onEvent start the head of the queue. The
 * started job stays at the head while it runs. An event with code 2 carrying its id moves its
 * InstallationInfo to processedQueue and starts the next head. Lookups, status queries and
 * cancellation all read the same two synchronized lists, and the processed list is searched by
 * package name within a time window.
 */
package com.ixvoza.vodafone360updates.installer;

import android.content.Context;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.installer.InstallerListener.InstallerStatus;
import com.ixvoza.vodafone360updates.installer.events.InstallerEvent;
import com.ixvoza.vodafone360updates.push.PushUserAction;
import com.ixvoza.vodafone360updates.utils.InstallCommandHandler;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InstallerManager
{
    /**
     * The started job stays at index 0 until it is finished or cancelled. synchronizedList guards
     * single calls only, so compound steps lock the list itself.
     */
    private final List<InstallerObject> installerQueue = Collections.synchronizedList(new ArrayList<InstallerObject>());
    /**
     * Holds finished jobs in completion order, newest last; it is cleared each time a new batch
     * starts.
     */
    private final List<InstallationInfo> processedQueue = Collections.synchronizedList(new ArrayList<InstallationInfo>());

    private HugoApplication application;

    /**
     * Assigned only by startNextInstallation, either to the queue head or to null when the queue
     * is empty.
     */
    private InstallerObject currentInstaller;

    public InstallerManager(HugoApplication application)
    {
        this.application = application;
        // Registering makes onEvent receive posted InstallerEvents; the instance stays registered
        // until finalize runs.
        EventBus.getDefault().register(this);
    }

    protected void finalize() throws Throwable
    {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    @Subscribe
    public void onEvent(InstallerEvent event)
    {
        // Code 1 starts a batch and code 2 finishes the current job; any other code is ignored.
        switch (event.code)
        {
            case 1:
                logMessage("Clear processed list");
                // Clearing here means findInstallerInfo and findAppOnProcessedQueue only see jobs
                // finished since the current batch began.
                processedQueue.clear();

                logMessage("Start installation process");
                startNextInstallation();
                break;
            case 2:
                // With no current job, a finish event has nothing to clean up and is dropped, so
                // the queue does not advance.
                if (currentInstaller != null)
                {
                    currentInstaller.deleteApkFile();

                    // moveToProcessed compares this message with InstallationInfo.id.
                    String appId = event.message;
                    logMessage("Finishing processing app " + appId);
                    moveToProcessed(appId);
                    startNextInstallation();
                }
                break;
        }
    }

    /**
     * Deletes every file in the app's internal files directory whose name contains ".apk"
     * anywhere, so both "a.apk" and "a.apk.tmp" are removed.
     */
    public static void deleteApks(Context context)
    {
        File[] fileList = context.getFilesDir().listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                return file.getName().contains(".apk");
            }
        });

        for( File file : fileList )
        {
            file.delete();
        }
    }

    /**
     * Both this object and the queue are locked while entries are added, so two concurrent calls
     * to this method cannot both see an empty queue and each post a start event.
     */
    synchronized public void installApplications(List<InstallerObject> apps)
    {
        boolean isQueueEmpty = false;
        synchronized (installerQueue)
        {
            // The empty check must come before adding. A non-empty queue means a job is already
            // running, and it will reach the new entries through the code 2 event.
            if (installerQueue.isEmpty())
            {
                isQueueEmpty = true;
            }

            // add only installer objects that are not queued yet
            for (InstallerObject installerObject : apps)
            {
                // contains relies on InstallerObject equality, so an object that is already queued
                // is not added a second time.
                if (!installerQueue.contains(installerObject))
                {
                    installerQueue.add(installerObject);
                }
            }
        }

        if (isQueueEmpty)
        {
            // The event is posted outside the queue lock. If apps was also empty, the resulting
            // startNextInstallation just leaves currentInstaller null.
            EventBus.getDefault().post(new InstallerEvent(1));
        }
    }

    synchronized public void installApplication(InstallerObject app)
    {
        List<InstallerObject> appList = new ArrayList<InstallerObject>();
        appList.add(app);
        installApplications(appList);
    }

    /**
     * Check if installation which is being processed is a last one. To find that
     * out the list of apps to install is checked.
     *
     * @return true if the installation that is going right now is the last one. Otherwise returns false
     */
    synchronized public boolean isLastInstallation()
    {
        boolean result = false;

        // The running job still sits at index 0, so a size of 1 means it is the only job left; an
        // empty queue also counts as last.
        if (installerQueue.size() <= 1)
        {
            result = true;
        }

        return result;
    }

    public void cancelCurrentInstallation()
    {
        InstallerObject installerObject = getCurrentInstaller();
        // A job in the INSTALLING phase is left alone. In any other phase it is removed from the
        // queue, and it is told to cancel only if that removal succeeded.
        if (installerObject != null && installerObject.getCurrentInstallationStatus() != InstallerStatus.INSTALLING)
        {

            if (installerQueue.remove(installerObject))
            {
                currentInstaller.cancelInstaller();
            }
        }
    }

    /**
     * Cancels every queued job whose id is a key of uids and removes those keys from the caller's
     * map, which must therefore be mutable. Example: with current job A INSTALLING, queue [A, B]
     * and uids {A, B}, A is skipped and stays in the map while B leaves both the queue and the
     * map, so uids ends as {A}. If A were only downloading, both keys would go and A would be
     * cancelled at the end.
     */
    public void cancelInstallations(Map<String, ?> uids)
    {
        synchronized (installerQueue)
        {
            InstallerObject currentInstaller = getCurrentInstaller();

            boolean currentCancelled = false;
            if (currentInstaller != null && currentInstaller.getCurrentInstallationStatus() != InstallerStatus.INSTALLING
                    && uids.containsKey(currentInstaller.getInstallerInfo().id))
                currentCancelled = true;

            for (Iterator<String> iterator = uids.keySet().iterator(); iterator.hasNext(); )
            {
                String itemUid = iterator.next();

                if (currentCancelled || currentInstaller == null || !currentInstaller.getInstallerInfo().id.equals(itemUid))
                {

                    Iterator<InstallerObject> iterator1 = installerQueue.iterator();

                    while (iterator1.hasNext())
                    {
                        InstallerObject installerObject = iterator1.next();
                        if (installerObject.getInstallerInfo().id.equals(itemUid))
                        {
                            iterator1.remove();
                            break;
                        }
                    }

                    uids.remove(itemUid);
                    // Removing a key makes the old key-set iterator unusable, so a new one is
                    // taken after each removal. The loop still ends because every pass either
                    // removes a key or skips the single uncancellable current id.
                    iterator = uids.keySet().iterator();
                }
            }

            if (currentCancelled)
                this.currentInstaller.cancelInstaller();
        }
    }

    synchronized public boolean cancelInstallation(String appid)
    {
        logMessage("Cancelling installation for: " + appid);
        boolean result = false;
        // check if it is the current one
        if (installerQueue.size() > 0)
        {
            // Index 0 is taken as the current job. result becomes true on a match even if
            // cancelCurrentInstallation leaves an INSTALLING job running.
            if (installerQueue.get(0).getInstallerInfo().id.equals(appid))
            {
                logMessage("App " + appid + " is the current one. Remove it from the list.");
                cancelCurrentInstallation();
                result = true;
            }
        }
        // if not, check in the rest
        if (!result)
        {
            if (installerQueue.size() > 1)
            {
                // Starting at 1 skips the head, which was already checked above; only the first
                // matching entry is removed.
                for (int i = 1; i < installerQueue.size(); i++)
                {
                    if (installerQueue.get(i).getInstallerInfo().id.equals(appid))
                    {
                        logMessage("App " + appid + " found at position " + i + ". Removing it now (cancel).");
                        installerQueue.remove(i);
                        result = true;
                        break;
                    }
                }
            }
        }
        if (!result)
        {
            logMessage("App " + appid + " was not found in the list.");
        }
        return result;
    }

    /**
     * Returns the running job's info if its package matches. Otherwise it returns the newest
     * processed entry for the package that finished less than 1500 ms ago, or null. Example: an
     * entry finished at 10,000 ms and queried at 11,200 ms has a 1,200 ms gap and is returned;
     * queried at 11,600 ms the gap is 1,600 ms and the result is null.
     */
    public InstallationInfo findInstallerInfo(String packageName)
    {
        if (packageName == null || packageName.trim().isEmpty())
        {
            return null;
        }

        synchronized (installerQueue)
        {
            // is application in current installation
            if (!installerQueue.isEmpty() && packageName.equals(installerQueue.get(0).getInstallerInfo().packageName))
            {
                return installerQueue.get(0).getInstallerInfo();
            }
        }

        synchronized (processedQueue)
        {
            long currTime = System.currentTimeMillis();

            // is application on processed list
            for (int i = processedQueue.size() - 1; i >= 0; --i)
            {
                if (packageName.equals(processedQueue.get(i).packageName))
                {
                    // just make sure that we are not searching too far back in
                    // past ...
                    if (currTime - processedQueue.get(i).lastProcessedTime < 1500)
                    {
                        return processedQueue.get(i);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Runs the same search as findInstallerInfo with a caller-supplied window in milliseconds; a
     * matching running job returns true whatever the interval.
     */
    public boolean findAppOnProcessedQueue(String packageName, int interval)
    {
        if (packageName == null || packageName.trim().isEmpty())
        {
            return false;
        }

        synchronized (installerQueue)
        {
            // is application in current installation
            if (!installerQueue.isEmpty() && packageName.equals(installerQueue.get(0).getInstallerInfo().packageName))
            {
                return true;
            }
        }

        synchronized (processedQueue)
        {
            long currTime = System.currentTimeMillis();

            // is application on processed list
            for (int i = processedQueue.size() - 1; i >= 0; --i)
            {
                if (packageName.equals(processedQueue.get(i).packageName))
                {
                    // just make sure that we are not searching too far back in
                    // past ...
                    if (currTime - processedQueue.get(i).lastProcessedTime < interval)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    synchronized public void removeProcessedInstallation(String packageName)
    {
        logMessage("Application with id " + packageName + " uninstalled. Removing it from processed list.");

        if (processedQueue.size() > 0)
        {
            for (int i = 0; i < processedQueue.size(); i++)
            {
                if (processedQueue.get(i).packageName.equals(packageName))
                {
                    logMessage("App " + packageName + " found at position " + i + ". Removing it now.");
                    processedQueue.remove(i);
                    // Stepping back re-checks index i, which now holds the next entry. Without it,
                    // adjacent matches at 2 and 3 would leave the one that shifted down into 2.
                    i--;
                }
            }
        }

    }

    /**
     * Returns null when id matches neither the current job nor any queued one; the current job is
     * checked first, although it usually also sits at the queue head.
     */
    public InstallerStatus getInstallationStatus(String id)
    {
        InstallerStatus result = null;

        if (getCurrentInstaller() != null && getCurrentInstaller().getInstallerInfo().id.equals(id))
        {
            result = getCurrentInstaller().getCurrentInstallationStatus();
        }
        else
        {

            for (InstallerObject installerObject : getQueueSnapshot())
            {
                if (installerObject.getInstallerInfo().id.equals(id))
                {
                    result = installerObject.getCurrentInstallationStatus();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Maps id to status for the current and queued jobs, leaving out push jobs unless their
     * userExperience equals the USER_CONFIRMED value. The current job's entry is just rewritten
     * when it turns up again in the queue. A null uids returns the full map; otherwise only the
     * requested ids that were found are kept.
     */
    public Map<String, InstallerStatus> getInstallationsStatus(List<String> uids)
    {
        Map<String, InstallerStatus> map = new HashMap<String, InstallerStatus>();

        String userConfirmed = PushUserAction.USER_CONFIRMED.getValue();

        InstallerObject currInstaller = getCurrentInstaller();
        if (currInstaller != null)
        {
            if (!currInstaller.getInstallerInfo().isPush || userConfirmed.equals(currInstaller.getInstallerInfo().userExperience))
                map.put(currInstaller.getInstallerInfo().id, currInstaller.getCurrentInstallationStatus());
        }

        for (InstallerObject installerObject : getQueueSnapshot())
        {
            if (!installerObject.getInstallerInfo().isPush || userConfirmed.equals(installerObject.getInstallerInfo().userExperience))
                map.put(installerObject.getInstallerInfo().id, installerObject.getCurrentInstallationStatus());
        }

        Map<String, InstallerStatus> result = map;
        if (uids != null)
        {
            result = new HashMap<String, InstallerStatus>();

            for (String uid : uids)
            {
                if (map.get(uid) != null)
                    result.put(uid, map.get(uid));
            }
        }

        return result;
    }

    private InstallerObject getCurrentInstaller()
    {
        return currentInstaller;
    }

    /**
     * Returning a copy lets callers iterate without holding the list lock and without failing if
     * the queue changes meanwhile.
     */
    private List<InstallerObject> getQueueSnapshot()
    {
        return new ArrayList<InstallerObject>(installerQueue);
    }

    /**
     * The argument is compared with InstallationInfo.id. The removed entry is stamped with the
     * current time, which the processed-list searches measure their window from, and its
     * notification is cleared.
     */
    private void moveToProcessed(String packageName)
    {
        synchronized (installerQueue)
        {
            for (int i = 0; i < installerQueue.size(); i++)
            {
                if (installerQueue.get(i).getInstallerInfo().id.equals(packageName))
                {
                    InstallationInfo processed = installerQueue.remove(i).getInstallerInfo();
                    processed.lastProcessedTime = System.currentTimeMillis();
                    processedQueue.add(processed);
                    InstallCommandHandler.clearNotification(application, processed.notificationId);
                    break;
                }
            }
        }
    }

    /**
     * The head is not removed here; it stays queued until a code 2 event moves it, which is why
     * other methods treat index 0 as the current job.
     */
    private void startNextInstallation()
    {
        synchronized (installerQueue)
        {
            if (!installerQueue.isEmpty())
            {
                currentInstaller = installerQueue.get(0);
                logMessage("Start new installation for app: " + currentInstaller.getInstallerInfo().id);
                currentInstaller.startInstaller();
            }
            else
            {
                currentInstaller = null;
            }
        }
    }

    protected void logMessage(String msg)
    {
        Logger.log("InstallerManager: " + msg);
    };
}
