/*
 * Shows the dialog for the given splash step id, but skips it once the host activity is finishing.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

class SplashStepRunnable implements Runnable
{
	final VanillaSplashScreen	owner;
	final int					id;

	SplashStepRunnable(final VanillaSplashScreen owner, final int id)
	{
		this.owner = owner;
		this.id = id;
	}

	@Override
	public void run()
	{
		if (!owner.getActivity().isFinishing())
		{
			owner.showDialog(id);
		}
	}
}
