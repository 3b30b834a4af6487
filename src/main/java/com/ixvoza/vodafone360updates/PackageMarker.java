/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixvoza.vodafone360updates;

public final class PackageMarker {
}
