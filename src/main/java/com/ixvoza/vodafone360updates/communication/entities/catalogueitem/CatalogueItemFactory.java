/*
 * Builds a catalogue item of the subclass chosen by a type string, passing the same fields to each
 * constructor. An unknown type is logged and yields null, so callers must check the result before
 * they use it.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import android.content.ContentValues;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.Date;

public final class CatalogueItemFactory {

    private static final String TAG = "CatalogueItemFactory";

    /**
     * The type string is matched exactly, so "App" does not select the application item, and a
     * null type makes the switch throw a NullPointerException. The type argument itself is not
     * forwarded to the constructors; ServiceCatalogueItem, for one, supplies TYPE_IDENTIFIER on
     * its own.
     */
    public static CatalogueItem getCatalogueItem(String id, boolean viewed, Integer priority, String name, String type, String title, Date creationDate, String shortTitle, boolean enabled, boolean visible, ContentValues cv) {
        CatalogueItem catItem = null;
        switch (type) {
            case "app":
                catItem = new ApplicationCatalogueItem(id, viewed, priority, name, title, creationDate, shortTitle, enabled, visible, cv);
                break;
            case "campaign":
                catItem = new CampaignCatalogueItem(id, viewed, priority, name, title, creationDate, shortTitle, enabled, visible, cv);
                break;
            // Uses the service class's own constant, so this case follows any change to that type
            // string.
            case ServiceCatalogueItem.TYPE_IDENTIFIER:
                catItem = new ServiceCatalogueItem(id, viewed, priority, name, title, creationDate, shortTitle, enabled, visible, cv);
                break;
            case "invalid":
                catItem = new InvalidCatalogItem(id, viewed, priority, name, title, creationDate, shortTitle, enabled, visible, cv);
                break;
            default:
                logError("Invalid catalog item type: " + type);
                break;
        }
        return catItem;
    }

    /**
     * Prefixes messages with the class tag, e.g. "CatalogueItemFactory Invalid catalog item type:
     * x".
     */
    private static void logError(String error) {
        Logger.log(TAG + " " + error);
    }
}
