package com.ixvoza.vodafone360updates.sew.controller;

import android.content.IntentFilter;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.receivers.OEMWizardFinishedBroadcastReceiver;
import com.ixvoza.vodafone360updates.sew.database.BaseDatabase;
import com.ixvoza.vodafone360updates.http.engine.AuthenticationController;
import com.ixvoza.vodafone360updates.http.engine.CommunicationController2;
import com.ixvoza.vodafone360updates.http.engine.ImageController;
import com.ixvoza.vodafone360updates.http.engine.LifecycleHttpEngine;
import com.ixvoza.vodafone360updates.sew.managers.AutoLoginManager;
import com.ixvoza.vodafone360updates.sew.managers.SetupWizardDownloadManager;
import com.ixvoza.vodafone360updates.utils.EnvironmentSetup;
import com.ixvoza.vodafone360updates.utils.ReportRequestsDispatcher;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * This class is the main controller of the application. It is bound to the
 * application instance passed to its constructor and lazily creates the
 * database controller, the communication controllers and the managers used
 * by the application.
 */
public class SetupWizardController {

	/**
	 * A reference to the application instance.
	 */
	private HugoApplication app;
	
	/**
	 * The setup wizard communication controller. It is created with the
	 * Setup Wizard URL of the environment.
	 */
	private CommunicationController2 setupWizardComm;
	
	/**
	 * The updates communication controller.
	 */
	private ImageController updatesComm;
	
	/**
	 * The lifecycle communication controller.
	 */
	private AuthenticationController lifecycleComm = null;
	
	/**
	 * The requests dispatcher will handle the dispatching and processing of 
	 * reports.
	 */
	private ReportRequestsDispatcher reportDispatcher;
	
	/**
	 * A reference to the OEM Wizard Finished Broadcast Receiver. We keep this reference
	 * so it can be unregistered before a new one is registered.
	 */
	private OEMWizardFinishedBroadcastReceiver oemWizardReceiver;
		
	/**
	 * The {@link AutoLoginManager} will handle the process of automatically logging 
	 * the user in.
	 */
	private AutoLoginManager autoLoginManager;
	
	/**
	 * The {@link SetupWizardDownloadManager} handling the download of the Setup Wizard.
	 */
	private SetupWizardDownloadManager swDownloadManager;
	
	/**
	 * The database controller. It is created, opened and initialized on first access.
	 */
	private BaseDatabase databaseController;
	
	/**
	 * Creates a new controller for the application.
	 * 
	 * @param _app The reference to the application object.
	 */
	public SetupWizardController(HugoApplication _app) {
		app = _app;
	}
	
	/**
	 * Performs the initialization of the controller: the database controller
	 * is initialized before the report dispatcher, which reads its tables.
	 */
	public void initialize(){
		
		// Initialize the database controller and the report dispatcher
		getDatabaseController();
		// Must run after getDatabaseController, since the dispatcher reads the pending reports and
		// extra attributes tables from databaseController; called first it would hit a null field.
		getReportRequestsDispatcher();
		
	}
	
	/**
	 * Getter for the database controller of the application. The database controller is
	 * created, opened and initialized on the first call; the process exits if
	 * opening or initializing fails.
	 * 
	 * @return The database controller instance.
	 */
	public synchronized BaseDatabase getDatabaseController(){
		
		// If the database is already created
		if(databaseController != null){
			
			// Return it
			return databaseController;
			
		}
		// Else
		else{
			
			log("Creating database controller instances.");
			
			// Initializes the database controller
			// Create the database and open it
			databaseController = BaseDatabase.getInstance(app);
			// Opening and initializing happen once, inside this synchronized getter, so concurrent
			// first callers cannot open the database twice. The field is assigned before open
			// succeeds, but on failure the process exits, so a half-opened controller is never
			// returned.
			if(!databaseController.open()){
				
				log("Failed to open the database. Quitting!");
				// The application cannot run without its database, so the whole process is
				// terminated rather than returning a controller that callers would use unopened.
				System.exit(-1);
				
			}	
			
			// Initialize the database
			if(!databaseController.initializeData()){
				
				// Runs only after a successful open; a failed data initialization also ends the
				// process.
				log("Failed to initialize database. Quitting!");
				System.exit(-1);
				
			}
			
			// Return the newly created database controller
			return databaseController;	

		}

	}
		
	/**
	 * Getter for the Updates communication controller.
	 * 
	 * @return The communication controller for the updates. 
	 */
	public ImageController getUpdatesCommController(){
		
		// If the controller is not created yet
		if(updatesComm == null){
			
			// Create a new one
			log("Updates communication controller is null. Create a new one.");
			// Unlike the other getters this one is not synchronized, so two threads reaching it at
			// the same time may each build a controller and one instance is dropped.
			updatesComm = new ImageController(app, EnvironmentSetup.getConnectionUrl(app));
			
		}
		
		// Now return the communication
		log("Returning instance of the Updates Communication Controller");
		return updatesComm;
		
	}
	
	/**
	 * Getter for the Auto Login Manager. It is created on the first call.
	 * 
	 * @return The auto login manager
	 */
	public synchronized AutoLoginManager getAutoLoginManager(){
		
		// If we haven't create the auto login manager yet
		if(autoLoginManager == null){
			
			// Now create the new Login Manager
			log("The Auto Login Manager is null. Create a new one.");
			autoLoginManager = new AutoLoginManager(app);
			
		}
		
		// Now return the manager
		log("Returning instance of the auto login manager");
		return autoLoginManager;
		
	}
	
