/*
 * Accepts names that start with the prefix followed by a dot, so prefix "17" matches "17.png" but
 * not "170.png" or a directory named "17".
 */
package com.ixvoza.vodafone360updates.sew.managers;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilenameFilter
		implements FilenameFilter
{
	final SetupWizardDownloadManager owner;
	final String prefix;

	PrefixFilenameFilter(SetupWizardDownloadManager owner, String prefix)
	{
		this.owner = owner;
		this.prefix = prefix;
	}

	@Override
	public boolean accept(File dir, String filename)
	{
		return filename.startsWith(prefix + ".");
	}
}
