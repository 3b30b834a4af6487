/*
 * Positive-button handler for the splash dialog that applies the roaming preference and finishes
 * the host activity, without starting any service.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

class SplashPositiveClickListener implements DialogInterface.OnClickListener
{
	final VanillaSplashScreen	owner;

	SplashPositiveClickListener(final VanillaSplashScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int i)
	{
		owner.applyRoamingPreference();
		owner.getActivity().finish();
	}
}
