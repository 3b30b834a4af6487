package com.ixvoza.smhs.uri;

import android.net.Uri;

/**
 * Stores the catalogue content provider URI
 */
public final class CatalogueUri {
	
	/**
	 * The root URI of the catalogue provider
	 */
	public static final Uri catalogue = Uri.parse("content://com.ixvoza.vodafone360updates.catalogue");
}
