/*
 * Builds the encrypted XML body of a setup-wizard request whose root tag is chosen by the caller.
 * buildBody writes the header, the device information, a body that subclasses supply by overriding
 * writeBody, and the footer, then encrypts the text. Subclasses can turn on the device-info
 * timestamp through shouldWriteTimestamp and nest child elements through writeChildren.
 */
package com.ixvoza.vodafone360updates.sew.requests;

import android.util.Xml;

import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.http.engine.HttpClientEngine;
import com.ixvoza.vodafone360updates.sew.request.BaseRequest;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SetupWizardRequest extends BaseRequest {

	
	protected String rootTag;
	
	public SetupWizardRequest(HttpClientEngine requestEngine, String rootTag) {
		super(requestEngine);
		this.rootTag = rootTag;
	}
	
	
	@Override
	public byte[] buildBody() {
		
		byte[] data = null;
		XmlSerializer serializer;
		
		try {
			
			serializer = Xml.newSerializer();
			
			StringWriter buffer = new StringWriter();
			
			writeHeader(serializer, buffer, rootTag);
			
			addDeviceInfo(shouldWriteTimestamp(), serializer, this.listener);
			
			writeBody(serializer);
			
			writeFooter(serializer);
			
			// Encryption works on the finished text in buffer, so it must follow writeFooter; any
			// exception along the way leaves data null, and the caller gets null instead of a
			// partial body.
			data = AesCipher.encrypt( buffer.toString() );
			
			Logger.log("SetupWizardRequest: " + buffer.toString());
		}
		catch (Exception e) {
			
			Logger.log("SetupWizardRequest: An error ocurred building the HTTP request.");
			Logger.log(e);
		}
		
		return data;
	}
	

	protected boolean shouldWriteTimestamp() {
		
		return false;
	}

	
	protected void writeBody(XmlSerializer serializer) throws IOException {
		

	}
	
	
	protected void writeElement(XmlSerializer serializer, String name, String value, List<String> keys, List<String> values) throws IOException {
		
		serializer.startTag("", name);
		writeChildren(serializer, keys, values);
		
		// A null value writes no text and leaves the element empty; children from writeChildren
		// are always placed before any text.
		if (value != null) {
			
			serializer.text(value);
		}
		
		serializer.endTag("", name);
	}
	
	protected void writeChildren(XmlSerializer serializer, List<String> keys, List<String> values) {
		
	}
}
