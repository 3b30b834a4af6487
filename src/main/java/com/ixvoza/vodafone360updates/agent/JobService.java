/*
 * Runs idle push jobs from the job table when started with the start-jobs or connectivity-changed
 * action. doWork stores the application object before each dispatch. The static hasJobsToRun
 * applies the same idle-and-canRun test without starting the service. Callers can use it to decide
 * whether a start is worth it.
 */
package com.ixvoza.vodafone360updates.agent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.database.tables.JobTableController;
import com.ixvoza.vodafone360updates.push.PushJob;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.List;

public class JobService extends AbstractIntentService {

  private HugoApplication app;

  public JobService() {
    super("JobService");
  }

  @Override
  protected void doWork() {
    // Reassigned on every intent. It only has to be set before runJobs reads it.
    app = (HugoApplication) getApplication();
  }

  @Override
  protected String getServiceName() {
    return "JobService";
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    super.onHandleIntent(intent);

    if (intent != null) {
      logMessage("called handleCommand() action: " + intent.getAction());
      // Any other action is silently ignored.
      switch (intent.getAction()) {
        case "com.ixvoza.vodafone360updates.action.start.jobs":
        case "com.smartnetwork.action.CONNECTIVITY_CHANGED":
          runJobs(intent);
          break;
      }
    }
  }

  public static boolean hasJobsToRun(Context context) {

    // context must be the application object, since it is cast to BaseApplication and
    // HugoApplication. In SMHS builds with sleep mode on, the check returns false before the
    // database is read.
    if (Helper.isSmhsBuild() && ((BaseApplication) context).isSleepModeEnabled()) {
      logMessage2("Snow in sleep mode, do not run service");
      return false;
    }

    JobTableController jobController =
        ((HugoApplication) context).getDatabaseController().getJobController();
    if (!jobController.hasIdleJob()) {
      logMessage2("No jobs to run");
      return false;
    }

    List<PushJob> jobs = jobController.getIdleJobs();
    logMessage2("Number of jobs: " + jobs.size());
    // Stops at the first runnable job. For example, with jobs [A cannot run, B can run] the loop
    // returns true while checking B.
    for (PushJob job : jobs) {
      if (job.canRun(context)) {
        logMessage2("At least one job to run");
        return true;
      }
    }

    logMessage2("No jobs to run");
    return false;
  }

  private void runJobs(Intent intent) {
    JobTableController jobController = app.getDatabaseController().getJobController();
    if (jobController.hasIdleJob()) {
      List<PushJob> jobs = jobController.getIdleJobs();
      logMessage("Number of jobs: " + jobs.size() + " " + TextUtils.join(", ", jobs));
      for (PushJob job : jobs) {
        // canRun is checked again for each job at run time. Jobs run one after another on the
        // service's worker thread.
        if (job.canRun(app)) {
          job.run(app);
        }
      }
    } else {
      logMessage("No jobs to handle");
    }
  }

  private static void logMessage2(String message) {
    Logger.log("JobService: " + message);
  }
}
