/*
 * Thread that runs one VanillaThread decision step. On any state callback it marks itself done and
 * posts the state to the splash screen's handler as a SplashResultRunnable.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import com.ixvoza.vodafone360updates.sew.vanilla.VanillaStateListener;
import com.ixvoza.vodafone360updates.sew.vanilla.VanillaThread;

class FlagDownloadThread extends Thread implements VanillaStateListener
{
	private boolean	downloadDone	= false;

	final VanillaSplashScreen owner;

	FlagDownloadThread(final VanillaSplashScreen owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void run()
	{
		super.run();
		// Cleared at the start of each run, so isDownloadDone reports false until onStateChanged
		// fires.
		downloadDone = false;
		new VanillaThread(owner.getAppContext(), this).decideNextStep();
	}

	public boolean isDownloadDone()
	{
		return downloadDone;
	}

	@Override
	public void onStateChanged(final int state)
	{
		downloadDone = true;
		owner.handler.post(new SplashResultRunnable(this, state));
	}
}
