package com.ixvoza.vodafone360updates.utils;

import android.database.Cursor;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.database.ExtraAttrsTableController;
import com.ixvoza.vodafone360updates.sew.database.PendingReportsTableController;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEvents;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessReporter;
import com.ixvoza.vodafone360updates.utils.AppLog;

import java.util.LinkedList;

/**
 * ReportRequestsDispatcher class is responsible for execution of pending report requests.
 * It also provides a static method to create the dispatcher and it controls if only one instance 
 * of the requests dispatcher is initialized.
 */
public class ReportRequestsDispatcher extends Thread {
    
    /**
     * Holds the most recent dispatcher created by start(); a new start() stops the previous one
     * before replacing it.
     */
    private static ReportRequestsDispatcher instance;
    
    /**
     * Shared between the run() thread and callers of addReport/stopDispatcher, so every access
     * goes through synchronized(this).
     */
    private LinkedList<AccessReporter> pendingReports;
    private PendingReportsTableController reportDatabase;
    private ExtraAttrsTableController reportSender;
    
    private HugoApplication application;
    private boolean running;

    private ReportRequestsDispatcher(HugoApplication application, PendingReportsTableController reportDatabase, ExtraAttrsTableController reportSender) {
        this.application = application;
        this.reportDatabase = reportDatabase;
        this.reportSender = reportSender;
        this.running = false;
        this.pendingReports = new LinkedList<AccessReporter>();
        
        // Runs before start() publishes the instance, so reports saved by a previously stopped
        // dispatcher are queued before any new ones.
        loadPendingReports();
    }
    
    /**
     * Creates and returns a new instance of ReportRequestsDispatcher class.
     * If a dispatcher was already created, it is stopped first.
     * 
     * @param application reference to a application context
     * @param reportDatabase PendingReportsTableController object is passed to this class to save/load reports
     * @param reportSender ExtraAttrsTableController is passed to this class to save/load ExtraAttributes
     *  used for storing reports attributes.
     * @return instance ReportRequestsDispatcher object
     */
    public static ReportRequestsDispatcher start(HugoApplication application, PendingReportsTableController reportDatabase, ExtraAttrsTableController reportSender) {
        AppLog.log("ReportRequestsDispatcher: Initializing report dispatcher. ");
        
        // Only one Reports Dispatcher can exist at a time.
        if (instance != null) {
            AppLog.log("ReportRequestsDispatcher: Report dispatcher was already started, sotping dispatcher and creating new instance. ");
            // Stopping rewrites the pending reports table from the old queue, and the new
            // instance's constructor then reads them back from that table.
            instance.stopDispatcher();
        }
        
        instance = new ReportRequestsDispatcher(application, reportDatabase, reportSender);
        return instance;
    }
    
    /**
     * Loads pending reports. Called from the constructor to get previously 
     * existing reports saved on the disk.  
     * Syncronized with this call.
     */
    private void loadPendingReports() {
        AppLog.log("ReportRequestsDispatcher: Loading pending reports. ");
        synchronized(this) {
            // With either controller missing, nothing can be loaded and the queue is left empty.
            if (reportDatabase == null || reportSender == null) {
                
                return;
            }
            
            // Clearing first keeps reports from being listed twice if this is ever called on a
            // queue that already has entries.
            pendingReports.clear();
            
            Cursor cursor = reportDatabase.queryAll();
            
            AccessReporter reporter;
            long reportId;
            
            while (cursor.moveToNext()) {
                // The _id column is read as an int and widened to long, so ids above
                // Integer.MAX_VALUE would not survive.
                reportId = cursor.getInt(cursor.getColumnIndex("_id"));
                reporter = AccessEvents.createReporter(cursor.getString(cursor.getColumnIndex("userAction")));
                
                AppLog.log("ReportRequestsDispatcher: Loading report ["+ reportId + "]. ");
                
                reporter.loadAttributes(reportId, reportSender);
                pendingReports.add(reporter);
            }
            
            cursor.close();
            
            // Wakes run() if it is waiting on an empty queue.
            notify();
        }
    }
    
    /**
     * Saves all reports.
     */
    private void saveReports() {
        AppLog.log("ReportRequestsDispatcher: Save reports. ");
        // Iterates the queue without its own lock; its only caller, stopDispatcher, already holds
        // the monitor.
        for (AccessReporter report : pendingReports) {
            report.saveTo(reportDatabase);
        }
    }
    

    /**
     * Adds report to the pending reports list.
     * 
     * @param report AccessReporter to be added to the pending reports list
     */
    public void addReport(AccessReporter report) {
        AppLog.log("ReportRequestsDispatcher: Adding report to queue. ");
        synchronized(this) {
            pendingReports.addLast(report);
            // Wakes the run() loop if it is blocked in wait() on an empty queue.
            notify();
        }
    }
    
    /**
     * Stops the report dispatcher.
     */
    public void stopDispatcher() {
        AppLog.log("ReportRequestsDispatcher: Stopping reports dispatcher. ");
        synchronized(this) {
            // Once this is false, run() leaves its loop after notify() wakes it, even if reports
            // are still queued.
            running = false;
            // Deleting everything before saving makes the table a copy of the current queue, with
            // no stale rows and no duplicates.
            reportDatabase.deleteAll();
            saveReports();
            // Reports are cleared only after being saved, so a later dispatcher can reload them
            // with loadPendingReports.
            pendingReports.clear();
            notify();
        }
    }

    /**
     * Run method is responsible for sending the reports synchronously. In case if
     * there are any pending reports, it takes the first element from list and sends it,
     * without blocking UI Thread.
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // Guards against run() being entered a second time on the same thread object. The flag is
        // not volatile and is read outside the lock.
        if (running == true) {
            return;
        }
        
        running = true;
        
        AccessReporter reporter;
        
        while(running) {
            reporter = null;
            
            synchronized(this) {
                if (pendingReports.isEmpty()) {
                    AppLog.log("ReportRequestsDispatcher: Reports queue is empty. ");
                    try {
                        // An interrupt or a notify only ends the wait; the loop then re-checks
                        // running and the queue.
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                } else {
                    reporter = pendingReports.removeFirst();
                    AppLog.log("ReportRequestsDispatcher: Getting report to be sent. ");
                }
            }
            
            if (null != reporter) {
                AppLog.log("ReportRequestsDispatcher: Sending report. ");
                // Runs outside the lock, so addReport and stopDispatcher are not blocked while a
                // report is being sent.
                reporter.isReady(application);
            }
        }
    }
}
