/*
 * Asks the server whether the setup wizard may start for a given msisdn, sending a single msisdn
 * element under the sw_check_start_status root. The reply is decrypted and parsed into a
 * FlagResponse by listeners on its root, result and check_start_status elements. It is accepted
 * only when its command matches the request and its version is absent or "0". Each parse path
 * sends the reporting event once.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.sew.data.api.response.setup.FlagResponse;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlSerializer;

public class SetupWizardStartStatusRequest extends SetupWizardRequest {

	
	private String msisdn;
	
	public SetupWizardStartStatusRequest(HttpClientEngine requestEngine, String msisdn) {

		super(requestEngine, "sw_check_start_status");
		
		this.msisdn = msisdn;
		// Without an engine there is no agent name, so no detection event is created here.
		if(requestEngine!=null)
		{
			this.listener = SmapiReportingController.startStatusDetectionEvent(requestEngine.getAgentName(), null);
		}
		
	}

	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		
		writeElement(serializer, "msisdn", this.msisdn, null, null);
	}
	
	
	@Override
	public Object parse(Context context) {
		
		// result_code "1" is added before decryption, so the event sent after a failed decryption
		// also carries it.
		this.listener = SmapiReportingController.addPayload(this.listener, "result_code", "1");

		Logger.log("SetupWizardStartStatusRequest: Parsing server response.");
			
		Object result = null;
		InputStream plainStream = AesCipher.decryptStream(this.responseBytes);
		
		if(plainStream != null) {
			
			result = this.parse(context, plainStream);
		}
		else {
			// Decryption returned null, so nothing is parsed; the event is sent here because the
			// stream overload, which would send it, is skipped.
			SmapiReportingController.sendEvent(this.listener);
		}
		
		return result;
	}
	
	@Override
	public Object parse(Context context, InputStream inStream) {

		FlagResponse result = null;
		FlagResponse event = new FlagResponse();
		RootElement root = new RootElement("hugo_response");
		Element child1 = root.getChild("result");
		Element child2 = root.getChild("check_start_status");
		
		root.setStartElementListener( new ParamStartListener(this,event) );
		child1.setStartElementListener( new PropertyStartListener(this,event) );
		child2.setEndTextElementListener( new StatusEndListener(this,event) );
		
		try {
			
			Xml.parse(inStream, Xml.Encoding.UTF_8, root.getContentHandler());
			inStream.close();
		}
		catch (Exception e) {
			
			Logger.log("SetupWizardStartStatusRequest: Failed to parse response.");
			Logger.log(e);
			//could not parse the response
			SmapiReportingController.sendEvent(this.listener);
			return result;
		}
		
		// The event is sent before the checks below, so it goes out whether or not the reply is
		// accepted.
		SmapiReportingController.sendEvent(this.listener);
		
		if(!event.execute().equals("sw_check_start_status")) {
			
			//We don't process the message
			String command = event.execute();
			Logger.log("SetupWizardStartStatusRequest: Received Message from a different type: " + command);
		}
		else if(event.getVersion()==null || event.getVersion().equals("0")){ 
			
			result = event;
		}
		else {
			
			Logger.log("SetupWizardStartStatusRequest: Received Message with ERROR code: " + event.getVersion());
		}

		return result;
	} 

	
}
