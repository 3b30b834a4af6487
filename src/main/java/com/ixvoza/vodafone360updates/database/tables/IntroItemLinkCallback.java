/*
 * Binds an intro item id and a relation name to the intro item link controller, so an inserted
 * link is recorded against that item under that name.
 */
package com.ixvoza.vodafone360updates.database.tables;

class IntroItemLinkCallback extends LinkChangeListener {
    final IntroItemLinksTableController owner;

    final long introItemId;

    final String linkName;

    IntroItemLinkCallback(IntroItemLinksTableController ctrl, long introItemId,
                          String linkName) {
        this.owner = ctrl;
        this.introItemId = introItemId;
        this.linkName = linkName;
    }


    @Override
    void onInserted(long linkId) {
        owner.insertLink(introItemId, linkName, linkId);
    }
}
