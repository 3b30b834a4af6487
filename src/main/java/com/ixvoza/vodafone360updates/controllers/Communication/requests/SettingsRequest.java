/*
 * Builds the encrypted settings request and turns a settings reply, from the server or from a
 * bundled raw resource, into a SettingsResponse. buildHttpRequest writes an XML body with device
 * info and encrypts it. parseHttpResponse decrypts the server bytes and parseLocalFile opens the
 * default resource, and both pass the stream to parse. parse attaches SAX listeners to the
 * hugo_response tree, fills the response while the stream is read, then keeps it only if the type
 * is settings and the result code is 0.
 */
package com.ixvoza.vodafone360updates.controllers.Communication.requests;

import android.content.ContentValues;
import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.util.Xml;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.Communication.HttpClientEngine;
import com.ixvoza.vodafone360updates.controllers.Communication.response.SettingsResponse;
import com.ixvoza.vodafone360updates.utils.Crypto;
import com.ixvoza.vodafone360updates.utils.L;

import java.io.InputStream;
import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

public class SettingsRequest extends Request {
    
	/**
	 * Tag names of the expected reply tree: hugo_response at the root with result and settings
	 * under it, and entry and access-point-list under settings.
	 */
	private static final String ACCESS_POINT_LIST = "access-point-list";
    
	private static final String ENTRY = "entry";

	private static final String HUGO_RESPONSE = "hugo_response";

	private static final String RESULT = "result"; 
	
	private static final String SETTINGS = "settings"; 

    public SettingsRequest(HttpClientEngine client) {
    	super(client);
    }
   
    @Override
    public byte[] buildHttpRequest() {
    	// Stays null if any step below throws, so callers get null rather than a partial body.
    	byte[] result = null;
    	try {
	    	XmlSerializer serializer = Xml.newSerializer();
	    	StringWriter stringWriter = new StringWriter();
	    	initXmlFile(serializer, stringWriter, SETTINGS);
	    	
	    	buildDeviceInfo(false, serializer);
	    	
	    	endXmlFile(serializer);
	    	
	    	result = Crypto.encrypt(stringWriter.toString());
	    	L.log(" settings:"+stringWriter.toString());
    	} catch (Exception e) {
    		L.log("SettingsRequest: An error ocurred building the HTTP request.");
    		L.log(e);
    	}
	    	
		return result; 
    }
    
    @Override
    public Object parseLocalFile(Context context) {
    	L.log("SettingsRequest: Parsing local default file.");
    	InputStream in = context.getResources().openRawResource(R.raw.settings);
    	return parse(context, in);
    }
    
    @Override
    public SettingsResponse parseHttpResponse(Context context) {
    	L.log("SettingsRequest: Parsing server response.");
    	// responseFromServer is the inherited raw reply; a null from decrypt gives a null result
    	// without parsing.
    	InputStream in = Crypto.decrypt(responseFromServer);
    	return in != null ? parse(context, in) : null;
    }
    
    @Override
    public SettingsResponse parse(Context context, InputStream in) {
    	// Built with useValues true, so entries go to the ContentValues list rather than the line
    	// list.
    	final SettingsResponse response = new SettingsResponse(true);
    	// Shared by every accessPoint element: the child listeners fill it and the end listener
    	// copies and clears it.
    	final ContentValues accesPointValues = new ContentValues();
    	
    	RootElement root = new RootElement(HUGO_RESPONSE);
    	Element element = root.getChild(SETTINGS);
    	Element parameters = root.getChild(RESULT);
    	
    	root.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Only the first attribute of hugo_response is read, whatever its name, and it
				// becomes the type checked after parsing.
				String value = attributes.getValue(0);
				response.setResponseType(value);
			}
    	});
    	
    	parameters.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String value = attributes.getValue(0);
				response.setResultCode(value);				
			}
    	});
    	
    	// Each entry gets its own ContentValues: start makes a new map from the first attribute
    	// and end adds the text, so an entry with first attribute a and text b gives key=a,
    	// value=b.
    	element.getChild(ENTRY).setTextElementListener(new TextElementListener() {
			ContentValues values;

			@Override
			public void start(Attributes attributes) {
				values = new ContentValues();
				String value = attributes.getValue(0);
				values.put("key", value);				
			}

			@Override
			public void end(String value) {
				values.put("value", value);
				response.addValues(values);				
			}
    	});
    	
    	Element accessPointList = element.getChild(ACCESS_POINT_LIST);
    	Element accessPoint = accessPointList.getChild("accessPoint");
    	
    	// Each finished access point is stored as a copy, then the shared values are reset
    	accessPoint.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				response.addAccessPoint(new ContentValues(accesPointValues));
				accesPointValues.clear();
			}
    	});
    	
    	// Only these seven child tags are captured; other children of accessPoint are ignored, and
    	// a missing one is simply absent from that point's map.
    	setApnEndElementListener("apn", accessPoint, accesPointValues);
    	setApnEndElementListener("name", accessPoint, accesPointValues);
    	setApnEndElementListener("proxy", accessPoint, accesPointValues);
    	setApnEndElementListener("user", accessPoint, accesPointValues);
    	setApnEndElementListener("password", accessPoint, accesPointValues);
    	setApnEndElementListener("port", accessPoint, accesPointValues);
    	setApnEndElementListener("prePaid", accessPoint, accesPointValues);
    	
    	try {
    		// Listeners fire during this call, so the response is complete when it returns; any
    		// parse error discards the whole response.
    		Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
    		in.close();
    	} catch (Exception e) {
    		L.log("SettingsRequest: Failed to parse response.");
    		L.log(e);  		
    		
    		return null;
    	} 
    	
    	// A reply of another type, or one with a result code other than 0, yields null, as a
    	// failed parse does.
    	if (!response.getResponseType().equals(SETTINGS)) {
    		L.log("SettingsRequest: Received Message from a different type: " + 
    				response.getResponseType());
    		return null;
    	} else if (!response.getResultCode().equals("0")) {
    		String resultCode = response.getResultCode();
    		L.log("SettingsRequest: Received Message with ERROR code: " + resultCode);
    		
    		return null;
    	} else {
    		L.log("SettingsRequest: Successfully parsed response.");
    	}
    	
		return response;    	
    }

	// Stores the text of the child element under its own tag name
	private void setApnEndElementListener(final String name, Element accessPoint, final ContentValues values) {
		// The child is looked up under accessPoint, so a tag of the same name elsewhere in the
		// tree is not captured.
		Element element = accessPoint.getChild(name);
		element.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put(name, body);
			}
		});
	}
}
