package com.ixvoza.vodafone360updates.agent;

import android.content.Intent;

/**
 * Fields for building a single notification; the intent runs on tap and the optional actionIntent
 * runs from the action button labelled actionText.
 */
class NotificationContent {

    final NotificationService service;

    String title;

    String bodyText;

    String expandedText;

    String actionText;

    String contentInfo;

    int notificationId;

    Intent intent;

    Intent actionIntent;

    public boolean isUrgent;

    NotificationContent(final NotificationService notificationService) {
        this.service = notificationService;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "title='" + title + '\'' +
                ", bodyText='" + bodyText + '\'' +
                ", expandedText='" + expandedText + '\'' +
                ", actionText='" + actionText + '\'' +
                ", contentInfo='" + contentInfo + '\'' +
                ", notificationId=" + notificationId +
                ", intent=" + intent +
                ", actionIntent=" + actionIntent +
                ", isUrgent=" + isUrgent +
                '}';
    }
}
