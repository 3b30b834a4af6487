/*
 * Collects catalogue entries as a list of Response objects in line mode, each holding attribute
 * and text lines, and copies any one entry into ContentValues on request.
 */
package com.ixvoza.vodafone360updates.controllers.Communication.response;

import android.content.ContentValues;

import java.util.LinkedList;

public class CatalogueResponse {

	private int version = 1;
	
	private String responseType;
	
	private String resultCode;

	private LinkedList<Response> responsesList;
	
	public CatalogueResponse() {
		responsesList = new LinkedList<Response>();
	}
	
	public int size() {
		return responsesList.size();
	}
	
	/**
	 * Starts a new entry and gives it an entryId line holding appId; later setLineAttribute and
	 * setLineValue calls then write to this entry.
	 */
	public void addApplicationToList(String appId) {
		Response applicationBeingFetched = new Response(false);  
		responsesList.add(applicationBeingFetched);
		setLineAttribute("entryId");
		setLineValue(appId);
	}

	/**
	 * Adds a line named value with empty text to the newest entry, which setLineValue then fills;
	 * both throw if no entry has been added yet.
	 */
	public void setLineAttribute(String value) {
		responsesList.getLast().add(value, "");
	}

	public void setLineValue(String value) {
		Response application = responsesList.getLast();
		Line line = application.getList().getLast();		
		line.setTextValue(value);
	}

	public String getResponseType() {
		return responseType;
	}
	
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	
	public Response getResponseEntry(int index){
		return responsesList.get(index);
	}
	
	public void getResponseEntryContent(ContentValues values, int index){
		Response auxResponse = responsesList.get(index);
		Line auxLine = new Line();
		int numAttributes = auxResponse.size();
		String value;
		// Each line becomes one pair keyed by its attribute; when an attribute repeats, the later
		// line's text wins.
		for (int i = 0; i < numAttributes; i++) {
			auxLine = auxResponse.getResponseLine(i);
			value = auxLine.getAttribute();
			values.put(value, auxLine.getTextValue());
		}
	}
}
