package com.ixvoza.vodafone360updates.utils;

import com.ixvoza.vodafone360updates.utils.AppLog;

import java.io.File;

public final class FileUtils
{
	/**
	 * Deletes all contents of a directory; the directory itself is kept.
	 * @return true if successful, false otherwise
	 */
	public static boolean deleteRecursively(File fileOrDirectory)
	{
		boolean success = true;

		File[] children = fileOrDirectory.listFiles();
		// listFiles returns null for a non-directory or on an I/O error. In that case nothing is
		// deleted and true is returned.
		if (children != null)
		{
			for (File child : children)
			{
				if (child.isDirectory())
				{
					// A subdirectory is emptied first, because File.delete fails on a non-empty
					// directory.
					success &= deleteRecursively(child);
				}

				if (!child.delete())
				{
					AppLog.log("FileUtils: Failed to delete " + child);
					success = false;
				}
			}
		}
		return success;
	}
}
