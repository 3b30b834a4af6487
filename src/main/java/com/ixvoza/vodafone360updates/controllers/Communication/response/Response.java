/*
 * Holds a parsed reply's header fields and its body in one of two forms chosen at construction: a
 * list of attribute and text lines, or a list of ContentValues.
 */
package com.ixvoza.vodafone360updates.controllers.Communication.response;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.LinkedList;

public class Response {

	protected String version = "1";
	
	protected String code;

	protected String responseType;
	
	protected String resultCode;

	private LinkedList<Line> xmlEntriesList;

	protected ArrayList<ContentValues> mValues;
	
	/**
	 * Only the chosen list is created, so the line methods need useValues false and the value
	 * methods need useValues true; the other list stays null.
	 */
	public Response(boolean useValues) {
		if (useValues) {
			mValues = new ArrayList<ContentValues>();
		} else {
			xmlEntriesList = new LinkedList<Line>();
		}
	}

	public LinkedList<Line> getList() {
		return xmlEntriesList;
	}

	public int size() {
		return xmlEntriesList.size();
	}

	public Line getResponseLine(int index) {
		return xmlEntriesList.get(index);
	}

	/**
	 * Appends a line named value with empty text, which setLineValue then fills, since it always
	 * writes to the last line.
	 */
	public void setLineAttribute(String value) {
		add(value, "");
	}

	public void setLineValue(String value) {
		Line line = xmlEntriesList.getLast();
		line.setTextValue(value);
	}

	public void add(String attribute, String value) {
		xmlEntriesList.add(new Line(attribute, value));
	}

	public String getResponseType() {
		return responseType;
	}
	
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void addValues(ContentValues values) {
		mValues.add(values);
	}
	
	public ContentValues getValues(int position) {
		return mValues.get(position);
	}
	
	public int getValuesSize() {
		return mValues.size();
	}
	

}
