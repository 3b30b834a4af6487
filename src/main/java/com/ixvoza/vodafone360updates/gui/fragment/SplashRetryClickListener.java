/*
 * Retry handler for the splash dialog: it applies the roaming preference, clears the check-started
 * flag and runs the network check again.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

class SplashRetryClickListener implements DialogInterface.OnClickListener
{
	final VanillaSplashScreen	owner;

	SplashRetryClickListener(final VanillaSplashScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int i)
	{
		owner.applyRoamingPreference();
		owner.connectionCheckStarted = false;
		owner.startNetworkCheck();
	}
}
