/*
 * Background task that reports, for each service in the summary activity's list, whether the user
 * selected it. For each service it builds a selection event with the package and display names. It
 * then records a selected or unselected access report through the activity's event tracker, adds
 * the selection flag to the event payload and sends the event. Nothing happens when the list is
 * empty.
 */
package com.ixvoza.vodafone360updates.setupwizard.gui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessEvents;
import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;

class ServiceSelectionReportTask extends AsyncTask<Void, Void, Void> {
    
    private final SetupWizardSummaryActivity activity;
    
    ServiceSelectionReportTask(final SetupWizardSummaryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected Void doInBackground(final Void... params) {
        sendServiceSelectionReports();
        return null;
    }
    
    protected void sendServiceSelectionReports() {
        activity.log("Sending service selection reports.");
        if (!activity.allServices.isEmpty()) {
            
            for (ServiceDetails details : activity.allServices) {
                EventWrapper event = SmapiReportingController.selectServiceEvent(activity.app);
                SmapiReportingController.addPayload(event, "package_name", details.package_name);
                SmapiReportingController.addPayload(event, "service_name", details.display_name);
                // The version falls back to the installed version when the app version is null or
                // empty. It is used only in the access reports, not in the event payload.
                String version = details.app_version;
                if (TextUtils.isEmpty(version)) {
                    version = details.installed_version;
                }
                // Only user_selected equal to 1 counts as selected; any other value, such as 0, is
                // reported as unselected.
                if (details.user_selected == 1) {
                    // Report that user selected to have the Service
                    activity.eventTracker.addReport(AccessEvents.selectedService(activity.app, activity.getScreenId(),
                            details.display_name, version));
                    SmapiReportingController.addPayload(event, "selection", String.valueOf(true));
                } else {
                    // Report that user didn't select to have the Service
                    activity.eventTracker.addReport(AccessEvents.unselectedService(activity.app, activity.getScreenId(),
                            details.display_name, version));
                    SmapiReportingController.addPayload(event, "selection", String.valueOf(false));
                }
                SmapiReportingController.sendEvent(event);
            }
            
        }
    }
    
}
