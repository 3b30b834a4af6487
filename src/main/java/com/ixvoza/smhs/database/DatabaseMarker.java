/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvoza.smhs.database;

public class DatabaseMarker {
}
