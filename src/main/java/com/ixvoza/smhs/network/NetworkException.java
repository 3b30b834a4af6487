/*
 * Checked exception with no fields or constructors of its own.
 */
package com.ixvoza.smhs.network;

public class NetworkException extends Exception {
}
