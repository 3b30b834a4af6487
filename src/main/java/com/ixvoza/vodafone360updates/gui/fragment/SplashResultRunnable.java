/*
 * Acts on the state that FlagDownloadThread posts to the splash screen's handler. Depending on the
 * state, it finishes, shows a network dialog, completes setup or opens the setup wizard welcome
 * screen.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.Intent;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.setupwizard.gui.SetupWizardWelcomeActivity;

class SplashResultRunnable implements Runnable
{
	final FlagDownloadThread	ref;
	final int					state;

	SplashResultRunnable(final FlagDownloadThread ref, final int state)
	{
		this.ref = ref;
		this.state = state;
	}

	@Override
	public void run()
	{
		// A stopped screen takes priority over every state. Otherwise, a state outside 0 to 4
		// matches no branch and nothing happens.
		if (ref.owner.stopped)
		{
			ref.owner.logDebug("No longer in foreground, finishing.");
			// The activity is finished only while the fragment is still attached.
			if (ref.owner.getActivity() != null)
			{
				ref.owner.getActivity().finish();
			}
		}
		else if (state == 0)
		{
			ref.owner.logDebug("Flag set failed to download.");
			ref.owner.showNetworkDialog(4);
		}
		else if (state == 1)
		{
			ref.owner.logDebug("Global Switch is off so let's start Updates straight away.");
			ref.owner.completeSetup();
		}
		else if (state == 4)
		{
			ref.owner.logDebug("Start browser experience viewed. Continue to Updates.");
			ref.owner.completeSetup();
		}
		else if (state == 3)
		{
			ref.owner.logDebug("Setup wizard has no flow for opco or we were roaming blocked.");
			ref.owner.completeSetup();
		}
		else if (state == 2)
		{
			ref.owner.logDebug("Setup wizard information was downloaded with success.");
			// The services loaded from the setup wizard database decide the path. A non-empty list
			// opens the welcome activity and finishes this one. An empty list falls back to
			// completeSetup, the same as states 1, 3 and 4.
			if (!((HugoApplication) ref.owner.getAppContext()).getSetupWizardController().getDatabaseController().getServiceListTable().loadServices().isEmpty())
			{
				final Intent intent = new Intent(ref.owner.getAppContext(), SetupWizardWelcomeActivity.class);
				ref.owner.startActivity(intent);
				ref.owner.logDebug("Finishing.");
				ref.owner.getActivity().finish();
			}
			else
			{
				ref.owner.completeSetup();
			}
		}
	}
}
