/*
 * A reportable setup-wizard event whose extra attributes live in a map from name to value. The map
 * is written as one XML element per entry, saved with the event into the pending-reports table,
 * and refilled from the extra-attributes table by report id. Because it is a HashMap, the order of
 * the elements and saved rows is not fixed.
 */
package com.ixvoza.vodafone360updates.sew.setupwizard.request.event;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.ixvoza.vodafone360updates.sew.database.ExtraAttrsTableController;
import com.ixvoza.vodafone360updates.sew.database.PendingReportsTableController;
import com.ixvoza.vodafone360updates.utils.SettingsManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class AccessEventRequest extends SetupWizardAccessRequest {

	
	private HashMap<String,String> attributes;
	
	
	public AccessEventRequest(String eventName) {
		
		super(eventName);
		attributes = new HashMap<String,String>();
	}

	public AccessEventRequest(Application context, String eventName) {
		
		super(eventName);
		attributes = new HashMap<String,String>();
		this.putAttribute("experience", SettingsManager.getSewCurrentType(context));
	}

	
	public void putAttribute(String attrName, String attrValue) {
		
		// A null value is stored as an empty string, and putting a name again replaces its earlier
		// value.
		if(attrValue == null) {
			attrValue = "";
		}
		attributes.put(attrName, attrValue);
	}
	
	
	public boolean loadAttributes(long reportId, ExtraAttrsTableController controller) {
		
		Cursor cursor = controller.queryByReportId(reportId);

		if(attributes == null) {
			attributes = new HashMap<String,String>();
		}
		
		// Rows are merged into the current map, and a stored name overrides any value already put
		// under it; true is returned whatever the cursor held.
		while (cursor.moveToNext()) {
			
			String attrName = cursor.getString(cursor.getColumnIndex("attrName"));
			String attrValue = cursor.getString(cursor.getColumnIndex("attrValue"));
			
			this.attributes.put(attrName, attrValue);
		}
		cursor.close();
		
		return true;
	}
	
	
	public boolean saveTo(PendingReportsTableController controller) {

		boolean result = false;
		ContentValues[] attrs = new ContentValues[attributes.size()];
		
		int i = 0;
		// Each entry becomes its own one-pair ContentValues; for example, experience and page_name
		// give an array of two.
		for (Map.Entry<String,String> entry: attributes.entrySet()) {
			
			ContentValues values = new ContentValues();
			values.put(entry.getKey(), entry.getValue());
			attrs[i] = values;
			i++;
		}
		
		long rowId = controller.insertWithAttributes(this.eventName, attrs);
		// A negative row id means the insert failed, so only ids of zero or more count as success.
		result = rowId >= 0;
		
		return result;
	}
	
	
	
	@Override
	protected void writeBody(XmlSerializer serializer) throws IOException {
		
		for (Map.Entry<String,String> entry: attributes.entrySet()) {

			writeElement(serializer, entry.getKey(), entry.getValue(), null, null);
		}
	}
}
