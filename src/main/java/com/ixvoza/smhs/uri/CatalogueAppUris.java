package com.ixvoza.smhs.uri;

import android.net.Uri;

/**
 * Both URIs point to the same catalogue provider authority and differ only in the last path
 * segment.
 */
public final class CatalogueAppUris {
	/**
	 * The list of installed applications in the catalogue.
	 */
	public static final Uri installedApps = Uri.parse("content://com.ixvoza.vodafone360updates.catalogue/applications/installed");
	
	/**
	 * The list of available applications in the catalogue.
	 */
	public static final Uri availableApps = Uri.parse("content://com.ixvoza.vodafone360updates.catalogue/applications/available");
}
