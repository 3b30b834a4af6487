/*
 * Base class for setup-wizard user-action reports that are built without an HTTP engine and get
 * their settings only when isReady runs. buildBody writes a setup_wizard_report document with
 * device information, then a user_action element holding the event name, then whatever writeBody
 * adds, and encrypts the text. The base versions keep no attributes: loading does nothing and
 * saving stores the event name alone.
 */
package com.ixvoza.vodafone360updates.sew.setupwizard.request.event;

import android.util.Xml;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.sew.database.ExtraAttrsTableController;
import com.ixvoza.vodafone360updates.sew.database.PendingReportsTableController;
import com.ixvoza.vodafone360updates.sew.request.BaseRequest;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SetupWizardAccessRequest extends BaseRequest implements AccessReporter {

	
	protected String eventName;
	
	
	public SetupWizardAccessRequest(String eventName) {
		
		// No engine is passed here; isReady supplies the request manager before the request is
		// executed.
		super(null);
		this.eventName = eventName;
	}


	public boolean loadAttributes(long reportId, ExtraAttrsTableController attrsTableController) {

		return true;
	}


	public boolean saveTo(PendingReportsTableController pendingReportsTableController) {

		// Passes null for the attributes and returns true without looking at the insert's row id.
		pendingReportsTableController.insertWithAttributes(this.eventName, null);
		return true;
	}


	public boolean isReady(HugoApplication hugoApplication) {

		boolean isReady = false;
		
		// The application and its comm controller must both be present, otherwise nothing is
		// executed and false comes back; when they are, the result is whatever execute returns.
		if(hugoApplication != null &&
		   hugoApplication.getSetupWizardController().getSetupWizardCommController() != null) {
			
			this.requestManager = hugoApplication.getSetupWizardController().getSetupWizardCommController().getSettings();
			isReady = super.execute();
		}
		
		return isReady;
	}
	
	
	@Override
	public byte[] buildBody() {
		
		byte[] data = null;
		XmlSerializer serializer;
		
		try {
			
			serializer = Xml.newSerializer();
			
			StringWriter buffer = new StringWriter();
			
			writeHeader(serializer, buffer, "setup_wizard_report");
			
			addDeviceInfo(shouldWriteTimestamp(), serializer, null);
			
			// user_action is written before writeBody so the event name comes ahead of any
			// subclass elements; a failure anywhere leaves data null.
			writeElement(serializer, "user_action", this.eventName, null, null);
			
			writeBody(serializer);
			
			
			writeFooter(serializer);
			
			data = AesCipher.encrypt( buffer.toString() );
			
			Logger.log("SetupWizardAccessRequest: " + buffer.toString());
		}
		catch (Exception e) {
			
			Logger.log("SetupWizardAccessRequest: An error ocurred building the HTTP request.");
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
		
		if (value != null) {
			
			serializer.text(value);
		}
		
		serializer.endTag("", name);
	}
	
	protected void writeChildren(XmlSerializer serializer, List<String> keys, List<String> values) {
		
	}
}
