/*
 * Orders catalogue items using the groups map. Items whose group is in the map come before items
 * whose group is not. Within one group, the group's sorting items are tried in turn through
 * CatalogItemTableController.compareItems, with item rank as the final tie-break. Across groups,
 * lower group rank comes first, then group name.
 */
package com.ixvoza.vodafone360updates.database.tables;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItemBase;
import com.ixvoza.vodafone360updates.communication.entities.groups.Group;
import com.ixvoza.vodafone360updates.communication.entities.groups.SortingItem;

import java.util.Comparator;
import java.util.Map;

class CatalogueItemComparator implements Comparator {

    CatalogueItemComparator(CatalogItemTableController pSorter, Map pGroups) {
        sorter = pSorter;
        groups = pGroups;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((CatalogueItemBase) lhs, (CatalogueItemBase) rhs);
    }
    
    /**
     * Both arguments are cast to CatalogueItem, so any other CatalogueItemBase subtype throws
     * ClassCastException.
     */
    public int compareItems(CatalogueItemBase lhsItem, CatalogueItemBase rhsItem) {
        String lhsGroup, rhsGroup;
        int compareValue;
        
        
        lhsGroup = ((CatalogueItem) lhsItem).getGroup();
        rhsGroup = ((CatalogueItem) rhsItem).getGroup();
        if ((groups.get(lhsGroup) != null) && (lhsGroup != null)) {
            if ((groups.get(rhsGroup) != null) && (rhsGroup != null)) {
                if (lhsGroup.compareTo(rhsGroup) == 0) {
                    Map<String, SortingItem> sortingItems = ((Group) groups.get(lhsGroup)).getSortingItems();
                    // Keys are visited in the map's iteration order; the first sorting item that
                    // tells the two items apart decides.
                    for (String key : sortingItems.keySet()) {
                        compareValue = sorter.compareItems(sortingItems.get(key), lhsItem, rhsItem);
                        if (compareValue != 0) {
                            return compareValue;
                        }
                    }
                    // Equal ranks compare as equal.
                    return ((((CatalogueItem) lhsItem).getRank() < ((CatalogueItem) rhsItem).getRank()) ? -1
                            : ((((CatalogueItem) lhsItem).getRank() > ((CatalogueItem) rhsItem).getRank()) ? 1 : 0));
                }
                // Example: group "b" with rank 1 and group "a" with rank 2 put the items of "b"
                // first; with equal ranks, "a" precedes "b" by string comparison.
                return ((((Group) groups.get(lhsGroup)).getRank() < ((Group) groups.get(rhsGroup)).getRank()) ? -1
                        : ((((Group) groups.get(lhsGroup)).getRank() > ((Group) groups.get(rhsGroup)).getRank()) ? 1
                        : lhsGroup.compareTo(rhsGroup)));
            }
            // Left has a known group and right does not, so left sorts first.
            return -1;
        }
        // When neither group is known, the items count as equal; otherwise only the right group is
        // known, so right sorts first.
        if ((groups.get(rhsGroup) == null) || (rhsGroup == null)) {
            return 0;
        }
        return 1;
        
    }
    
    final Map groups;
    final CatalogItemTableController sorter;
}
