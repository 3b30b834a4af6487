/*
 * Adds a list of access-point ContentValues to a Response, created on the first addAccessPoint.
 */
package com.ixvoza.vodafone360updates.controllers.Communication.response;

import android.content.ContentValues;

import java.util.ArrayList;

public class SettingsResponse extends Response {
	
	public SettingsResponse(boolean useValues) {
		super(useValues);
	}

	private ArrayList<ContentValues> mAccessPoints;

	public void addAccessPoint(ContentValues accessPointList) {
		if (mAccessPoints == null) {
			mAccessPoints = new ArrayList<ContentValues>();
		}
		mAccessPoints.add(accessPointList);
	}

	public int getNumberOfAccessPoints() {
		return null != mAccessPoints ? mAccessPoints.size() : 0;
	}

	/**
	 * Returns null, not an empty list, until an access point is added; getNumberOfAccessPoints
	 * reports 0 in that case.
	 */
	public ArrayList<ContentValues> getAccessPoints() {
		return mAccessPoints;
	}

}
