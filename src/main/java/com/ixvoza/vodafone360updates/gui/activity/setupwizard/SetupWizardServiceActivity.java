package com.ixvoza.vodafone360updates.gui.activity.setupwizard;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.controllers.analytics.Analytics;
import com.ixvoza.vodafone360updates.controllers.analytics.AnalyticsEvent;
import com.ixvoza.vodafone360updates.controllers.data.LocalisedStrings;
import com.ixvoza.vodafone360updates.controllers.data.ServicesTableController;
import com.ixvoza.vodafone360updates.gui.activity.AgentConnector;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.Localized;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.TouchBlocker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class SetupWizardServiceActivity extends DialogActivity 
implements View.OnClickListener, Localized
{
	protected static final int REQ_CODE = 0;
	private static final String SERVICE_WIZARD_DIR = "/sw_data";
	
	/*
	 *  A <key, value> map containing the details of a service.
	 *  Those details are: 
	 *  		display_name, service_image_url, description_title, description, activation_text, user_selected.
	 */
	private HashMap pageDetails;
	
	/*
	 *  Index in servicePages Vector of the current service page displayed.
	 */
	int currentPageIndex;
	
	private boolean clickable;
	
	/*
	 *  Set once the user is leaving this page, so it is only left once.
	 */
	boolean navigating;
	
	Handler handler;
	
	/*
	 *  Contains information about all service pages.
	 */
	static Vector servicePages = null;
	
	/*
	 *  A flag indicating if a data download is in progress.
	 */
	protected boolean loading;
	
	/*
	 *  Reference to the localised strings for this step.
	 */
	private LocalisedStrings localStrings;
	
	/*
	 *  The source of this page.
	 */
	private String source;

	/*
	 *  The back end agent responsible for loading the page
	 */
	Agent agent;
	AgentConnector agentProvider;
	private static ServicesTableController dataStore = null;
	
	/**
	 * Uses the internal data store to find the index of a given service page 
	 * within the internal list.
	 *
	 * @param packageName The package name of the service we inquiry the index for. 
	 * @return Integer with the value of the index of the service or -1 if not found
	 */
	private static int indexOfPackage( String packageName ){
		for(int i = 0; i < servicePages.size(); i++ ){
			if ( ((ServicePageEntry) (servicePages.elementAt( i ))).packageName.equals( packageName )) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Opens the setup wizard dialog, unless this page is already being left.
	 */
	static void openWizardDialog( SetupWizardServiceActivity activity ){
		// The lock on the activity and the navigating flag make the first caller the only one to
		// leave the page. A second call from another thread or a repeated callback does nothing.
		synchronized (activity) {
			if (!activity.navigating) {
				activity.navigating = true;
				// The agent may not have been fetched yet on this page. It is obtained here only
				// so it can be released before the next activity starts.
				if (activity.agent == null) {
					activity.agent = activity.agentProvider.getAgent();
				}
				activity.agent.release();
				Intent intent = new Intent(activity, SetupWizardDialogActivity.class);
				intent.putExtra("sw_dialog_type", 11);
				activity.startActivityForResult(intent, REQ_CODE);
			}
		}
	}
	
	/**
	 * Opens the service page at the current page index and finishes this one,
	 * unless this page is already being left.
	 */
	static void openServicePage( SetupWizardServiceActivity activity ){
		synchronized (activity) {
			if (!activity.navigating) {
				activity.navigating = true;
				if (activity.agent == null) {
					activity.agent = activity.agentProvider.getAgent();
				}
				activity.agent.release();
				int index = activity.currentPageIndex;
				Intent intent = new Intent(activity, SetupWizardServiceActivity.class);
				intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_SERVICE_PAGE",
						((ServicePageEntry) servicePages.elementAt( index )).packageName);
				activity.startActivityForResult(intent, REQ_CODE);
				// This page finishes after starting the next one, so each service page replaces
				// the previous one rather than stacking on it.
				activity.finish();
			}
		}
	}
	
	/**
	 * Uses the internal data store to load all service pages.
	 * After this method returns if there are not service pages available this 
	 * means that there is no need to display the service pages part of the wizard.
	 *
	 * @return true if there are service pages; false otherwise.
	 */
	private boolean loadServicePages(){
		servicePages = new Vector();
		String packageName;
		String displayName;
		String version;
		String installedVersion;
		String ca;
		int pageNumber;
		boolean catalogueApp;
		
		Cursor c = dataStore.getServices();
		if ( c != null ){
			while( c.moveToNext() ){
				// We take version from app_version or else the installed version
				packageName = c.getString(c.getColumnIndex( "package_name" ));
				displayName = c.getString(c.getColumnIndex( "display_name" ));
				pageNumber = c.getInt( c.getColumnIndex( "page_number" ));
				ca = c.getString(c.getColumnIndex( "catalogue_app" ));
				// Only the exact string "1" marks a catalogue app. Null or any other value counts
				// as false.
				catalogueApp = ( ca != null && ca.equals( "1" )); 
				
				version = c.getString(c.getColumnIndex( "app_version" ));
				// An empty or missing app_version falls back to installed_version, which may
				// itself be null.
				if (version == null || version.length() <= 0){
					installedVersion = c.getString(c.getColumnIndex( "installed_version" ));
					version = installedVersion;
				}
				
				servicePages.add( new ServicePageEntry( 
													this,
													packageName, 
													displayName, 
													version,
													pageNumber,
													catalogueApp 
													));
			}
			c.close();
		}
		
		// The pages are ordered by ServicePageEntry's own comparison, so index 0 is the first page
		// shown when no package is given.
		Collections.sort( servicePages );
		
		// An empty result means the service part of the wizard is skipped.
		return  ( servicePages.size() > 0 );
	}
	
	@Override
	public final void onDownloadFinished(boolean successful, String packageName ){
		int idx = indexOfPackage( packageName );
		// A refresh happens only for a successful download of a package that is present in
		// servicePages. Failed or unknown downloads leave loading set, so the waiting screen
		// stays.
		if ( successful && idx >= 0 && packageName.equals(((ServicePageEntry) servicePages.elementAt( idx )).packageName )){
			this.loading = false;
			// The download callback may arrive off the UI thread, so the refresh is posted to it.
			runOnUiThread(new UiRefresh( this ));
		}
	}
	
	@Override
	public final String getScreenName(){
		return "Service Page";
	}
	
	@Override
	public final int getLayoutResId(){
		return R.layout.setup_wizard_service_page;
	}
	
	@Override
	public final void onPageReady(){
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(
			final int requestCode,
            final int resultCode,
            final Intent data ){

        super.onActivityResult(requestCode, resultCode, data );

        // Returning from a started activity enables the back button again.
        clickable = true;
    }
	
	@Override
	public void onBackPressed(){
		// Back is not passed to super, so the hardware key never leaves this page. While loading,
		// a toast is shown instead.
		if (loading){
			Toast.makeText(getApplicationContext(),
                    lookupText( "ID sw_on_back_pressed" ),
                    Toast.LENGTH_SHORT).show();
		}
		Logger.log("SetupWizardServiceActivity: onBackPressed called");
	}


	/**
	 * Handles the user clicking on the back button.
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick( final View v ){
		// clickable is cleared on the first back tap, which blocks double finishes. It is set
		// again in onActivityResult.
		if (clickable){
			switch (v.getId()){
				case R.id.back_button:
					clickable=false;
					finish();
					break;
			}
		}
	}
	
	/**
	 * Initialises the agent provider and data store to be used.
	 * Builds the visual components for this step, notably the back button and 
	 * the webview or image showing the service.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		
		navigating 		= false;
		clickable		= true;
		agentProvider 	= new AgentConnector( getApplicationContext() );
		handler			= new Handler();
		
		// Both dataStore and servicePages are static, so the page list is built only by the first
		// instance in the process. Later pages reuse that list, and an index taken from it stays
		// valid across instances.
		if ( dataStore == null ){
			HugoApplication app = ((HugoApplication) getApplication());
			app.initialise();
			dataStore = app.getServicesTable();
			loadServicePages();
		}
		
		// With no service pages, the wizard goes straight to the summary, and this instance
		// finishes without building its own layout.
		if ( servicePages == null || servicePages.isEmpty()){
			Intent intent = new Intent(this, SummaryActivity.class);
			startActivityForResult(intent, REQ_CODE);
			finish();
		} else {
		
		localStrings = ((HugoApplication) getApplication()).getLocalisedStrings();
		
		Intent intent = super.getIntent();
		String pck = intent.getStringExtra( "com.ixvoza.vodafone360updates.intent.extra.EXTRA_SETUPWIZARD_SERVICE_PAGE" );
		
		if ( pck == null ){
			currentPageIndex = 0;
		} else {
			currentPageIndex = indexOfPackage( pck );
		}
		
		// A package name that is not in servicePages gives -1. This page then finishes, because
		// every later step indexes servicePages with currentPageIndex.
		if ( currentPageIndex < 0 ){
			finish();
		} else {
		
		Logger.log("SetupWizardServiceActivity: packageName(" + pck + ")");
		source = super.getIntent().getStringExtra( "com.ixvoza.vodafone360updates.intent.extra.SOURCE" );
		
		// Checking if we still need to load or download content
		boolean mandatory = AppSettings.isMandatorySyncContent( getApplication() );
		boolean loadContent = false;
		// When pck is null, the page is shown at index 0. This lookup uses the package of the
		// page actually shown, so the decision whether to load matches it.
		Cursor s = dataStore.getService(((ServicePageEntry) servicePages.elementAt( currentPageIndex )).packageName );
		if ( s.moveToFirst()){
			Logger.log("SetupWizardServiceActivity: mandatorySyncContent(" + mandatory + 
					") Downloaded(" + s.getInt( s.getColumnIndex( "content_downloaded" )) +
					") animationUri(" + s.getString( s.getColumnIndex( "service_image_url" ))+ ")");
			// Content must be loaded unless the image URL is non-null and either sync is not
			// mandatory or content_downloaded is 1. For example, mandatory with content_downloaded
			// 0 gives true, so the waiting screen is shown.
			loadContent = !(
					(( mandatory && ( s.getInt( s.getColumnIndex( "content_downloaded" )) == 1 )) ||
							( !mandatory )) && ( s.getString( s.getColumnIndex( "service_image_url" )) != null ) );
			s.close();
		} else {
			loadContent = true;
			s.close();
		}
		
		// If not all data has been loaded, we now must wait for the download to finish.
		if ( loadContent ){
			// While waiting, the layout is the waiting screen, so the views used in the else
			// branch do not exist. The download callback refreshes the page instead.
			setContentView(R.layout.setup_wizard_waiting_screen);
			TextView tov = (TextView) findViewById(R.id.progress_description);
			tov.setText(lookupText( "ID sw_waiting_screenText" ));
			loading = true;
			(new LoadContentTask( this )).execute();
		} else {
			// All downloaded we can now load the screen.

			if ( !servicePages.isEmpty()){
				Logger.log("SetupWizardServiceActivity: Freezing service");
				ContentValues cv = new ContentValues();
				// The shown service is marked content_frozen once its content is displayed.
				cv.put( "content_frozen", 1 );
				dataStore.update(((ServicePageEntry)servicePages.elementAt( currentPageIndex )).packageName, cv );
			}
			
			HashMap kv = new HashMap();
			if ( !servicePages.isEmpty() ){
				Cursor c = dataStore.getService(((ServicePageEntry) servicePages.elementAt( currentPageIndex )).packageName );
				if ( c.moveToFirst()){
					kv.put( "display_name", c.getString( c.getColumnIndex( "display_name" )));
					kv.put( "service_image_url", c.getString( c.getColumnIndex( "service_image_url" )));
					kv.put( "description_title", c.getString( c.getColumnIndex( "description_title" )));
					kv.put( "description", c.getString( c.getColumnIndex( "description" )));
					kv.put( "activation_text", c.getString( c.getColumnIndex( "activation_text" )));
					kv.put( "user_selected", c.getInt( c.getColumnIndex( "user_selected" )));
				}
				c.close();
			}
			
			pageDetails = kv;
			
	    	// assign back button
			Button back = (Button) super.findViewById( R.id.back_button );
			String label = localStrings.get( "ID sw_buttonBack" );
			if ( label == null ){
				label = "";
			}
			back.setText(label);
			back.setOnClickListener(this);
			
	    	// Get the view that will display the animation
			WebView webview = (WebView) super.findViewById( R.id.animated_logo_webview );
	    	TextView serviceTitle = (TextView) super.findViewById( R.id.service_title );
	    	TextView serviceDescription = (TextView) super.findViewById( R.id.service_description );
	    	
	    	ImageView demoImage = (ImageView) findViewById(R.id.logo_image);
	    	// When the cursor has no row, kv stays empty and none of the image, title or
	    	// description branches run.
	    	if ( pageDetails.containsKey( "service_image_url" )){
	    		String url = (String) pageDetails.get( "service_image_url" );
	    		if ( hasValidImage( url )){
	    			demoImage.setVisibility(View.VISIBLE);
					webview.setVisibility(View.GONE);
					
					// Look in download folder only if images does not belong to SERVICE_WIZARD_DIR
		    		if (   url.contains(SERVICE_WIZARD_DIR)){
		    			Logger.log("SetupWizardServiceActivity: Showing image from assets url(" + 
		    								url + ")");
		    			
		    			InputStream fileInputStream;
		            	try {
		            		// The leading slash is dropped because asset paths are relative. For
		            		// example, "/sw_data/a.png" opens "sw_data/a.png".
		            		fileInputStream = this.getAssets().open( url.substring(1) );
		            		demoImage.setImageDrawable( Drawable.createFromStream( fileInputStream, null ));
		            	} catch (IOException e) {
		            		Logger.log("SetupWizardServiceActivity: No image was found with file name " + url + " for the welcome page");
		            	}
		    		} else {
		    			String fileName = this.getApplication().getFilesDir() + url;
		    			Logger.log("SetupWizardServiceActivity: Showing image from internal memory url(" + 
		        					url + ") fileName(" + fileName + ")");
		    			File file = new File(fileName);
		    			if(file.exists()){
		    				Bitmap bitmap = BitmapFactory.decodeFile( file.getAbsolutePath());
		    				demoImage.setImageBitmap(bitmap);
		    			} else {
		    				Logger.log("SetupWizardServiceActivity: No image was found with file name " + fileName + " for the welcome page");
		    			}
		    		}
	    		} else {
	    			Logger.log("SetupWizardServiceActivity: Showing Webview with animation" );
		    		demoImage.setVisibility(View.GONE);
		    		webview.setVisibility(View.VISIBLE);
		    		
			    	if ( url != null ){
			    		if ( url.startsWith( SERVICE_WIZARD_DIR + "/" )){
			    			// Content bundled in the assets
			    			url = "file:///android_asset" + url;
			    			if ( !url.contains(".")){
			    				url = url + "index.html";
			    			}
			    		} else {
			    			String path = this.getApplication().getFilesDir() + url;   			
			    			File top = new File( path );
			    			Uri uri = Uri.fromFile( top );
			    			// A downloaded directory is opened at its index.html, while a file is
			    			// opened directly.
			    			if (top.isDirectory()){
			    				url = uri.toString() + "/index.html";
			    			} else {
			    				url = uri.toString();
			    			}
			    		}
			    	}
			    	Logger.log( "SetupWizardServiceActivity: Url(" + url + ")" );
			    	
					webview.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY );
					
					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setUseWideViewPort(true);
					webview.getSettings().setLoadWithOverviewMode(true);
					// And let's not have zoom controls on the webview
					webview.getSettings().setSupportZoom(false);
					webview.getSettings().setBuiltInZoomControls(false);
					// setDisplayZoomControls is called through reflection, so the code still runs
					// on API levels below 11 where the method is absent. Any failure is only
					// logged.
					if (Build.VERSION.SDK_INT >= 11) { 
						Logger.log("SetupWizardServiceActivity: SDK is equal or higher than 11. Try to setDisplayZoomControls to false...");
					  WebSettings webSet = webview.getSettings(); 
					  try {
						Method m = webSet.getClass().getMethod("setDisplayZoomControls", boolean.class);
						m.invoke(webSet, false);
						Logger.log("SetupWizardServiceActivity: setDisplayZoomControls setted to false.");
					  } catch (NoSuchMethodException e) {
						Logger.log("SetupWizardServiceActivity: Error setting displayZoomControls: NoSuchMethodException");
						Logger.logException(e);
					  } catch (InvocationTargetException e) {
						Logger.log("SetupWizardServiceActivity: Error setting displayZoomControls: InvocationTargetException");
						Logger.logException(e);						} catch (IllegalAccessException e) {
						Logger.log("SetupWizardServiceActivity: Error setting displayZoomControls: IllegalAccessException");
						Logger.logException(e);
					  }
					} else {
						Logger.log("SetupWizardServiceActivity: SDK is lower than 11. Will NOT setDisplayZoomControls to false.");
					}
					webview.setWebViewClient(new LogoWebViewClient( this ));
					
					// Touches on the webview are blocked, so the animation cannot be scrolled or
					// navigated.
					webview.setOnTouchListener( new TouchBlocker() );
									
					webview.loadUrl(url);
	    		}
	    	}
	    	
			if( pageDetails.containsKey( "description_title" ) ){
				serviceTitle.setText((String) pageDetails.get( "description_title" ));
			}
			
			if( pageDetails.containsKey( "description" )){
				serviceDescription.setText((String) pageDetails.get( "description" ));
			}
			
			ServicePageEntry current = ((ServicePageEntry) servicePages.elementAt( currentPageIndex ));
			this.sendViewPageEvent( Integer.valueOf( current.pageNumber ), current.displayName, current.version );
			
			AnalyticsEvent event = Analytics.newEvent();
			// pck can be null here when the first page was opened without an extra.
			Analytics.putParameter( event, "package_name", pck );
			Analytics.putParameter( event, "service_name", current.displayName );
			
			Analytics.send( event );
		}
		}
		}
	}

	/**
	 * Ensures that the agent responsible of providing back end functionality and 
	 * the reference to the agent provider are shut down properly.
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The lookup returns null if the waiting layout or no layout was set. The webview is
		// destroyed only when it exists.
		WebView webview = (WebView) super.findViewById( R.id.animated_logo_webview );
		
		if( webview != null ){
			WebView animationWebView = (WebView) super.findViewById( R.id.animated_logo_webview );
			animationWebView.destroy();
		}
		// The agent may never have been obtained on this page. openWizardDialog or openServicePage
		// may already have released it.
		if ( agent != null ){
			agent.release();
		}
		if ( agentProvider != null ){
			agentProvider.disconnect();
		}
	}

}
