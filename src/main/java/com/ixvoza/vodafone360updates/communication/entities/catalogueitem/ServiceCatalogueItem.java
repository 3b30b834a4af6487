/*
 * Catalogue item for the "service" type, filled from JSON by LoganSquare or built from stored
 * values through the factory. It reports a service notification type and decides freshness from
 * the viewed flag and the creation date shifted by a caller-given number of days. Equality and
 * hashing defer to CatalogueItem.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.utils.Helper;

import java.util.Date;

@JsonObject
public class ServiceCatalogueItem extends CatalogueItem {

    public static final String TYPE_IDENTIFIER = "service";

    public ServiceCatalogueItem() {
    }

    public ServiceCatalogueItem(String id, boolean viewed, Integer priority, String name, String title, Date creationDate, String shortTitle, boolean enabled, boolean visible, ContentValues cv) {
        super(id, viewed, priority, name, TYPE_IDENTIFIER, title, creationDate, shortTitle, enabled, visible, cv);
    }

    @Override
    public String getItemNotificationType() {
        return "service_notification";
    }

    /**
     * A viewed item is never new. An unviewed item with no creation date is always new. Otherwise
     * the item stays new until the date from Helper.addDays(creationDate, otherDelayDays) has
     * passed; if that gives the 4th at noon, the item is new up to and including that instant.
     */
    @Override
    public boolean isNew(final int otherDelayDays) {
        boolean isNew = false;
        if (!isViewed()) {
            Date today = new Date();
            Date CreationDate = getCreationDate();
            if (CreationDate == null) {
                isNew = true;
            } else {
                Date future = Helper.addDays(CreationDate, otherDelayDays);
                // A time exactly at the cutoff is not after it, so the item still counts as new
                // then.
                if (today.after(future)) {
                    isNew = false;
                } else {
                    isNew = true;
                }
            }
        }
        return isNew;
    }

    @Override
    public String toString() {
        return "ServiceCatalogItem: " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Accepts any CatalogueItem, not just service items, so the final decision rests with
        // CatalogueItem.equals.
        if (!(o instanceof CatalogueItem)) {
            return false;
        }
        return super.equals(o);
    }

    /**
     * Uses the same superclass implementation as equals so the two stay consistent.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
