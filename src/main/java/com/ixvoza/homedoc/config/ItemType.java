/*
 * Kinds of item that an Item subclass reports through getType.
 */
package com.ixvoza.homedoc.config;

public enum ItemType {
    POLL,
    SURVEY,
    EMPTY;
}
