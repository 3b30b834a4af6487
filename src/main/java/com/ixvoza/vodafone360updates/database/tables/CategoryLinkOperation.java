/*
 * Listener passed to LinkTableController.saveLink for one category and relation name. A newly
 * stored link id becomes a category_link row, and removal deletes all rows of that category under
 * that name, including "self".
 */
package com.ixvoza.vodafone360updates.database.tables;

class CategoryLinkOperation extends LinkChangeListener{
    final CategoryLinksTableController controller;
    
    final String categoryName;
    final String linkName;
    
    CategoryLinkOperation(CategoryLinksTableController controller, String categoryName, String linkName) {
        this.controller = controller;
        
        this.categoryName = categoryName;
        this.linkName = linkName;
    }

    @Override
    void onInserted(long linkId) {
        controller.insertLink(categoryName, linkName, linkId);
    }

    @Override
    public void onRemoved() {
        controller.deleteLinks(categoryName, linkName);
    }
}
