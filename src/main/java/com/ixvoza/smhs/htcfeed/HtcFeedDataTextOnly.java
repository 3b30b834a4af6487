/*
 * Declares a class with no members, so instances carry nothing.
 */
package com.ixvoza.smhs.htcfeed;

public class HtcFeedDataTextOnly {

}
