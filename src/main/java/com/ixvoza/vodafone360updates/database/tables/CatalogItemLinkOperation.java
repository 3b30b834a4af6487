/*
 * Connects one catalog item's named link slot to the link table. Once a link row gets an id, a
 * mapping row is inserted for the item name, dynamic flag and relation name. On removal, that
 * relation's rows are deleted.
 */
package com.ixvoza.vodafone360updates.database.tables;

class CatalogItemLinkOperation extends LinkChangeListener {
    final CatalogItemLinksTableController controller;
    
    final String itemName;
    final boolean dynamic;
    final String linkName;
    
    CatalogItemLinkOperation(CatalogItemLinksTableController controller, String itemName, boolean dynamic, String linkName) {
        this.controller = controller;
        
        this.itemName = itemName;
        this.dynamic = dynamic;
        this.linkName = linkName;
    }

    @Override
    void onInserted(long linkId) {
        controller.insertLink(itemName, dynamic, linkName, linkId);
    }

    @Override
    public void onRemoved() {
        // Removal is ignored for "self", so the self mapping row stays in place.
        if(!"self".equals(linkName)){
            controller.deleteLinksByName(itemName, dynamic, linkName);
        }
    }
}
