package com.ixvoza.vodafone360updates.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;

public class OEMWizardFinishedBroadcastReceiver extends AbstractBroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent) {
        log("Broadcast received from OEM Wizard received. ");
        // Taken on receipt from the since-boot clock, which wall-clock changes do not move.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        log("Intent received: [" + intent.toString() + "]");
        final Intent intent2 = new Intent(context, SetupWizardAgent.class);
        intent2.setAction("com.ixvoza.vodafone360updates.intent.action.OEM_WIZARD_FINISHED");
        intent2.putExtra("extra_timestamp_new_oem_wizard_finished", elapsedRealtime);
        // The incoming action is forwarded only when it differs, ignoring case, from the app's own
        // wizard-finished action. A null incoming action is forwarded as a missing extra.
        if (!"com.ixvoza.vodafone360updates.intent.action.OEM_SETUP_WIZARD_FINISHED".equalsIgnoreCase(intent.getAction())) {
            intent2.putExtra("extra_oem_wizard_finished_action", intent.getAction());
        }
        context.startService(intent2);
    }

    @Override
    protected String getTag() {
        return "OEMWizardFinishedBroadcastReceiver";
    }
}
