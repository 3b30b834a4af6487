/*
 * Receives each string element of the settings XML that loadSettingsFromXml parses under a map
 * root, and writes selected entries into the settings table reached through the application's
 * setup wizard and database controllers. The parser calls start with the element's attributes,
 * which records the first attribute value as the setting name, then calls end with the element
 * text. The recorded name is the only state carried between the two calls. Names matching a fixed
 * set of server and request URL keys, compared without regard to case, overwrite any stored value.
 * Three further keys are written only when absent, and every other name is ignored.
 */
package com.ixvoza.vodafone360updates.sew.database;

import android.sax.TextElementListener;

import com.ixvoza.vodafone360updates.HugoApplication;

import org.xml.sax.Attributes;

/**
 * SettingsXmlListener provides a listener for the XML parser
 * to parse the settings.xml file and place the values it finds in the
 * settings table.
 *
 */
final class SettingsXmlListener implements TextElementListener {
	final HugoApplication application;
	private String currentName;
	
	/**
	 * Constructor. Takes the current instance of
	 * HugoApplication which this listener will parse the settings from the XML
	 * file into.
	 * @param application
	 */
	SettingsXmlListener(final HugoApplication application) {
		this.application = application;
	}

	@Override
	public void start(final Attributes a) {
		// Takes the first attribute whatever its name, so name="devurl" gives devurl; end relies
		// on this having run for the same element first.
		this.currentName = a.getValue(0);
	}

	@Override
	public void end(final String body) {
		// The comparison ignores case, but the key written to the table keeps the case the XML
		// used.
		if(this.currentName.equalsIgnoreCase("httpsprodurl")
			|| this.currentName.equalsIgnoreCase("httpspreprodurl")
			|| this.currentName.equalsIgnoreCase("devurl") 
			|| this.currentName.equalsIgnoreCase("wittesturl") 
			|| this.currentName.equalsIgnoreCase("witserverurl")
			|| this.currentName.equalsIgnoreCase("idmurl_preprod_msisdndetection")
			|| this.currentName.equalsIgnoreCase("idmurl_preprod_msisdnfinder")
			|| this.currentName.equalsIgnoreCase("idmurl_preprod_registerindividual")
			|| this.currentName.equalsIgnoreCase("idmurl_preprod_generatepassword")
			|| this.currentName.equalsIgnoreCase("idmurl_preprod_addupdate")
			|| this.currentName.equalsIgnoreCase("idmurl_preprod_loginindividual")
			|| this.currentName.equalsIgnoreCase("idmurl_prod_msisdndetection")
			|| this.currentName.equalsIgnoreCase("idmurl_prod_msisdnfinder")
			|| this.currentName.equalsIgnoreCase("idmurl_prod_registerindividual")
			|| this.currentName.equalsIgnoreCase("idmurl_prod_generatepassword")
			|| this.currentName.equalsIgnoreCase("idmurl_prod_addupdate")
			|| this.currentName.equalsIgnoreCase("idmurl_prod_loginindividual")
			|| this.currentName.equalsIgnoreCase("idmurl_prod_authentication_token")
			) {
		    // A null body becomes an empty string, so updateSetting always gets a non-null value
		    // and, when no row matched the key, goes on to insert it.
		    application.getSetupWizardController().getDatabaseController().getSetupTable().updateSetting(this.currentName, ((null==body)?"":body));		
		} else if(this.currentName.equalsIgnoreCase("ratprodurl") 
				|| this.currentName.equalsIgnoreCase("ratpreprodurl")
				|| this.currentName.equalsIgnoreCase("ratdevurl")) {
			// insertIfAbsent leaves any existing row for the key untouched, so a stored value
			// survives reloads; only a missing key gets the XML value.
			application.getSetupWizardController().getDatabaseController().getSetupTable().insertIfAbsent(this.currentName, ((null==body)?"":body));
		} 
    }
}
