/*
 * CatalogueItem subtype marked by the type "invalid", which both constructors set.
 * CatalogueItem.isValidToNotify rejects exactly this class. equals and hashCode keep the parent's
 * name-only rules, so an InvalidCatalogItem equals a plain CatalogueItem with the same name.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;

@JsonObject
public class InvalidCatalogItem extends CatalogueItem {

	public static final String TYPE_IDENTIFIER = "invalid";

	public InvalidCatalogItem() {
		setType(TYPE_IDENTIFIER);
	}


	public InvalidCatalogItem(String name, boolean dynamic, Integer rank, String itemId, String subCategoryName,
	                          Date creationDate, String group, boolean viewed, boolean notified,
	                          ContentValues values) {

		// The type argument is fixed to "invalid", so callers pass no type.
		super(name,
				dynamic,
				rank,
				itemId,
				TYPE_IDENTIFIER,
				subCategoryName,
				creationDate,
				group,
				viewed,
				notified,
				values);
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null){
			return false;
		} else if (o instanceof CatalogueItem){
			CatalogueItem lhs = (CatalogueItem) o;
			return super.equals(lhs);
		} else {
			return false;
		}

	}


	@Override
	public int hashCode() {
		return super.hashCode();
	}


	@Override
	public String toString() {
		return "DynamicCatalogItem{} : " + super.toString();
	}
}
