/*
 * Positions of asterisk wildcards within a blacklist pattern string.
 */
package com.ixvoza.lib.sec.blacklist;

public enum PatternType {
	NONE, WILDCARD_AT_BEGINNING, WILDCARD_AT_END, WILDCARD_AT_BEGINNING_AND_END, WILDCARD_INBETWEEN;
}
