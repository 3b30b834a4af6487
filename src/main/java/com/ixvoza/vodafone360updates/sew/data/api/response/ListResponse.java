package com.ixvoza.vodafone360updates.sew.data.api.response;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds with rowList holding a null at index 0, so real rows added later start at index 1.
 */
public class ListResponse extends ResponseBase {
	/** the tag of this list */
	private String tag;

	/** the list of rows */
	private ArrayList<ContentValues> rowList = new ArrayList<ContentValues>();

	/** rows by key */
	private Map<String, ContentValues> rowIndex = new HashMap<String, ContentValues>();

	/** the entries of this list */
	private List<ContentValues> entries;

	/** Constructor */
	public ListResponse(boolean setupWizard) {
		// The base row or item list is chosen here and is separate from rowList and entries.
		super(setupWizard);
		// index 0 holds a placeholder
		rowList.add(0, null);
		entries = new ArrayList<ContentValues>();
	}

	/**
	 * Sets the tag of this list.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
}
