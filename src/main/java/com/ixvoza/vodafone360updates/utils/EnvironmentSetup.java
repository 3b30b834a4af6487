/*
 * Picks server endpoints, login settings and an IDM key group by checking for marker files in a
 * fixed directory on external storage. Each getter starts from the production value and switches
 * to the first marker it finds, in its own fixed order. The URLs and names come from
 * SettingsManager by key, so a marker only decides which key is read. getConnectionUrl also writes
 * the shared static SettingsManager.defaultValue, so that field holds whatever the last call set.
 * The markers are checked on disk at every call, so results change as soon as a marker file is
 * added or removed.
 */
package com.ixvoza.vodafone360updates.utils;

import android.app.Application;
import android.os.Environment;

import com.ixvoza.vodafone360updates.utils.AppLog;

import java.io.File;

public class EnvironmentSetup
{
	/**
	 * Two encoded tables that decodeXor turns into strings; getGroupValue uses table A only for
	 * key group 2 and table B for every other group.
	 */
	private static final byte[] ENCODED_GROUP_A = new byte[]{4, 20, 7, 3, 23, 26, 29, 17, 28, 2, 6, 8, 18, 112, 5, 56, 37, 35, 49, 63, 59, 103, 39, 34, 38, 35, 16};
	private static final byte[] ENCODED_GROUP_B = new byte[]{4, 20, 7, 3, 23, 26, 29, 17, 28, 2, 6, 8, 17, 112, 6, 21, 7, 7, 98, 7, 3, 23, 26, 29, 17, 28, 2};
	/**
	 * Decode key for decodeXor; it is not final, but nothing in this class assigns it.
	 */
	private static byte XOR_KEY = (byte) 0xAA;
	
	/**
	 * Builds one output byte per input byte by negating the byte and XORing it with XOR_KEY, with
	 * the cast back to byte keeping the result in byte range. It then makes a String using the
	 * platform default charset and trims leading and trailing characters at or below U+0020, so
	 * the result can be shorter than the table.
	 */
	private static String decodeXor(byte[] encodedBytes)
	{
		byte[] xorBytes = new byte[encodedBytes.length];
		// The for-each loop has no index, so ix tracks the output position.
		int ix = 0;
		for(byte b : encodedBytes)
		{
			xorBytes[ix] = (byte) (XOR_KEY ^ (-b));
			++ix;
		}
		return new String(xorBytes).trim();
	}
	
	public static String getConnectionUrl(Application app)
	{
		// Production URL plus /Controller is the default. defaultValue is cleared first because it
		// is static, so a label set by an earlier call would otherwise remain when no marker
		// exists.
		String url = SettingsManager.getStringSetting(app, "httpsprodurl") + "/Controller";
        SettingsManager.defaultValue = "";
        
        // Pre-production URL
        if (new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_pre").exists())
        {
            // Only the first marker in this chain counts: if vf_pre and vf_dev both exist, the
            // result is the preprod URL with the label PreProd.
            url =  SettingsManager.getStringSetting(app, "httpspreprodurl") + "/Controller";
            SettingsManager.defaultValue = "PreProd";
        }
        // Internal DEV URL for VF
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_dev").exists())
        {
            // The dev and WIT targets use /HugoController instead of /Controller.
            url =  SettingsManager.getStringSetting(app, "devurl") + "/HugoController";
            SettingsManager.defaultValue = "VfDev";
        }
        // RAT URLs for VF
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_pro_rat").exists())
        {
            url = SettingsManager.getStringSetting(app, "ratprodurl") + "/Controller";
        }
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_pre_rat").exists())
        {
            url = SettingsManager.getStringSetting(app, "ratpreprodurl") + "/Controller";
            SettingsManager.defaultValue = "PreProdRat";
        }
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_dev_rat").exists())
        {
            url = SettingsManager.getStringSetting(app, "ratdevurl") + "/Controller";
            SettingsManager.defaultValue = "VfDevRat";
        }
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_demo").exists())
        {
            url =  SettingsManager.getStringSetting(app, "wittesturl") + "/HugoController";
            SettingsManager.defaultValue = "WitDemo";
        }
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_dev").exists() || new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_qa").exists())
        {
            // Either wit_dev or wit_qa gives the same URL and label.
            url =  SettingsManager.getStringSetting(app, "witserverurl") + "/HugoController";
            SettingsManager.defaultValue = "WitDev";
        }
        
