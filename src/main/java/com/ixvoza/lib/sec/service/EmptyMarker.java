/*
 * Declares an empty package-private class with no members.
 */
package com.ixvoza.lib.sec.service;

class EmptyMarker {
}
