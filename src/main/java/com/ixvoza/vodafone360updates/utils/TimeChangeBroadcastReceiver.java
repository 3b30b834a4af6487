/*
 * On a wall-clock change broadcast, starts Agent with TIME_CHANGED and two readings taken back to
 * back: the new wall-clock time and the time since boot.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixvoza.vodafone360updates.agent.Agent;

import java.text.DateFormat;

/**
 * This class listens for the action time set and calls the Agent (service).
 */
public class TimeChangeBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (action.equals(Intent.ACTION_TIME_CHANGED)) {
			final long currentTimeMillis = System.currentTimeMillis();
			// The formatted date is used only in the log line.
			final String currentDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(currentTimeMillis);
			final long elapsedTimeMillis = SystemClock.elapsedRealtime();
			Logger.a("TimeChangeBroadcastReceiver: action(" + action + ") currentDate(" + currentDate
					+ ") currentTimeMillis(" + currentTimeMillis + ") elapsedTimeMillis(" + elapsedTimeMillis + ")");
			Intent agentIntent = new Intent(context, Agent.class);
			agentIntent.setAction("com.ixvoza.vodafone360updates.intent.action.TIME_CHANGED");
			// elapsedRealtime is not affected by setting the clock, so this pair relates the new
			// wall-clock time to time since boot.
			agentIntent.putExtra("com.ixvoza.vodafone360updates.intent.extra.TIME_CHANGE", currentTimeMillis);
			agentIntent.putExtra("com.ixvoza.vodafone360updates.intent.extra.ELAPSED_TIME_CHANGE", elapsedTimeMillis);
			context.startService(agentIntent);
		}
	}

}
