package com.ixvoza.vodafone360updates.agent;

import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.ApplicationCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;

import java.util.List;

/**
 * Notification type.
 */
public enum NotificationType {

    // Empty state:
    NONE,

    // Notification related with a single App.
    SINGLE_APPLICATION,

    // Notification related with multiple app.
    MULTIPLE_APPLICATION,

    // Notification related with a single Dashboard.
    SINGLE_DASHBOARD,

    // Notification related with multiple dashboard.
    MULTIPLE_DASHBOARD,

    // Push notifications

    PUSH_USER_CONFIRMED,

    PUSH_MESSAGE_CENTER,

    // show TC reminder
    SHOW_TC_REMINDER,

    // Push welcome via notifications.
    WELCOME_NOTIFICATION,

    // Self update notification
    SELF_UPDATE;

    /**
     * Chooses single or multiple based only on the list size, and application or dashboard based
     * only on the first item. An empty list throws, and mixed lists are typed by their first item.
     */
    public static NotificationType fromCatalogueItems(List<? extends CatalogueItem> itemList) {
        return (itemList.size() == 1) ?
                ((itemList.get(0) instanceof ApplicationCatalogueItem) ? SINGLE_APPLICATION : SINGLE_DASHBOARD) :
                ((itemList.get(0) instanceof ApplicationCatalogueItem) ? MULTIPLE_APPLICATION : MULTIPLE_DASHBOARD);
    }
}
