/*
 * Declares an abstract class with no fields or methods.
 */
package com.ixvoza.smhs.htcfeed;

public abstract class HtcFeedDataBase {

}
