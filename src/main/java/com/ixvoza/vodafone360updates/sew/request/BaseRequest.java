/*
 * Holds shared request plumbing: XML body helpers plus send, download and cancel calls, all routed
 * through an HttpClientEngine. The one-argument constructor selects the push channel, where
 * execute posts the bytes from buildBody to the engine's agent name. The endpoint constructor
 * selects a GET of that endpoint and creates a ProgressTracker for download. Either way the reply
 * lands in responseBytes for the subclasses' parse methods. buildBody, load and both parse methods
 * return null here, and subclasses override them.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.content.Context;

import com.ixvoza.vodafone360updates.sew.event.EventWrapper;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;
import com.ixvoza.vodafone360updates.utils.listeners.DownloadProgressListener;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Base class for request messages sent to the server.
 * 
 */
public class BaseRequest {

	/**
	 * Passed unchanged to both post and get2.
	 */
	protected Map<String,String> params;
	protected boolean usePushChannel=true;
	/**
	 * Event passed to every engine call and used by subclasses for reporting.
	 */
	public EventWrapper listener = null;
	protected String endpoint;
	protected ProgressTracker progressTracker;


	/**
	 * Must be non-null before addDeviceInfo, execute, download or release runs.
	 */
	protected HttpClientEngine requestManager;

	public BaseRequest(HttpClientEngine engine){
		usePushChannel=true;
		requestManager = engine;
	}
	
	public BaseRequest(String endpoint, HttpClientEngine engine){
		usePushChannel=false;
		this.endpoint= endpoint;
		requestManager = engine;
		progressTracker = new ProgressTracker(this);
	}

	/**
	 * Writes the start of the XML body: the document header and the
	 * opening root tag carrying the request type.
	 */
	protected void writeHeader(XmlSerializer serializer, StringWriter writer, String methodName) throws IOException{
		// Must be the first call on the serializer, because it binds the output writer before
		// anything is written.
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "hugo_request");
		serializer.attribute("", "type", methodName);
	}

	/**
	 * Writes the end of the XML body.
	 * After calling this the XML must be ready to send to the server.
	 */
	protected void writeFooter(XmlSerializer serializer) throws IOException {

		serializer.endTag("", "hugo_request");
		serializer.endDocument();
	}	
	/**
	 * Writes the device identifiers and, if requested, the firmware version.
	 */
	public void addDeviceInfo(boolean addFirmware, XmlSerializer serializer, EventWrapper ev) throws IOException {
		// Every value is read through requestManager's context, so the engine must already be set.
		serializer.startTag("", "imei");
		serializer.text(NetworkUtils.getImei(requestManager.getContext().getApplicationContext()));
		serializer.endTag("", "imei");
		
		serializer.startTag("", "imsi");
		serializer.text(NetworkUtils.getSubscriberId(requestManager.getContext().getApplicationContext()));
		serializer.endTag("", "imsi");
		
		serializer.startTag("", "mcc");
		serializer.text(NetworkUtils.getMcc(requestManager.getContext().getApplicationContext()));
		serializer.endTag("", "mcc");
		
		serializer.startTag("", "mnc");
		serializer.text(NetworkUtils.getMnc(requestManager.getContext().getApplicationContext()));
		serializer.endTag("", "mnc");
		
		if(addFirmware){
			serializer.startTag("", "firmware");
			serializer.text(android.os.Build.VERSION.RELEASE);
			serializer.endTag("", "firmware");
			// The firmware version is also added as a payload to ev.
			SmapiReportingController.addPayload( ev,"firmware",android.os.Build.VERSION.RELEASE);
		}
		
	}

	public byte[] buildBody(){
		return null;
	}

	protected byte[] responseBytes;


	public boolean execute(){
		// The push channel posts the built body; otherwise params go with a GET to endpoint.
		if(usePushChannel){
			byte[] request = buildBody();
			responseBytes = requestManager.post(requestManager.getAgentName(), request, params, listener);
		}else{
			responseBytes = requestManager.get2(endpoint, params, listener);
		}
		// A null or empty reply counts as failure.
		return responseBytes != null && responseBytes.length > 0;
	}
	
	public boolean download(DownloadProgressListener listener, BufferedOutputStream out) throws IOException{
		// Uses endpoint and progressTracker, which only the endpoint constructor sets.
		return requestManager.download(endpoint, listener, out, this.listener, progressTracker);
	}

	public void release(){
		requestManager.cancel();
	}

	public Object load(Context ctx) {
		return null;
	}
	public Object parse(Context ctx){
		return null;
	}
	public Object parse(Context ctx, InputStream in){
		return null;
	}
}
