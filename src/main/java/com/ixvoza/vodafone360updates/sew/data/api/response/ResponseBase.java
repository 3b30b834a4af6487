package com.ixvoza.vodafone360updates.sew.data.api.response;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Base holder for parsed responses. Only one of rows and items is created, chosen by the
 * constructor flag, so row methods fail with a NullPointerException when the flag was false.
 */
public class ResponseBase {
	/** defaults to "1" */
	protected String format = "1";
	protected String code;
	protected String version;
	/** the message of this response */
	protected String message;
	/**
	 * the rows of this response
	 */
	protected ArrayList<ContentValues> rows;
	
	private LinkedList<Object> items;

	/**
	 * Constructs this response object.
	 * @param setupWizard true to keep a list of rows, false to keep a list of items
	 */
	public ResponseBase(boolean setupWizard) {
		if (setupWizard) {
			rows = new ArrayList<ContentValues>();
		} else {
			items = new LinkedList<Object>();
		}
	}

	/**
	 * Returns the code set by setCode; subclasses that override setCode must override this too.
	 */
	public String execute() {
		return code;
	}

	/**
	 * Sets the code for this response.
	 * @param code the code for this response
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Sets the format for this response.
	 * @param format the format for this response
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Sets the message for this response.
	 * @param message the message for this response
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the version for this response.
	 * @return the version for this response
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the version for this response.
	 * @param version the version for this response
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Requires the row list, so the object must have been built with setupWizard true.
	 */
	public void addRow(ContentValues contentValues) {
		rows.add(contentValues);
	}

	public ContentValues getRow(int i) {
		return rows.get(i);
	}

	/**
	 * Returns the row count, or -1 when only the item list exists; callers looping up to this
	 * value then run no iterations.
	 */
	public int release() {
		return rows == null ? -1 : rows.size(); // returns -1 when there is no row list
	}
}
