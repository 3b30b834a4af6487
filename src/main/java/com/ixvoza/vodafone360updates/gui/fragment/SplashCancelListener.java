/*
 * When the splash dialog is cancelled, applies the data preference and then finishes the host
 * activity.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.DialogInterface;

class SplashCancelListener implements DialogInterface.OnCancelListener
{
	final VanillaSplashScreen	owner;

	SplashCancelListener(final VanillaSplashScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCancel(final DialogInterface dialogInterface)
	{
		owner.applyDataPreference();
		// getActivity() must be non-null at this point.
		owner.getActivity().finish();
	}
}
