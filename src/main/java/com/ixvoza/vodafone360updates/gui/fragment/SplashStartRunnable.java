/*
 * Marks the connection check as started and runs the first splash step taken from SplashScreen.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

class SplashStartRunnable implements Runnable
{
	final VanillaSplashScreen	owner;

	SplashStartRunnable(final VanillaSplashScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.connectionCheckStarted = true;
		owner.runStep(SplashScreen.getFirstStep());
	}
}
