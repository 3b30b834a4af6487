/*
 * Holds a group's rank and its named sorting entries, which the matching mapper reads and writes
 * under the JSON keys rank and sorting.
 */
package com.ixvoza.vodafone360updates.communication.entities.groups;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.database.TableColumn;

import java.util.Map;

@JsonObject
public class Group {

    /**
     * Keyed by the sorting object's field names; null when the JSON had no object there, and it
     * may hold null values.
     */
    @JsonField(name = "sorting")
    private Map<String, SortingItem> sortingItems;

    /**
     * Also tagged as the rank database column, unlike sortingItems; it defaults to 0.
     */
    @TableColumn(name = "rank")
    @JsonField
    private int rank;

    public Map<String, SortingItem> getSortingItems() {
        return sortingItems;
    }

    public void setSortingItems(Map<String, SortingItem> sortingItems) {
        this.sortingItems = sortingItems;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public String toString() {
        return "Group{" +
                "sortingItems=" + sortingItems +
                ", rank=" + rank +
                '}';
    }
}
