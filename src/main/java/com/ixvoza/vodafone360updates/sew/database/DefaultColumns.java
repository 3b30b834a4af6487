package com.ixvoza.vodafone360updates.sew.database;

import android.provider.BaseColumns;

/**
 * Default column names for Setup Wizard database tables.
 */
public class DefaultColumns implements BaseColumns {
}
