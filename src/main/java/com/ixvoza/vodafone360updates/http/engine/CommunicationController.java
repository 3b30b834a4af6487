package com.ixvoza.vodafone360updates.http.engine;

import android.content.Context;

/**
 * Base class for communication controllers wrapping an HttpClientEngine.
 */
public abstract class CommunicationController {

	// The Context of the controller
	protected Context context;

	// The HTTP client engine to send the request
	protected HttpClientEngine settings;

	/**
	 * Constructor for this class. It creates a new client engine
	 * to send requests to the given url.
	 * 
	 * @param _context The context
	 * @param _url The base Url where the requests should be sent
	 */
	public CommunicationController(Context _context, String _url){
		
		// Each controller built with this constructor gets its own engine for the URL, so engines
		// are not shared between controllers.
		context  = _context;

		// Create the client settings to send the requests
		settings = new HttpClientEngine(context, _url);
		
	}

	/**
	 * Constructor for this class. It uses a pre-created instance of
	 * the client's engine to send requests.
	 * 
	 * @param _context The context
	 * @param _clientSettings The config settings for the engine
	 */
	public CommunicationController(Context _context, HttpClientEngine _clientSettings){
		
		// The given engine is used as is and may be shared with other controllers; a null engine
		// is accepted here and shows up later through getSettings.
		context  = _context;

		// Use the given client settings to send the requests
		settings = _clientSettings;
		
	}
	
	/**
	 * @return The client engine instance associated with the
	 * current controller.
	 */
	public HttpClientEngine getSettings(){
		
		return settings;
		
	}
	
}
