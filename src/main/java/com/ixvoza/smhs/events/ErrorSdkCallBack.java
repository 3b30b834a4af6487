/*
 * Empty class with no fields or methods, so it carries no behavior.
 */
package com.ixvoza.smhs.events;

public class ErrorSdkCallBack {

}
