/*
 * Sends stored credentials to each installed service that supports auto login, and routes the
 * results back to one listener. registerResultreceiver must run first, because it stores the
 * listener and creates the handler that startAutoLogin uses. startAutoLogin reads the service rows
 * for a uuid and compares each row's installed version with its minimum auto login version. A
 * qualifying service has its AutoLogin service started with encoded credentials, and its package
 * is added to the static pending list; any other service is reported as an error to the listener
 * at once. The receiver checks the pending list through tryMarkExecuted before passing on a
 * result.
 */
package com.ixvoza.vodafone360updates.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;

import com.ixvoza.setupwizard.Credentials;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.controllers.account.PhoneNumberState;

import java.util.ArrayList;

public final class AutoLoginManager {

	/**
	 * Package names that were sent a request and have not yet been matched to a result. The list
	 * is static, so every manager and the receiver share it; duplicates are kept.
	 */
	private static ArrayList pendingPackages = new ArrayList();
	private Handler h;
	/*package*/ AutoLoginListener callback;

    /**
     * Returns false if the name was pending, and removes one occurrence of it. Returns true if the
     * name was not pending, so only the first result for each request finds it pending.
     */
    public static synchronized boolean tryMarkExecuted(String paramString) {
		// le laisse passer le mec seulement si il a jamais ete appele
		return !pendingPackages.remove(paramString);
    }
	
	public final void startAutoLogin(Context param, String uuid) {
		Cursor cursor = ((HugoApplication)param.getApplicationContext()).getServicesDatabase().queryServices(uuid);
		if (cursor != null) {
			cursor.moveToFirst();
			String packageName = null;
			String autoLoginMinVersion = null;
			String token = null;
			String formattedLoginMinVersion = null;
			String installedVersion = null;
			String formattedVersion = null;
			Application context = null;
			PhoneNumberState phoneState = null;
			String msisdn = null;
			String email = null;
			String pin = null;
	        // On an empty cursor isAfterLast is already true, so the loop body never runs.
	        while (!cursor.isAfterLast()) {	// cursor database des services trouves
	            autoLoginMinVersion = cursor.getString(cursor.getColumnIndex("auto_login_min_version"));
	            installedVersion = cursor.getString(cursor.getColumnIndex("installed_version"));
	            packageName = cursor.getString(cursor.getColumnIndex("package_name"));
	            
				// An empty column is treated like a missing one, so both reach formatVersion as
				// null.
				if (autoLoginMinVersion != null && autoLoginMinVersion.length() == 0) {
					autoLoginMinVersion = null;
				}
				if (installedVersion != null && installedVersion.length() == 0) {
					installedVersion = null;
				}
												
				Logger.a("AutoLoginManager: Compare version: " + autoLoginMinVersion + " with version: " + installedVersion);
												
				formattedLoginMinVersion = formatVersion(autoLoginMinVersion);
				formattedVersion = formatVersion(installedVersion);
				
				int versionCompatible = 0;
		        // If both versions are missing, the value stays 0 and the service qualifies. A
		        // missing minimum gives -1 (qualifies); a missing installed version gives 1
		        // (fails). Otherwise the padded strings are compared: minimum 1.2 against
		        // installed 1.10 compares '  1.  2.  0' with '  1. 10.  0', the result is
		        // negative, and login goes ahead.
		        if (formattedLoginMinVersion != null || formattedVersion != null) {
		        	versionCompatible = (formattedLoginMinVersion == null) ? (-1) : ((formattedVersion == null) ? (1) : (formattedLoginMinVersion.compareTo(formattedVersion)));
		        }
				
		        if (versionCompatible <= 0) {
					// je lis les donnes de l app
		            token = cursor.getString(cursor.getColumnIndex("idm_security_token"));
		            
		            context = ((Application)param.getApplicationContext());
					Logger.a("IDMLifecycleManager: Sending the request for auto login");
		            
		            phoneState = ((HugoApplication)context).getPhoneNumberState();
		            msisdn = phoneState.getValue("msisdn");
		            email = phoneState.getValue("email_address");
		            pin = cursor.getString(cursor.getColumnIndex("security_pin"));
		            
					Logger.a("IDMLifecycleManager: Values received for Autologin");
					Logger.a("IDMLifecycleManager: PackageName(" + packageName + ")");
					Logger.a("IDMLifecycleManager: MSISDN(***)");
					Logger.a("IDMLifecycleManager: Email(***)");
					Logger.a("IDMLifecycleManager: PIN(***)");
					Logger.a("IDMLifecycleManager: TOKEN(***)");
		            
		            if (msisdn == null) {
						msisdn = "";
		            }
		            msisdn = CredentialCodec.toText(CredentialCodec.encode(msisdn, 1));
		            
		            if (email == null) {
						email = "";
		            }
		            email = CredentialCodec.toText(CredentialCodec.encode(email, 1));
		            
		            if (pin == null) {
						pin = "";
		            }
		            pin = CredentialCodec.toText(CredentialCodec.encode(pin, 1));
		            
		            if (token == null) {
						token = "";
		            }
		            token = CredentialCodec.toText(CredentialCodec.encode(token, 1));

					Logger.a("IDMLifecycleManager: Values sent to AutoLogin intent service");
					Logger.a("IDMLifecycleManager: PackageName(" + packageName + ")");
					Logger.a("IDMLifecycleManager: MSISDN(" + msisdn + ")");
					Logger.a("IDMLifecycleManager: Email(" + email + ")");
					Logger.a("IDMLifecycleManager: PIN(***)");
					Logger.a("IDMLifecycleManager: TOKEN(***)");
					
					// envoi ca en parametre
					Credentials credentials = new Credentials(msisdn, token, email, pin);
		            // Explicit target: the AutoLogin class inside the service's own package. The
		            // 'package' extra names this app.
		            Intent intent = new Intent("com.ixvoza.setupwizard.AutoLogin");
		            intent.setClassName(packageName, "com.ixvoza.setupwizard.AutoLogin");
		            intent.putExtra("object", credentials);
		            intent.putExtra("package", context.getPackageName());
		            
		            context.startService(intent);
		            
		            // ajoute la pending list
		            pendingPackages.add(packageName);
		            // lance timer de 30 sec
		            h.postDelayed(new ServicesLoadTask(this, packageName, context), 30000L);
		        } else {
		        	Logger.a("AutoLoginManager: Installed service version is lower than minimum version that supports autologin");
		        	// The error is delivered straight to the listener, on the calling thread,
		        	// using the same extras as a broadcast result. The package is not added to the
		        	// pending list.
		        	Intent intent = new Intent();
		        	intent.putExtra("package", packageName);
		        	intent.putExtra("result", "ERROR");
		        	intent.putExtra("result_code", String.valueOf(1));
		        	intent.putExtra("result_desc", "Installed service version is lower than minimum version that supports autologin");
		            callback.onLoginResult(intent);
		        }
		        cursor.moveToNext();
	        }
	        cursor.close();
		}
        
    }
	
