package com.ixvoza.vodafone360updates.sew.data.api.response.setup;

import android.content.ContentValues;

/**
 * A service entry is a key-value pairs map for a particular service. This class
 * is used in the {@link IngredientsResponse} class. Services are uniquely
 * associated with their package names.
 */
public class ServiceEntry {
	/**
	 * Equality and hash use only packageName, so entries with the same package but different
	 * owners or values are equal; packageName must not be null.
	 */
	final IngredientsResponse owner;
	final String packageName;

	private ContentValues values;

	/**
	 * Initializes a new instance of this class.
	 * @param owner the ingredients response owner for this service entry
	 * @param packageName the package name for this service entry
	 */
	public ServiceEntry(IngredientsResponse owner, String packageName) {
		this.owner = owner;
		this.packageName = packageName;
		this.values = new ContentValues();
	}

	/**
	 * Gets the package name for this service entry.
	 * @return the package name for this service entry
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * Gets the content values for this service entry.
	 * @return the content values for this service entry
	 */
	public ContentValues getValues() {
		return values;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		ServiceEntry that = (ServiceEntry) o;
		// Used by indexOf when marking flags, which finds the first entry for a package.
		return this.packageName.equals(that.packageName);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return packageName.hashCode();
	}
}
