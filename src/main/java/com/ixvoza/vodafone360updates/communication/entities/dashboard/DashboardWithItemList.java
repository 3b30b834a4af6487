/*
 * Abstract base for dashboard cards that carry an ordered list of DashboardItem. JSON fills items
 * through the setter. ContentValues flattening stores each item as keys ending in ".<index>".
 * toContentValues writes the icon href, displayName and description for indices 0 to n-1, then
 * calls writeItemExtras. The ContentValues constructor regroups keys by index, reads the same
 * three keys and calls readItemExtras, so subclasses can add their own per-item keys.
 */
package com.ixvoza.vodafone360updates.communication.entities.dashboard;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItem;
import com.ixvoza.vodafone360updates.communication.entities.dashboard.items.DashboardItemLinks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@JsonObject
public abstract class DashboardWithItemList extends Dashboard {

    @JsonField
    protected List<DashboardItem> items;

    /**
     * Required for JSON deserialization
     */
    public DashboardWithItemList() {
    }

    public DashboardWithItemList(ContentValues values) {
        // Base fields are read before any keys are removed. This constructor also removes item
        // keys from the ContentValues it is given, so the caller's object is changed.
        super(values);
        items = new ArrayList<>();
        String key;
        // sorted by item index
        Map<Integer, DashboardItem> map = new TreeMap<>();

        // Iterates over a copy of the key set because the loop removes keys from values. Iterating
        // the live key set while removing from the map could throw
        // ConcurrentModificationException.
        for (Iterator<String> iterator = new HashSet<>(values.keySet()).iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            // Keys already removed while an earlier key of the same index was handled fail this
            // test, so each index is normally built once. For example, if "items.description.0"
            // comes first, it builds item 0 and removes "items.displayName.0", which is then
            // skipped.
            boolean hasItem = values.containsKey(key);
            if (key.startsWith("items.") && hasItem) {
                DashboardItem item = new DashboardItem();
                try {
                    // The index is the text after the last dot, e.g. 3 from
                    // "items.links.icon.href.3". A non-numeric suffix throws
                    // NumberFormatException, and that key is ignored.
                    int i = Integer.parseInt(key.substring(key.lastIndexOf('.') + 1));

                    String displayNameKey = "items.displayName." + i;
                    item.setdisplayName(values.getAsString(displayNameKey));
                    values.remove(displayNameKey);

                    String descriptionKey = "items.description." + i;
                    item.setDescription(values.getAsString(descriptionKey));
                    values.remove(descriptionKey);

                    String iconHrefName = "items.links.icon.href." + i;
                    String iconHref = values.getAsString(iconHrefName);
                    if (iconHref != null) {
                        DashboardItemLinks links = new DashboardItemLinks();
                        Link link = new Link();
                        link.setHref(iconHref);
                        links.setIcon(link);
                        item.setLinks(links);
                    }
                    // Removed whether or not a value was found, so a stored null entry is not
                    // visited again.
                    values.remove(iconHrefName);

                    // Runs after the icon link is set, so a subclass can add to the same links
                    // object. If a subclass left an "items." key for index i, the loop would reach
                    // it later and replace item i with one built from keys already removed.
                    readItemExtras(values, i, item);
                    // The TreeMap orders items by index, and gaps close up: indices 0, 2 and 5
                    // become list positions 0, 1 and 2.
                    map.put(i, item);
                } catch (IndexOutOfBoundsException e) {
                    // no match
                } catch (NumberFormatException e) {
                    // no match
                }
            }
        }

        for (DashboardItem item : map.values()) {
            items.add(item);
        }
    }

    @Override
    public ContentValues toContentValues() {
        // Base fields come first; item keys are then added to the same ContentValues.
        ContentValues contentValues = super.toContentValues();
        // Indices are list positions, starting at 0 and contiguous, which is what the
        // constructor's per-index grouping reads back.
        for (int i = 0; i < items.size(); i++) {
            DashboardItem item = items.get(i);

            String iconHref = "items.links.icon.href." + i;
            // A missing icon link stores a null entry rather than leaving the key out.
            contentValues.put(iconHref, item.getLinks() != null && item.getLinks().getIcon() != null ? item.getLinks().getIcon().getHref() : null);

            String displayName = "items.displayName." + i;
            contentValues.put(displayName, item.getdisplayName());

            String description = "items.description." + i;
            contentValues.put(description, item.getDescription());

            writeItemExtras(item, i, contentValues);
        }
        return contentValues;
    }

    /**
     * Called by the ContentValues constructor once per index, after the three base keys are read.
     * values is the caller's ContentValues, already stripped of the keys handled so far.
     */
    protected abstract void readItemExtras(ContentValues values, int i, DashboardItem item);

    /**
     * Called by toContentValues for each item after its three base keys. Only keys starting with
     * "items." and ending in ".<i>" are grouped by index when the row is read back.
     */
    protected abstract void writeItemExtras(DashboardItem item, int i, ContentValues values);

    public List<DashboardItem> getItems() {
        return items;
    }

    public void setItems(List<DashboardItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "DashboardWithItemList{" +
                "items=" + items +
                "} " + super.toString();
    }
}
