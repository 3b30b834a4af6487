/*
 * Abstract root of the catalogue item types; it holds only the constant "type", the same string as
 * CatalogueItem's JSON type key.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

public abstract class CatalogueItemBase {
	public static final String SUB_TYPE_IDENTIFIER = "type";
}
