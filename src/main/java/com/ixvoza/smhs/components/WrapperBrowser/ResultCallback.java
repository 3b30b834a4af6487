/*
 * Receives a single boolean telling whether an operation succeeded.
 */
package com.ixvoza.smhs.components.WrapperBrowser;

public interface ResultCallback {

	public void onResult(boolean success);
}
