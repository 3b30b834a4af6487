/*
 * Wraps one ContentProviderClient for a fixed content URI. When the resolver is null or no
 * provider answers, the client stays null, query returns null and update returns -1 instead of
 * throwing. Call release once finished.
 */
package com.ixvoza.vodafone360updates.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;

public class CoexistenceProviderClient {
	private ContentProviderClient client = null;
	private static final Uri coexistenceUri = Uri.parse("content://com.ixvoza.smhs.coexistence");
	public CoexistenceProviderClient(ContentResolver cr) {
		if (cr != null) {
			client = cr.acquireContentProviderClient(coexistenceUri);
		}
	}

	public void release() {
		if (client != null) {
			// close() exists from API 24; older versions need release().
			if (Build.VERSION.SDK_INT> 23) {
				client.close();
			}else{
				client.release();
			}
		}
	}

	public Cursor query(String where) throws RemoteException {
		return client != null ? client.query(coexistenceUri, null, where, null, null) : null;
	}

	public int update(ContentValues values) throws RemoteException {
		return client != null ? client.update(coexistenceUri, values, null, null) : -1;
	}
}
