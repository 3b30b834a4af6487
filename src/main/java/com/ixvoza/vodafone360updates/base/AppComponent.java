package com.ixvoza.vodafone360updates.base;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.File;

/**
 * Base of the application's long-lived components: holds the application and logs under the
 * component's tag.
 */
public abstract class AppComponent
{
	protected final HugoApplication app;

	public AppComponent(HugoApplication app)
	{
		this.app = app;
	}

	/**
	 * Called for every tagged log line.
	 */
	public abstract String getLogTag();

	protected void logMessage(String message)
	{
		Logger.log(getLogTag() + ": " + message);
	}

	protected void logError(String message, Throwable error)
	{
		Logger.log(getLogTag() + ": " + message, error);
	}

	protected void logException(Throwable error)
	{
		// Logged without the component's tag.
		Logger.log(error);
	}

	/**
	 * Deletes the file, or the directory with everything under it.
	 */
	protected void deleteRecursively(File file)
	{
		// listFiles returns null for a plain file, so a file goes straight to deletion.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteRecursively(child);
			}
		}
		// Children go first because delete() removes only empty directories. A failure is logged,
		// not thrown; a missing file is passed over.
		if (file.exists() && !file.delete())
		{
			logMessage("Could not delete " + file.getAbsolutePath());
		}
	}
}
