/*
 * Keeps a SQLite table of mobile access point settings keyed by country and network code, and
 * answers lookups against it. When the table is created, onCreate only marks it, and
 * initializeData later fills it from a bundled XML resource through insert. onUpgrade adds or
 * removes fixed rows according to the old schema version. deleteAndInsert replaces the rows for
 * the current network. The query methods read through mDatabase, so setDatabase must run before
 * initializeData, insert or any query.
 */
package com.ixvoza.vodafone360updates.controllers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.utils.L;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Access points (APNs) table controller handler.
 * 
 */
public class ApnTableController implements BaseColumns {

	/**
	 * Table name used by every statement here, including the create and drop statements.
	 */
	private static final String DATABASE_TABLE = "access_points";

	public static final String ENTRY_NAME = "name";
	public static final String ENTRY_APN = "apn";
	/**
	 * Root element name that the bundled XML resource must use, or no access point elements are
	 * reached.
	 */
	private static final String HUGO_RESPONSE = "hugo_response";
	/**
	 * Name of each access point element in the XML; when one closes, its collected fields become
	 * one row.
	 */
	public static final String APN_ENTRY = "accessPoint";
	
	public static final String ENTRY_MCC = "mcc";
	public static final String ENTRY_MNC = "mnc";
	public static final String ENTRY_PROXY = "proxy";
	public static final String ENTRY_PORT = "port";
	
	public static final String ENTRY_USER = "user";
	public static final String ENTRY_PASSWORD = "password";
	public static final String ENTRY_PRE_PAID = "prePaid";
	
    public static final String ENTRY_NUMERIC = "numeric"; 
    
    public static final int INDEX_ENTRY_SETTING_NAME = 1;
    public static final int INDEX_ENTRY_VALUE = 2;
    
	/**
	 * Serves both as the projection for queries and as the list of child element names the XML
	 * parser listens for, so a field in the file is only read if its column is listed here.
	 */
	public static final String[] ENTRIES = { _ID, ENTRY_NAME, ENTRY_APN,
			ENTRY_MCC, ENTRY_MNC, ENTRY_PROXY, ENTRY_PORT, ENTRY_PRE_PAID, ENTRY_USER, ENTRY_PASSWORD };

	/**
	 * Every column is TEXT, so codes such as MNC "02" keep their leading zero and pre-paid flags
	 * "0"/"1" sort as text.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE
			+ "("
			+ _ID + " INTEGER PRIMARY KEY,"
			+ ENTRY_NAME + " TEXT,"
            + ENTRY_APN + " TEXT,"
            + ENTRY_MCC + " TEXT,"
            + ENTRY_MNC + " TEXT,"
            + ENTRY_PROXY + " TEXT,"
            + ENTRY_PORT + " TEXT,"
            + ENTRY_PRE_PAID + " TEXT,"
            + ENTRY_USER + " TEXT,"
            + ENTRY_PASSWORD + " TEXT"
    		+ ");";

	private Context mContext;

	private SQLiteDatabase mDatabase;

	/**
	 * Set only by onCreate and consumed by initializeData, so the file import runs once after the
	 * table is made and not on upgrades or later opens.
	 */
	private boolean mCreated;
	
	
	/**
	 * Exact equality match, unlike the LIKE comparisons used by the query methods.
	 */
	private static final String WHERE_MCC_AND_MNC = ENTRY_MCC + " = ?"
					+ " AND " + ENTRY_MNC + " = ?";

	public ApnTableController(Context context) {
		mContext = context;
		mCreated = false;
	}

