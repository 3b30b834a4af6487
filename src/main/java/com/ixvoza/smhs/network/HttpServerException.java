/*
 * Subtype of HttpStatusException with only the default constructor, so its status code stays -1.
 */
package com.ixvoza.smhs.network;

public class HttpServerException extends HttpStatusException {
}
