package com.ixvoza.vodafone360updates.http.engine;

/**
 * Status code and body of one completed HTTP exchange; a response is only built when the server
 * answered.
 */
public class HttpResponse {
	/**
	 * The HTTP status code of the response
	 */
	public int statusCode;

	/**
	 * The response body
	 */
	public byte[] body;

	/**
	 * Constructor.
	 * 
	 * @param engine
	 *            The client which sent this response
	 */
	public HttpResponse(LifecycleHttpEngine engine) {
		this.engine = engine;
	}

	final LifecycleHttpEngine engine;

}
