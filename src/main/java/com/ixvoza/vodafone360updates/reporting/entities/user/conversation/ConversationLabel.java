/*
 * Lists the three ways a conversation can be labelled, each with the string the label converter
 * writes for it in JSON.
 */
package com.ixvoza.vodafone360updates.reporting.entities.user.conversation;

public enum ConversationLabel {

    LABEL_OPEN_AFTER_INSTALLATION("opened-after-installation"), LABEL_OPEN_AFTER_UPDATE("opened-after-update"), LABEL_REOPEN("reopen");

    private String value;

    ConversationLabel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
