package com.ixvoza.smhs.services;

/**
 * Represents types of refresh actions to handle
 */
public enum RefreshScope {
	/**
	 * Only NONE is ever assigned in UIRefreshService.
	 */
	NONE, GLOBAL, DASHBOARD;
}