        AppLog.log("EnvironmentSetup: Setting connection URL to => " + url);
        
        return url;
	}
	
	public static String getSetupWizardUrl(Application app)
	{
        // Uses the same marker order and settings keys as getConnectionUrl, but every branch
        // appends /SWController and none touches defaultValue, so both methods resolve to the same
        // base host for any set of markers.
        String sw_url = SettingsManager.getStringSetting(app, "httpsprodurl")+"/SWController";
        
        // Pre-production URL
        if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_pre").exists())
        {
            sw_url =  SettingsManager.getStringSetting(app, "httpspreprodurl")+"/SWController";
        }
        // Internal DEV URL for VF
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_dev").exists())
        {
            sw_url =  SettingsManager.getStringSetting(app, "devurl")+"/SWController";
        }
        // RAT URLs for VF
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_pro_rat").exists())
        {
            sw_url = SettingsManager.getStringSetting(app, "ratprodurl")+"/SWController";
        }
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_pre_rat").exists())
        {
        	sw_url = SettingsManager.getStringSetting(app, "ratpreprodurl")+"/SWController";
        }
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_dev_rat").exists())
        {
            sw_url = SettingsManager.getStringSetting(app, "ratdevurl")+"/SWController";
        }
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_demo").exists())
        {
            sw_url =  SettingsManager.getStringSetting(app, "wittesturl")+"/SWController";
        }
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_dev").exists() || new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_qa").exists())
        {
        	sw_url =  SettingsManager.getStringSetting(app, "witserverurl")+"/SWController";
        }
        
        AppLog.log("EnvironmentSetup: Setting Setup Wizard connection URL to => " + sw_url);
        
        return sw_url;
	}
	
	// Targets: 0 = VF dev, 1 = VF pre-production, 2 = live, 3 = WIT demo, 4 = WIT dev
	public static String getIdmUrl(int methodId, Application app)
	{
		String idmUrl;
	    
	    // Starts with target 2 (live). Only the vf_pre, vf_dev, wit_demo and wit_dev markers
	    // change it, so the RAT and wit_qa markers still give live IDM URLs. Example: with only
	    // wit_dev present the target is 4, which getIdmUrlForTarget maps to the preprod keys.
	    idmUrl = getIdmUrlForTarget(methodId, 2, app);
	    
	    // VF pre-production
	    if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_pre").exists())
	    {
	    	idmUrl =  getIdmUrlForTarget(methodId, 1, app);
	    }
	    // VF Dev
	    else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_dev").exists())
	    {
	    	idmUrl =  getIdmUrlForTarget(methodId, 0, app);
	    }
	    // WIT demo
	    else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_demo").exists())
	    {
	    	idmUrl =  getIdmUrlForTarget(methodId, 3, app);
	    }
	    // WIT dev
	    else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_dev").exists())
	    {
	    	idmUrl =  getIdmUrlForTarget(methodId, 4, app);
	    }
	    
	    return idmUrl;
	}
	
	public static String getLoginAppUrl(Application app)
	{
		// Only vf_pre or wit_dev selects the preprod login URL; any other marker, or none, keeps
		// production.
		String loginAppUrl = SettingsManager.getStringSetting(app, "login_app_prod_url");
		
		// Pre-production URL
        if (new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_pre").exists())
        {
        	loginAppUrl = SettingsManager.getStringSetting(app, "login_app_preprod_url");
        }
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_dev").exists())
        {
        	loginAppUrl = SettingsManager.getStringSetting(app, "login_app_preprod_url");
        }
	    
        return loginAppUrl;
	}
	
	public static String getLoginAppCookieName(Application app)
	{
		// Checks the same markers in the same order as getLoginAppUrl, so the URL and cookie name
		// come from the same environment.
		String loginAppCookieName = SettingsManager.getStringSetting(app, "login_app_prod_cookie_name");
		
		// Pre-production cookie name
        if (new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_pre").exists())
        {
        	loginAppCookieName = SettingsManager.getStringSetting(app, "login_app_preprod_cookie_name");
        }
        else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_dev").exists())
        {
        	loginAppCookieName = SettingsManager.getStringSetting(app, "login_app_preprod_cookie_name");
        }
        return loginAppCookieName;
	}
	
	public static String getIdmUrlForTarget(int methodId, int target, Application app)
	{
		// Stays null when methodId is outside 0 to 7, so the caller receives null and no exception
		// is thrown.
		String idmUrl = null;
	    switch(target)
	    {
	    	// every target except live uses the pre-production IDM URLs
	    	case 0:
	    	case 1:
	    	case 3:
	    	case 4:
	    		// methodId chooses the settings key. 4 and 5 both read the addupdate key in this
	    		// block and in the production block below.
	    		switch(methodId)
	    		{
					case 0:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_preprod_msisdndetection");
						break;
					case 1:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_preprod_msisdnfinder");
						break;
					case 2:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_preprod_registerindividual");
						break;
					case 3:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_preprod_loginindividual");
						break;
					case 4:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_preprod_addupdate");
						break;
					case 5:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_preprod_addupdate");
						break;
	                case 6:
	                	idmUrl = SettingsManager.getStringSetting(app, "idmurl_preprod_generatepassword");
	                	break;
	                case 7:
	                	idmUrl = SettingsManager.getStringSetting(app, "idmurl_preprod_authentication_token");
	                	break;
					default:
						break;
	    		}
	    		break;
	    	// Target 2 and any unknown target use the production keys.
	    	default:
	    		switch(methodId)
	    		{
					case 0:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_prod_msisdndetection");
						break;
					case 1:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_prod_msisdnfinder");
						break;
					case 2:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_prod_registerindividual");
						break;
					case 3:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_prod_loginindividual");
						break;
					case 4:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_prod_addupdate");
						break;
					case 5:
						idmUrl = SettingsManager.getStringSetting(app, "idmurl_prod_addupdate");
						break;
	                case 6:
	                	idmUrl = SettingsManager.getStringSetting(app, "idmurl_prod_generatepassword");
	                	break;
	                case 7:
	                	idmUrl = SettingsManager.getStringSetting(app, "idmurl_prod_authentication_token");
	                	break;
					default:
						break;
	    		}
	    		break;
	    }
	    
	    return idmUrl;
	}
	
	public static String getIdmKeyGroup()
	{
		// Follows the marker order of getIdmUrl, but wit_dev gives group 0 here. Since
		// getGroupValue returns table B for every group except 2, the only difference that counts
		// is no listed marker (table A) versus any listed marker (table B).
		int keyGroup = 2;
		// VF pre-production
		if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_pre").exists())
		{
			keyGroup = 1;
		}
		// VF Dev
		else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/vf_dev").exists())
		{
			keyGroup = 0;
		}
		// WIT demo
		else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_demo").exists())
		{
			keyGroup = 3;
		}
		// WIT dev
		else if(new File(Environment.getExternalStorageDirectory() + "/data/hugocl/wit_dev").exists())
		{
			keyGroup = 0;
		}
		return getGroupValue(keyGroup);
	}
	
	private static String getGroupValue(int keyGroup)
	{
		// The table is decoded again at each call; nothing is cached.
		String groupValue = null;
	    switch(keyGroup)
	    {
	        case 0:
	        	groupValue = decodeXor(ENCODED_GROUP_B);
	        	break;
	        case 1:
	            groupValue = decodeXor(ENCODED_GROUP_B);
	        	break;
	        case 2:
	        	// Group 2 is the production default that getIdmKeyGroup sets.
	        	groupValue = decodeXor(ENCODED_GROUP_A);
	        	break;
	        case 3:
	            groupValue = decodeXor(ENCODED_GROUP_B);
	        	break;
	        case 4:
	            groupValue = decodeXor(ENCODED_GROUP_B);
	        	break;
			default:
				// Any unknown group also falls back to table B.
				groupValue = decodeXor(ENCODED_GROUP_B);
				break;
	    }
	    
	    return groupValue;
	}
}
