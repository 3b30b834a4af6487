package com.ixvoza.vodafone360updates.sew.data.api.response.lifecycle;

import com.ixvoza.vodafone360updates.sew.data.api.response.ResponseBase;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

/**
 * A response that carries an HTTP code.
 */
public class HttpResponse extends ResponseBase {
	/** to collect the HTTP code */
	protected int httpCode;

	/** Constructor */
	public HttpResponse() {
		// Always uses the row list, so addRow and getRow work for every lifecycle response.
		super(true);
	}

	/**
	 * Gets the Http code for this response.
	 * @return the Http code for this response
	 */
	public int getHttpCode() {
		return httpCode;
	}

	/**
	 * Sets the Http code for this response.
	 * @param httpCode the Http code for this response
	 */
	public void setHttpCode(int httpCode) {
		// Logs before storing so the code is recorded even if a later step fails.
		Logger.log("LifecycleApiResponse: Http code(" + httpCode + ")");
		this.httpCode = httpCode;
	}
}
