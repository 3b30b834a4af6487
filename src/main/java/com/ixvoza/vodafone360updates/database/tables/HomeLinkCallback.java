/*
 * Ties one home link relation name to its controller, so a link save adds the matching home_link
 * row on insert and deletes it on removal.
 */
package com.ixvoza.vodafone360updates.database.tables;

class HomeLinkCallback extends LinkChangeListener {

    final HomeLinksTableController owner;

    final String linkName;

    HomeLinkCallback(HomeLinksTableController controller, String linkName) {
        this.owner = controller;
        this.linkName = linkName;
    }


    @Override
    void onInserted(long linkId) {
        owner.insertHomeLink(linkName, linkId);
    }


    @Override
    public void onRemoved() {
        owner.deleteHomeLink(linkName);
    }

}
