/*
 * Maps layout strings in JSON to CatalogueLayout values through CatalogueLayout.getType, and
 * writes them back with toString. A null value is written as null.
 */
package com.ixvoza.vodafone360updates.communication.entities.typeconverter;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.CatalogueLayout;

public class ItemLayoutTypeConverter extends StringBasedTypeConverter<CatalogueLayout> {

	@Override
	public CatalogueLayout getFromString(String string) {
		return CatalogueLayout.getType(string);
	}

	@Override
	public String convertToString(CatalogueLayout object) {
		return object == null ? null : object.toString();
	}
}
