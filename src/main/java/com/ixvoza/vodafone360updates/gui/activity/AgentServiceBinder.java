/*
 * Binds to the Agent service as soon as it is constructed and keeps the agent that the connection
 * callbacks hand back. getService polls every 100 ms until that agent arrives, so callers must not
 * block the thread that delivers the connection callbacks.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvoza.vodafone360updates.agent.Agent;

public class AgentServiceBinder {

	private Context mContext;
	private ServiceConnection mServiceConnection;
	/**
	 * Null until connected, and null again after a disconnect, which makes getService wait.
	 */
	private Agent mAgent;

	public AgentServiceBinder(Context context) {
		mContext = context;
		mServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				mAgent = ((Agent.ServiceBinder) service).getService();
			}

			public void onServiceDisconnected(ComponentName className) {
				mAgent = null;
			}
		};
		context.bindService(new Intent(context, Agent.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbind() {
		mContext.unbindService(mServiceConnection);
	}

	public Agent getService() {
		// Blocks until the service connection has delivered the agent
		while (mAgent == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is only logged; the loop keeps polling.
				e.printStackTrace();
			}
		}
		return mAgent;
	}

}
