/*
 * Dashboard card of layout "subscriptions1" whose item list comes from DashboardWithItemList. It
 * adds three per-item keys to that class's ContentValues flattening: a note, an id and a web link
 * href, each ending in the item index. writeItemExtras adds them while toContentValues runs.
 * readItemExtras reads and removes them while the ContentValues constructor rebuilds each item.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItemLinks;
import com.ixvoza.vodafone360updates.gui.view.dashboard.SubscriptionViewHolder;

@JsonObject
public class DashboardSubscription1 extends DashboardWithItemList {
    public static final String LAYOUT_ID = "subscriptions1";

    /**
     * Required for JSON deserialization
     */
    public DashboardSubscription1() {
    }

    public DashboardSubscription1(ContentValues values) {
        super(values);
    }

    @Override
    protected void readItemExtras(ContentValues values, int i, DashboardItem item) {
        if (item != null && values != null) {
            String noteKey = "items.note." + i;
            item.setNote(values.getAsString(noteKey));
            // Each key is removed as soon as it is read, so the base constructor's key loop skips
            // it instead of rebuilding item i a second time.
            values.remove(noteKey);

            String idKey = "items.id." + i;
            item.setId(values.getAsString(idKey));
            values.remove(idKey);

            // The web link key contains dots of its own, but its last segment is still the index,
            // so the base loop parses it like the other item keys.
            String href = "items.links.http://a42.ixvoza.com/rels/a42/cta/web.href." + i;
            String webHref = values.getAsString(href);
            values.remove(href);
            if (webHref != null) {
                DashboardItemLinks links;
                // Reuses a links object the base constructor may already have made for the icon,
                // so an item with both an icon and a web link keeps both.
                if(item.getLinks() == null) {
                    links = new DashboardItemLinks();
                } else {
                    links = item.getLinks();
                }

                Link link = new Link();
                link.setHref(webHref);
                links.setWeb(link);
                item.setLinks(links);
            }
        }
    }

    @Override
    protected void writeItemExtras(DashboardItem item, int i, ContentValues values) {
        if (item != null && values != null) {
            // When links or the web link are absent, a null entry is stored. On reload getAsString
            // returns null for it, and no link object is made.
            values.put("items.links.http://a42.ixvoza.com/rels/a42/cta/web.href." + i, item.getLinks() != null && item.getLinks().getWeb() != null ? item.getLinks().getWeb().getHref() : null);
            values.put("items.note." + i, item.getNote());
            values.put("items.id." + i, item.getId());
        }
    }

    @Override
    public String getLayoutId() {
        return LAYOUT_ID;
    }

    @Override
    public Class getViewHolderClass() {
        return SubscriptionViewHolder.class;
    }
}