	/**
	 * Getter for the SW Download Manager. It is created on the first call
	 * using the Setup Wizard communication controller.
	 * 
	 * @return The SW download manager
	 */
	public synchronized SetupWizardDownloadManager getSwDownloadManager(){
		
		// If the manager is null
		if(swDownloadManager == null){
			
			// Now create the new SW Download manager
			log("The SW Download Manager is null. Create a new one");
			// Reuses the shared Setup Wizard controller through its getter, so the manager and
			// other callers talk through the same instance. Both getters lock this object, and the
			// nested call is allowed because the lock is reentrant.
			swDownloadManager = new SetupWizardDownloadManager(getSetupWizardCommController(), app);
			
		}
		
		// Now return the manager
		log("Returning instance of the SW Download Manager.");
		return swDownloadManager;
		
	}
	
	/**
	 * Attempts to register all the action strings passed as parameter
	 * in an IntentFilter using the actions to create a filter based on
	 * them and then registers again the new OEMWizardFinishedBroadcastReceiver
	 * with those actions.
	 * 
	 * @param _actions The intent actions to listen for.
	 */
	public void registerFinishedActions(String[] _actions){
		
		// If there are no actions to register, inform in the log and return
		if(_actions == null){
			
			// A null array is ignored and any receiver already registered stays in place. An empty
			// array is not caught here; it replaces the receiver with one whose filter has no
			// actions.
			log("No action to be registered");
			return;
			
		}
		
		// If the broadcast receiver is not null
		if(oemWizardReceiver != null){
			
			// Without this, each call would leave the previous receiver registered, so a finished
			// broadcast would be delivered to several receivers.
			log("Broadcast Listener already configured. Unregister it before.");
			
			// Unregister the broadcast listener before registering it again
			app.unregisterReceiver(oemWizardReceiver);
			
		}
		
		// Add the actions to the intent filter
		IntentFilter newFilter = new IntentFilter();
		for(String action : _actions){
			
			log("Adding intent action: " + action);
			newFilter.addAction(action);
			
		}
		
		// Now create the Broadcast Receiver and register it
		oemWizardReceiver = new OEMWizardFinishedBroadcastReceiver();
		// The receiver is registered on the application object, so it stays registered until the
		// next call here replaces it.
		app.registerReceiver(oemWizardReceiver, newFilter);
		
	}
	
	/**
	 * Getter for the Setup Wizard communication controller.
	 * 
	 * @return The communication controller for the Setup Wizard. 
	 */
	public synchronized CommunicationController2 getSetupWizardCommController(){
		
		// If the controller is not created yet
		if(setupWizardComm == null){
			
			// Create a new one
			log("Setup Wizard communication controller is null. Create a new one.");
			setupWizardComm = new CommunicationController2(app, EnvironmentSetup.getSetupWizardUrl(app));
			
		}
		
		// Now return the communication
		log("Returning instance of the Setup Wizard Communication Controller");
		return setupWizardComm;
		
	}
	
	/**
	 * @return A reference to the lifecycle communication controller.
	 */
	public AuthenticationController getLifecycleController(){
		
		// If the controller is not created yet
		if(lifecycleComm == null){
			
			// Create a new one
			log("Lifecycle communication controller is null. Create a new one.");
			// The lifecycle engine is built with a null second argument. The getter is not
			// synchronized, so the lazy creation is not guarded against concurrent first calls.
			lifecycleComm = new AuthenticationController(app, new LifecycleHttpEngine(app, null));
			
		}
		
		// Now return the communication
		log("Returning instance of the Lifecycle Communication Controller");
		return lifecycleComm;
		
	}
	
	/**
	 * @return A reference to the {@link ReportRequestsDispatcher} that handles the
	 * dispatching and processing of reports. It is created and started on the first call.
	 */
	public ReportRequestsDispatcher getReportRequestsDispatcher(){
		
		// If the controller is null
		if(reportDispatcher == null){
			
			log("Report Requests Dispatcher is null. Create a new one.");
			
			// Create the report dispatcher
			reportDispatcher = ReportRequestsDispatcher.start(app, databaseController.getPendingReportsTable(), databaseController.getExtraAttrsTable());
			// The dispatcher is built by the static start method and then started once more here,
			// so this is its first start on this path. Creation is not synchronized, and
			// databaseController must already be set, which initialize ensures.
			reportDispatcher.start();
			
		}
		
		log("Returning instance of the Report Requests Dispatcher");
		return reportDispatcher;
		
	}
	
	/**
	 * Wrapper for the <code>log</code> method of the Logger class. This method
	 * will append automatically the class name to the message so it is easier
	 * to get a look at the log of the application.
	 * 
	 * @param _log The message to append to the log.
	 */
	public void log(String _log){
		
		// Every message gets the fixed tag as a prefix, for example "SetupWizardController:
		// Returning instance of the auto login manager".
		Logger.log(getLogTag() + ": " + _log);
		
	}	
	
	/**
	 * @return The string to be used as the log tag.
	 */
	private String getLogTag(){
		
		return "SetupWizardController";
		
	}
	
}
