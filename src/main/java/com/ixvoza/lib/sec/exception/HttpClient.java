/*
 * Contract for sending an HttpRequest to a URL and getting back its HttpResult.
 */
package com.ixvoza.lib.sec.exception;

import android.content.Context;

import com.ixvoza.lib.sec.connectivity.HttpResult;

public interface HttpClient {

   HttpResult send(Context context, HttpRequest request, String url);
}
