/*
 * Negative-button handler for the splash dialog: it applies the data preference, starts the
 * connectivity service and then finishes the host activity.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

class SplashNegativeClickListener implements DialogInterface.OnClickListener
{
	final VanillaSplashScreen	owner;

	SplashNegativeClickListener(final VanillaSplashScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int i)
	{
		owner.applyDataPreference();
		owner.startConnectivityService();
		owner.getActivity().finish();
	}
}
