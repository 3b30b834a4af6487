/*
 * Runs the splash screen's network connection validation on a separate thread and passes the
 * screen itself as the second argument.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.app.Application;

import com.ixvoza.vodafone360updates.utils.NetworkUtils;

class ApplicationInitThread extends Thread
{
	final VanillaSplashScreen	owner;

	ApplicationInitThread(final VanillaSplashScreen owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void run()
	{
		// owner.getAppContext() must return an Application instance or this cast fails.
		NetworkUtils.validateNetworkConnection((Application) owner.getAppContext(), owner);
	}
}