	/**
	 * Runs inside SQLiteOpenHelper's create callback, before BaseDatabase.open hands over
	 * mDatabase, so the data load is deferred to initializeData.
	 */
	public void onCreate(SQLiteDatabase database) {
		mCreated = true;
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Each block runs when the old version predates the version that introduced it. For example,
	 * upgrading from 5 skips the TR and ZA rows and runs pack 1, Hungary and the webbox removal.
	 * Upgrading from 9 or later does nothing, and a freshly created table gets none of these rows.
	 */
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion < BaseDatabase.VERSION_VANILLA_CLIENT) {
			ContentValues values;
			
			if (oldVersion < BaseDatabase.VERSION_ICONSTABLE_AND_TURKISH) {
				values = new ContentValues();
				values.put(ENTRY_NAME, "Vodafone Updates TR");
				values.put(ENTRY_APN, "internet");
				values.put(ENTRY_PROXY, "");
				values.put(ENTRY_PORT, "");
				values.put(ENTRY_USER, "vodafone");
				values.put(ENTRY_PASSWORD, "vodafone");
				values.put(ENTRY_MCC, "286");
				values.put(ENTRY_MNC, "02");
				values.put(ENTRY_PRE_PAID, "0");
				database.insert(DATABASE_TABLE, null, values);
			}
			
			if (oldVersion < BaseDatabase.VERSION_APNS_SOUTHAFRICA) {
				values = new ContentValues();
				values.put(ENTRY_NAME, "Vodafone Updates ZA");
				// The ZA ContentValues is reused, so the second insert changes only apn and
				// prePaid and both rows share the other fields.
				values.put(ENTRY_PROXY, "196.6.128.12");
				values.put(ENTRY_PORT, "8080");
				values.put(ENTRY_USER, "");
				values.put(ENTRY_PASSWORD, "");
				values.put(ENTRY_MCC, "655");
				values.put(ENTRY_MNC, "01");
				
				values.put(ENTRY_APN, "internet");
				values.put(ENTRY_PRE_PAID, "0");
				database.insert(DATABASE_TABLE, null, values);

				values.put(ENTRY_APN, "webbox");
				values.put(ENTRY_PRE_PAID, "1");
				database.insert(DATABASE_TABLE, null, values);
			}
			
			if (oldVersion < BaseDatabase.VERSION_APNS_PACK_1) {
				insertApnsPack1(database);
			}
			
			// Same reuse pattern as ZA: one post-paid and one pre-paid row differing only in apn
			// and prePaid.
			if (oldVersion < BaseDatabase.VERSION_APNS_HUNGARY) {
				values = new ContentValues();
				values.put(ENTRY_NAME, "Vodafone Updates HU");
				values.put(ENTRY_PROXY, "");
				values.put(ENTRY_PORT, "");
				values.put(ENTRY_USER, "");
				values.put(ENTRY_PASSWORD, "");
				values.put(ENTRY_MCC, "216");
				values.put(ENTRY_MNC, "70");
				
				values.put(ENTRY_APN, "internet.vodafone.net");
				values.put(ENTRY_PRE_PAID, "0");
				database.insert(DATABASE_TABLE, null, values);

				values.put(ENTRY_APN, "vitamax.internet.vodafone.net");
				values.put(ENTRY_PRE_PAID, "1");
				database.insert(DATABASE_TABLE, null, values);
			}
			
			if (oldVersion < BaseDatabase.VERSION_APNS_REMOVE_WEBBOX) {
				// Removes any MCC 655 row named webbox. Upgrading from below 5 inserts it above
				// and deletes it here in the same pass, leaving only the ZA internet row.
				database.delete(DATABASE_TABLE, ENTRY_MCC + "=? AND " + ENTRY_APN + "=?", new String[] { "655", "webbox" });
			}
		}
	}

	public void onDrop(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	}

	public void setDatabase(SQLiteDatabase database) {
		mDatabase = database;
	}
	
	/**
	 * Load initial data for APNs table.
	 */
	public void initializeData() {
		// The flag is cleared before parsing, so a failed import is not retried by later calls.
		if (mCreated) {
			mCreated = false;
			insertFromFile();
		}
	}

	/**
	 * Delete existing access point entries for home network and insert a new list to the database.
	 * 
	 * @param accessPoints
	 *            An array list of {@link ContentValues} objects consisting of the parameters of access point entries.
	 */
	public void deleteAndInsert(ArrayList<ContentValues> accessPoints) {
		// Reads the current network's codes, deletes that pair's rows, then inserts the new list
		// with those codes written over whatever each entry carried. The delete runs outside the
		// transaction that insert opens.
		TelephonyManager telephonMngr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String mcc = NetworkUtils.getMCC(telephonMngr);
		String mnc = NetworkUtils.getMNC(telephonMngr);
		L.log("ApnTableController: Deleting entries for MCC: " + mcc + ", MNC: " + mnc);
		mDatabase.delete(DATABASE_TABLE, WHERE_MCC_AND_MNC, new String[] {mcc, mnc});
		insert(accessPoints, mcc, mnc, false);
	}
	
	/**
	 * Insert a list of APNs to the database.
	 * 
	 * @param accessPoints
	 *            The list of APNs to insert.
	 * @param mcc
	 *            The mobile country code to replace for each APN. May be null if not to replace.
	 * @param mnc
	 *            The mobile network code to replace for each APN. May be null if not to replace.
	 * @param initializing
	 *            Set to TRUE if database is being filled during its initialization.
	 */
	public void insert(ArrayList<ContentValues> accessPoints, String mcc, String mnc, boolean initializing) {
		// All inserts share one transaction, so an exception from any of them ends it without
		// setTransactionSuccessful and rolls back the whole batch. SQLiteDatabase.insert itself
		// reports a failed row by returning -1 rather than throwing. When mcc or mnc is given, the
		// caller's ContentValues objects are changed in place.
		SQLiteDatabase database = mDatabase;	
		try {
			database.beginTransaction();
			for (ContentValues entry : accessPoints) {
				if (mcc != null) {
					entry.put(ENTRY_MCC, mcc);
				}
				if (mnc != null) {
					entry.put(ENTRY_MNC, mnc);
				}
				// Per-row logging is skipped during the initial import, which may insert many
				// rows.
				if (!initializing) {
					L.log("ApnTableController: Inserting APN: " + entry.toString());
				}
				database.insert(DATABASE_TABLE, null, entry);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Initialize APNs table from local file.
	 */
	private void insertFromFile() {
		// If the resource cannot be opened, the stream stays null and Xml.parse below throws,
		// which the second catch logs.
		InputStream responseInputStream = null;
		final ContentValues apnEntry = new ContentValues();
		final ArrayList<ContentValues> accessPoints = new ArrayList<ContentValues>();
		
		try {
			L.log("APNTableController: Parsing local file");
			responseInputStream = mContext.getResources().openRawResource(R.raw.default_apns);
		} catch (Exception e) { 
			L.log("APNTableController: Failed to read local file.");
			L.log(e);
		}
		
		RootElement root = new RootElement(HUGO_RESPONSE);

		Element accessPoint = root.getChild(APN_ENTRY);
		
		// One apnEntry is shared by all elements, so it is copied before being cleared; adding it
		// directly would leave every list item pointing to the same emptied object.
		accessPoint.setEndElementListener(new EndElementListener() {
			public void end() {
				accessPoints.add(new ContentValues(apnEntry));
				apnEntry.clear();
			}
		});
		
		// Registers a text listener for each column name; child elements with other names are
		// ignored. For example, <accessPoint><apn>internet</apn><mcc>286</mcc></accessPoint>
		// yields a row with only apn and mcc set.
		for (int i = 0, size = ENTRIES.length; i < size; i++) {
			final String attribute = ENTRIES[i];
			accessPoint.getChild(attribute).setEndTextElementListener(
					new EndTextElementListener() {
						@Override
						public void end(final String body) {
							apnEntry.put(attribute, body);
						}
					});
		}
		
		try  {
			// The stream is closed and the rows inserted only after parsing succeeds.
			Xml.parse(responseInputStream, Xml.Encoding.UTF_8, root.getContentHandler());
			responseInputStream.close();
			// Null codes keep the MCC and MNC each entry had in the file.
			insert(accessPoints, null, null, true);
		} 
		catch (Exception e) {
			L.log("APNTableController: Failed to parse local file.");
			L.log(e);
		}
	}

	/**
	 * Insert a single APN setting to the database.
	 * 
	 * @param setting
	 *            The column to set.
	 * @param value
	 *            The value to insert
	 * @return The number of the new entry.
	 */
	public long insertEntry(String setting, String value) {
		// Only the given column is set; every other column of the new row is NULL. Returns -1 if
		// the insert fails.
		ContentValues initialValues = new ContentValues();
		initialValues.put(setting, value);
		long id = mDatabase.insert(DATABASE_TABLE, null, initialValues);
		return id;
	}
	
	/**
	 * Query the database for APNs with the same MCC and MNC to use them for connectivity attempt.
	 * 
	 * @param mcc
	 *            The mobile country code.
	 * @param mnc
	 *            The mobile network code.
	 * @return A cursor containing the response.
	 */
	public Cursor getOrderedEntriesFor(String mcc, String mnc) {
		// LIKE compares case-insensitively, and % or _ in an argument act as wildcards. A null
		// code becomes the text "null" through String.valueOf. Rows with prePaid "0" come before
		// "1". The caller must close the returned cursor.
		Cursor cursor = mDatabase.query(DATABASE_TABLE, ENTRIES, ENTRY_MCC + " LIKE ? AND " + ENTRY_MNC + " LIKE ?",
				new String[] { String.valueOf(mcc), String.valueOf(mnc) }, null, null, ENTRY_PRE_PAID + " ASC");
		return cursor;
	}
	
	/**
	 * Determine if an APN is already included in the APNs table.
	 * 
	 * @param mcc
	 *            The mobile country code.
	 * @param mnc
	 *            The mobile network code.
	 * @param apn
	 *            The access point name.
	 * @param proxy
	 *            The APNs proxy.
	 * @return TRUE if a matching entry exists, FALSE otherwise.
	 */
	public boolean hasMatch(String mcc, String mnc, String apn, String proxy) {
		// First finds rows with matching MCC, MNC and APN, then checks the proxy against each row
		// in turn.
		Cursor cursor = mDatabase.query(DATABASE_TABLE, ENTRIES, ENTRY_MCC + " LIKE ? AND " + ENTRY_MNC + " LIKE ? AND " + ENTRY_APN + " LIKE ?",
				new String[] { String.valueOf(mcc), String.valueOf(mnc), String.valueOf(apn) }, null, null, null);
		boolean matched = false;
		if (cursor != null && cursor.getCount() > 0) {
			// A null or blank proxy counts as a match as soon as any row has the same codes and
			// APN.
			if (proxy == null || (proxy != null && proxy.trim().length() == 0)) {
				matched = true;
			}
			else {
				cursor.moveToFirst();
				// Stops at the first row that matches or after the last row.
				do {
					String tempProxy = cursor.getString(cursor.getColumnIndexOrThrow(ENTRY_PROXY));
					
					if (InetAddressUtils.isIPv4Address(proxy) && tempProxy != null) {
						String[] components1 = proxy.split("\\.");
						String[] components2 = tempProxy.split("\\.");
						if (components1.length != components2.length) {
							// Components have unequal length, no match for this entry
							matched = false;
						}
						else {
							// Compare all components after resolving them as integers
							for (int i = 0; i < components1.length; i++) {
								String c1 = components1[i];
								String c2 = components2[i];
			
								// An empty part, as in a stored "10..2.60", ends the comparison
								// with no match for this row.
								if (c1.trim().length() == 0 || c2.trim().length() == 0) {
									matched = false;
									// Found empty component, break with no match
									break;
								}
								if (Integer.parseInt(c1) != Integer.parseInt(c2)) {
									matched = false;
									// Components are not equal, break with no match
									break;
								}
								// Set after each equal part, so it stays true only if every part
								// matched.
								matched = true;
							}
						}
					}
					else {
						// A proxy that is not IPv4, or a row whose stored proxy is null, is
						// compared as case-insensitive text; a null stored proxy never matches.
						matched = proxy.equalsIgnoreCase(tempProxy);
					}
				} while (cursor.moveToNext() && !matched);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return matched;
	}
	
	
	/**
	 * Get the number of APNs that match a user's MCC and MNC.
	 * 
	 * @param mcc
	 *            The user's mobile country code to match.
	 * @param mnc
	 *            The user's mobile network code to match.
	 * @return The number of matching APNs.
	 */
	public int getCountFor(String mcc, String mnc) {
		// Uses the same LIKE matching as getOrderedEntriesFor, and counts 0 when the cursor is
		// null.
		Cursor cursor = getOrderedEntriesFor(mcc, mnc);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	
	/**
	 * Inserts all pack 1 rows in one transaction, so they are committed together or not at all. A
	 * single ContentValues is reused, and each insert keeps every field not set again just before
	 * it.
	 */
	private void insertApnsPack1(SQLiteDatabase database) {
		ContentValues values = new ContentValues();

		database.beginTransaction();
		try {
			values.put(ENTRY_NAME, "Vodafone Updates CZ");
			values.put(ENTRY_APN, "internet");
			values.put(ENTRY_PROXY, "");
			values.put(ENTRY_PORT, "");
			values.put(ENTRY_USER, "");
			values.put(ENTRY_PASSWORD, "");
			values.put(ENTRY_MCC, "230");
			values.put(ENTRY_MNC, "03");
			values.put(ENTRY_PRE_PAID, "0");
			database.insert(DATABASE_TABLE, null, values);
	
			values.put(ENTRY_NAME, "Vodafone Updates AU");
			values.put(ENTRY_APN, "live.ixvoza.com");
			values.put(ENTRY_PROXY, "10.202.002.060");
			values.put(ENTRY_PORT, "8080");
			values.put(ENTRY_USER, "");
			values.put(ENTRY_PASSWORD, "");
			values.put(ENTRY_MCC, "505");
			values.put(ENTRY_MNC, "03");
			values.put(ENTRY_PRE_PAID, "0");
			database.insert(DATABASE_TABLE, null, values);
	
			values.put(ENTRY_NAME, "Vodafone Updates NZ");
			values.put(ENTRY_APN, "www.vodafone.net.nz");
			values.put(ENTRY_PROXY, "");
			values.put(ENTRY_PORT, "");
			values.put(ENTRY_USER, "");
			values.put(ENTRY_PASSWORD, "");
			values.put(ENTRY_MCC, "530");
			values.put(ENTRY_MNC, "01");
			values.put(ENTRY_PRE_PAID, "0");
			database.insert(DATABASE_TABLE, null, values);
	
			// Romania gets a post-paid and a pre-paid row that differ only in apn and prePaid.
			values.put(ENTRY_NAME, "Vodafone Updates RO");
			values.put(ENTRY_PROXY, "193.230.161.231");
			values.put(ENTRY_PORT, "8080");
			values.put(ENTRY_USER, "live");
			values.put(ENTRY_PASSWORD, "vodafone");
			values.put(ENTRY_MCC, "226");
			values.put(ENTRY_MNC, "01");	
			
			values.put(ENTRY_APN, "live.ixvoza.com");
			values.put(ENTRY_PRE_PAID, "0");
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_APN, "live.pre.ixvoza.com");
			values.put(ENTRY_PRE_PAID, "1");
			database.insert(DATABASE_TABLE, null, values);

			// The India rows share name, apn "www" and empty credentials, and the following
			// inserts change only MCC and MNC.
			values.put(ENTRY_NAME, "Vodafone Updates IN");
			values.put(ENTRY_PROXY, "");
			values.put(ENTRY_PORT, "");
			values.put(ENTRY_USER, "");
			values.put(ENTRY_PASSWORD, "");
			values.put(ENTRY_PRE_PAID, "0");
			values.put(ENTRY_APN, "www");
			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "13");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "405");	
			values.put(ENTRY_MNC, "751");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "405");	
			values.put(ENTRY_MNC, "752");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "84");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "11");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "05");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "01");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "405");	
			values.put(ENTRY_MNC, "754");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "86");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "46");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "30");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "27");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "405");	
			values.put(ENTRY_MNC, "756");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "20");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "405");	
			values.put(ENTRY_MNC, "755");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "405");	
			values.put(ENTRY_MNC, "753");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "88");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "60");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "405");	
			values.put(ENTRY_MNC, "67");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "43");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "404");	
			values.put(ENTRY_MNC, "15");	
			database.insert(DATABASE_TABLE, null, values);

			values.put(ENTRY_MCC, "405");
			values.put(ENTRY_MNC, "66");	
			database.insert(DATABASE_TABLE, null, values);

			// The last India row also changes the APN, so only MCC 405 / MNC 750 gets "jkgprs".
			values.put(ENTRY_APN, "jkgprs");
			values.put(ENTRY_MCC, "405");	
			values.put(ENTRY_MNC, "750");	
			database.insert(DATABASE_TABLE, null, values);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
