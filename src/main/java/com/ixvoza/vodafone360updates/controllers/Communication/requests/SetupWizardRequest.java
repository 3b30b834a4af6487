/*
 * Builds encrypted setup-wizard event requests whose type is set at construction, normally one of
 * the four public type constants. The type is passed to initXmlFile and followed by device info.
 * Only the view-page type adds five more tags, whose values come from initViewPageRequest, so that
 * method must run before buildHttpRequest for a page view.
 */
package com.ixvoza.vodafone360updates.controllers.Communication.requests;

import android.util.Xml;

import com.ixvoza.vodafone360updates.controllers.Communication.HttpClientEngine;
import com.ixvoza.vodafone360updates.utils.Crypto;
import com.ixvoza.vodafone360updates.utils.L;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SetupWizardRequest extends Request {
	
	public static final String VIEW_PAGE_TYPE = "setup_wizard_view_page";
	
	public static final String SHOW_NOTIFICATION_TYPE = "setup_wizard_show_notification";
	
	public static final String CLICK_NOTIFICATION_TYPE = "setup_wizard_click_notification";

	public static final String NOT_NOW_TYPE = "setup_wizard_not_now";
	
	private static final String ID_TAG = "id";

	private static final String NAME_TAG = "name";

	private static final String VERSION_TAG = "version";

	private static final String PAGE_TAG = "page";
	
	private static final String TOTAL_PAGES_TAG = "total_pages";
    
	private String mType = null;
	
	private String mId = null;

	private String mName = null;

	private String mVersion = null;

	private String mPage = null;
	
	private String mTotalPages = null;


    public SetupWizardRequest(HttpClientEngine client, String notificationType) {
    	super(client);
    	mType = notificationType;
    }
    
    /**
     * Switches the type to VIEW_PAGE_TYPE whatever the constructor received, and stores the five
     * values that buildHttpRequest writes as tags.
     */
    public void initViewPageRequest(String id, String name, String version, String page, String totalPages) {
    	mType = VIEW_PAGE_TYPE;
    	mId = id;
    	mName = name;
    	mVersion = version;
    	mPage = page;
    	mTotalPages = totalPages;
    }
    
    @Override
    public byte[] buildHttpRequest() {
    	// Any exception, including a null type reaching mType.equals, leaves this null.
    	byte[] result = null;
    	try {
	    	XmlSerializer serializer = Xml.newSerializer();
	    	StringWriter stringWriter = new StringWriter();
	    	initXmlFile(serializer, stringWriter, mType);
	    	
	    	buildDeviceInfo(false, serializer);

	    	// Other types send only the header and the device info.
	    	if (mType.equals(VIEW_PAGE_TYPE)) {
		    	addTag(serializer, ID_TAG, mId);
		    	addTag(serializer, NAME_TAG, mName);
		    	addTag(serializer, VERSION_TAG, mVersion);
		    	addTag(serializer, PAGE_TAG, mPage);	    		
		    	addTag(serializer, TOTAL_PAGES_TAG, mTotalPages);	    		
	    	}
	    	
	    	endXmlFile(serializer);
	    	
	    	result = Crypto.encrypt(stringWriter.toString());
	    	L.log("SetupWizardAccessRequest: " + stringWriter.toString());
    	} catch (Exception e) {
    		L.log("SetupWizardAccessRequest: An error ocurred building the HTTP request.");
    		L.log(e);
    	}
	    	
		return result; 
    }

	/**
	 * Writes one element in the empty namespace with value as its text, so name and v give
	 * <name>v</name>.
	 */
	private void addTag(XmlSerializer serializer, String name, String value) throws IOException {
		serializer.startTag("", name);
		serializer.text(value);
		serializer.endTag("", name);
	}	
}
