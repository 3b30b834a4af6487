/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixvoza.vodafone360updates.utils.views;

class EmptyMarker {
}