	/**
	 * The handler is bound to the calling thread's Looper, so that thread must have one. Always
	 * returns true.
	 */
	public final boolean registerResultreceiver(Application paramContext, AutoLoginListener paramCall) {
		this.callback = paramCall;
		// creer le receive de resultat
		AutoLoginResultReceiver receiver = new AutoLoginResultReceiver(this, paramCall);
        IntentFilter filter = new IntentFilter();
        // Make sure this matches the SetupWizard's value
        // or it will never receive the broadcast
        filter.addAction("com.ixvoza.setupwizard.LOGINRESULT");
        filter.addCategory("android.intent.category.DEFAULT");
        // Registering broadcast receiver
        paramContext.registerReceiver(receiver, filter);
		h = new Handler();
		return true;
	}	

	/**
	 * Removes letters and pads the first three parts to width 3, using 0 for missing parts, so
	 * compareTo orders parts of up to three digits numerically. For example, '2.9b' becomes '  2.
	 * 9.  0', which sorts before '  2. 10.  0' (2.10). Null stays null.
	 */
	private static String formatVersion(String version) {
		String formatted = null;
		if (version != null) {
			// Used to format a string version to compare against other ones.
			String v = version.replaceAll("[a-zA-Z]", "");
			String[] tokens = v.split("\\.");
			formatted = String.format("%3s.%3s.%3s", (tokens.length > 0) ? tokens[0] : "0", (tokens.length > 1) ? tokens[1] : "0", (tokens.length > 2) ? tokens[2] : "0");
		}
		return formatted;
	}
}
