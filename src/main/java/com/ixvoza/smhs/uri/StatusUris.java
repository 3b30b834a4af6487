/*
 * Defines a status content provider URI and three child URIs, each formed by appending one path
 * segment to it.
 */
package com.ixvoza.smhs.uri;

import android.net.Uri;

public final class StatusUris {
	public static final Uri statusUri = Uri.parse("content://com.ixvoza.vodafone360updates.status/status");
	
	public static final Uri vanillaUri = Uri.withAppendedPath(statusUri, "vanilla"); 
	public static final Uri systemUri = Uri.withAppendedPath(statusUri, "system"); 
	public static final Uri authlibUri = Uri.withAppendedPath(statusUri, "authlib"); 
}
