package com.ixvoza.net.exception;

/**
 * Network is not available exception
 */
public class NetworkUnavailableException extends Exception
{
}
