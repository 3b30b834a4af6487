/*
 * Builds an encrypted XML report of campaigns and personas for the push channel, sends it, and
 * checks the decrypted reply. No HTTP engine is set at construction. isReady takes one from the
 * application's settings and then runs the inherited execute, which calls buildBody and stores the
 * raw reply in responseBytes. parse then decrypts those bytes and hands them to parseStream, where
 * TypeListener and CodeListener fill a ResponseBase from the root and result elements. Between
 * runs, the two lists travel through the extra-attributes table as delimited strings: getVersion
 * and getAccountValues write them, and the two set methods read them back in loadAttributes.
 */
package com.ixvoza.vodafone360updates.sew.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.sax.RootElement;
import android.util.Xml;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.database.ExtraAttrsTableController;
import com.ixvoza.vodafone360updates.sew.database.PendingReportsTableController;
import com.ixvoza.vodafone360updates.sew.event.SmapiReportingController;
import com.ixvoza.vodafone360updates.sew.setupwizard.request.event.AccessReporter;
import com.ixvoza.vodafone360updates.sew.data.api.response.ResponseBase;
import com.ixvoza.vodafone360updates.sew.crypto.AesCipher;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ActionResultRequest2 extends BaseRequest implements AccessReporter{
     
	/**
	 * Passing null leaves requestManager unset, so isReady must run before buildBody or
	 * addDeviceInfo can reach the device context; both lists stay null until loadAttributes fills
	 * them.
	 */
	public ActionResultRequest2(String requestType){
		super(null);
		this.requestType = requestType;
		this.campaigns= null;
		this.personas = null;
	}
	
	@Override
	public byte[] buildBody() {

		byte[] res= null;
		
		try {
			
	         XmlSerializer serializer = Xml.newSerializer();
		     StringWriter writer = new StringWriter();
		     
	         // Order matters: writeHeader binds the serializer to writer and opens the root tag,
	         // and writeFooter must come last to close it before writer is read.
	         writeHeader(serializer, writer, this.requestType);
	    	 // Firmware is included, and no event object is passed for its payload.
	    	 addDeviceInfo(true, serializer, null);
	    	 writeCampaigns(serializer, campaigns);
	    	 writePersonas(serializer, personas);
	    	 writeFooter(serializer);
	    	 
	    	 
	    	 // The whole XML text is encrypted at once; an exception in any step above skips this
	    	 // and leaves res null, so execute passes a null body to post.
	    	 res = AesCipher.encrypt(writer.toString());
	    	 Logger.log("ActionResult: "+writer.toString());
	    	
			
		} catch (Exception e) {
			Logger.log("ActionResult: An error ocurred building the HTTP request.");
			Logger.log(e);
		}
		
		return res;
	}
	

	@SuppressWarnings("unused")
	public ResponseBase parseStoredResponse(Context ctx){
		
		ResponseBase response = null;
		
		Logger.log("ActionResult: Parsing server response.");
				
    	// responseBytes holds whatever the last execute stored; if decryption yields null, an
    	// event is sent through listener and null is returned.
    	final InputStream finalResponse = AesCipher.decryptStream(responseBytes);
    	
    	if(finalResponse != null){
			response = parseStream(ctx, finalResponse);
    	}else{
    		SmapiReportingController.sendEvent(this.listener);
    	}
		
		
		return response;
	}
	
	
	@Override
	public Object parse(Context ctx){
		return parseStoredResponse(ctx);
	}
	
	@Override
	public Object parse(Context ctx, InputStream in){
		return parseStream(ctx, in);
	}
	
	/**
	 * Parses server's response.
	 */
	public ResponseBase parseStream(Context context, InputStream inputStream){

		// The listeners below fill this object while parsing, and it is returned only if both
		// checks after parsing pass.
		ResponseBase response = new ResponseBase(false);
		
		RootElement rootElement = new RootElement("hugo_response");

		android.sax.Element resul = rootElement.getChild("result");
    	ContentValues values = new ContentValues();
    	ContentValues pushValues = new ContentValues();

    	// The root's type attribute goes to setCode and the result element's code attribute goes
    	// to setVersion; SAX gives null for a missing attribute.
    	rootElement.setStartElementListener( new TypeListener(this, response));
    	resul.setStartElementListener( new CodeListener(this, response));


		
		try {
			// Any parse or I/O failure is logged and the method returns null.
			Xml.parse(inputStream, Xml.Encoding.UTF_8, rootElement.getContentHandler());
			inputStream.close();
		} catch (Exception e) {
			Logger.log("ActionResultRequest: Failed to parse server's response.");
			Logger.log(e);
			return null;
		}
		
		// If the root element lacks a type attribute, execute() is null and it counts as a
		// different type.
		if(!"push_command".equals(response.execute())){
			Logger.log("ActionResultRequest: Received Message from a different type: "+response.execute());
			return null;
		}
		// Only a result code of "0" counts as success; any other code returns null.
		if(!response.getVersion().equals("0")){
			Logger.log("ActionResultRequest: Received Message with ERROR code: "+response.getVersion());
			return null;
		}else{
			Logger.log("ActionResultRequest: Successfully parsed response.");
		}
		
		return response;
	}
	
	/**
	 * A null list writes nothing; the shape is campaigns > campaign(id) > accesstype, plus actions
	 * > action(type=key, text=value) when actions is non-null. An exception is logged and
	 * swallowed, so buildBody carries on with whatever was already written.
	 */
	private void writeCampaigns(XmlSerializer serializer, List<Campaign> campaigns){
		if(campaigns!=null){
			try {
				
				serializer.startTag("", "campaigns");
				for(Campaign campaign:campaigns){
					serializer.startTag("", "campaign");
					serializer.attribute("", "id", campaign.id);
					this.writeElement(serializer, "accesstype", campaign.accessType);
					if(campaign.actions!=null){
						serializer.startTag("", "actions");
						for(String action:campaign.actions.keySet()){
							serializer.startTag("", "action");
							serializer.attribute("", "type", action);
							serializer.text(campaign.actions.get(action));
							serializer.endTag("", "action");
						}
						serializer.endTag("", "actions");
					}
					serializer.endTag("", "campaign");
				}
				serializer.endTag("", "campaigns");
			} catch (Exception e) {
				Logger.log("ApplicationPushRequest: Failed to insert campaing info. Info: "+e.getMessage());
			}
		}
	}

	/**
	 * Each persona becomes a persona element with an id attribute and its value as text; a null
	 * list writes nothing, and exceptions are logged rather than thrown.
	 */
	private void writePersonas(XmlSerializer serializer, List<Persona> personas){
		if(personas!=null){
			try {
				
				serializer.startTag("", "personas");
				for(Persona persona:personas){
					serializer.startTag("", "persona");
					serializer.attribute("", "id", persona.id);
					serializer.text(persona.value);
					serializer.endTag("", "persona");
				}
				serializer.endTag("", "personas");
			} catch (Exception e) {
				Logger.log("ApplicationPushRequest: Failed to insert campaing info. Info: "+e.getMessage());
			}
		}
	}

	
	private void writeElement(XmlSerializer serializer, String element, String value) throws IOException{
		serializer.startTag("", element);
		serializer.text(value);
		serializer.endTag("", element);
	}
	
	/**
	 * Reads every extra-attribute row of the report; personas rows go through setVersion and
	 * campaigns rows through setIdmIndividualId, and a later row with the same name replaces the
	 * earlier list. Always returns true.
	 */
	@Override
	public boolean loadAttributes(long reportId, ExtraAttrsTableController extraTableController){
		Cursor c = extraTableController.queryByReportId(reportId);
		while(c.moveToNext()){
			String attrName = c.getString(c.getColumnIndex("attrName"));
			if(attrName!=null && attrName.equals("personas")){
				this.personas= this.setVersion(c.getString(c.getColumnIndex("attrValue")));
			}else if(attrName!=null && attrName.equals("campaigns")){
				this.campaigns=this.setIdmIndividualId(c.getString(c.getColumnIndex("attrValue")));
			}
		}
		c.close();
		return true;
	}


	@Override
	public boolean saveTo(PendingReportsTableController pendingReportsTableController){
		// Builds attrName/attrValue pairs in the shape loadAttributes reads: campaigns from
		// getVersion and personas from getAccountValues. Only the first two of the four slots are
		// filled.
		ContentValues[] extras = new ContentValues[4];
		extras[0]=new ContentValues();
		extras[0].put("attrName", "campaigns");
		extras[0].put("attrValue",getVersion());
		
		extras[1]=new ContentValues();
		extras[1].put("attrName", "personas");
		extras[1].put("attrValue",getAccountValues());
		
		return true;
	}
	@Override
	public boolean isReady(HugoApplication hugoApplication){
		
		if(hugoApplication==null || hugoApplication.getSetupWizardController().getUpdatesCommController() == null){
			return false;
		}
		// The engine must be set here, before execute, because buildBody reads the device context
		// through it; the result is true only when a non-empty reply came back.
		this.requestManager = hugoApplication.getSetupWizardController().getUpdatesCommController().getSettings();
		return super.execute();
	}
	
	private String requestType;
	private List<Campaign> campaigns;
	private List<Persona> personas;
	
	/**
	 * Serialises the campaigns as "id,,accessType" entries, each followed by "|".
	 */
	private String getVersion() {
		// Actions are not serialised. For example, campaigns (c1, push) and (c2, sms) give
		// "c1,,push|c2,,sms|", and a null list gives an empty string.
		String ids= "";
		
		if(campaigns!=null){
			for(Campaign campaing:campaigns){
				ids+=campaing.id+",,"+campaing.accessType;
				ids+="|";
			}
		}
		
		return ids;
	}
	
	/**
	 * Inverse of getVersion: "c1,,push|c2,,sms|" splits into two entries, because the trailing
	 * empty piece is dropped. Each rebuilt campaign has null actions, so it writes no actions
	 * element. The input must be non-null.
	 */
	private LinkedList<Campaign> setIdmIndividualId(String idmIndividualString) {
		LinkedList<Campaign> campaignList = new LinkedList<Campaign>();
		String[] campaings=idmIndividualString.split("\\|");
		for(String campaing:campaings){
			String[] fields = campaing.split(",,");
			// Entries that do not split into exactly two fields are dropped: an empty input, an id
			// containing ",,", or an empty accessType, since "c1,," splits into one field.
			if(fields.length ==2){
				campaignList.add(new Campaign(fields[0], fields[1], null));
			}
			
		}
		return campaignList;
		
	}
	
	/**
	 * Serialises the personas as "id,,value" entries, each followed by "|".
	 */
	private String getAccountValues() {
		// Same format as getVersion; personas (p1, a) and (p2, b) give "p1,,a|p2,,b|".
		String ids= "";
		
		if(personas!=null){
			for(Persona persona:personas){
				ids+=persona.id+",,"+persona.value;
				ids+="|";
			}
		}
		
		return ids;
	}

	/**
	 * Inverse of getAccountValues, used for personas rows, with the same two-field rule, so a
	 * persona with an empty value is lost on reload.
	 */
	private LinkedList<Persona> setVersion(String accountValues) {
		LinkedList<Persona> accountList = new LinkedList<Persona>();
		String[] accounts=accountValues.split("\\|");
		for(String account:accounts){
			String[] fields = account.split(",,");
			if(fields.length ==2){
				accountList.add(new Persona(fields[0], fields[1]));
			}
			
		}
		return accountList;
	}
}
