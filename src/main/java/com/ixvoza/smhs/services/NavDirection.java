package com.ixvoza.smhs.services;

/**
 * Denotes possible navigation (rotation) directions between dashboards.
 */
public enum NavDirection {
	/**
	 * NONE means no rotation happened, so no neighbour dashboard is rendered.
	 */
	NONE, LEFT, RIGHT;
}
