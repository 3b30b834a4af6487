/*
 * Mutable holder for one notification's parts, given the notification service at construction. The
 * parts are title, texts, action label, a number string, id, tap and action intents and an urgent
 * flag. toString renders every field except the service.
 */
package com.ixvoza.vodafone360updates.agent;

import android.content.Intent;

class NotificationContent {

    final NotificationService service;

    String title;

    String text;

    String bigText;

    String actionText;

    String number;

    int id;

    Intent intent;

    Intent actionIntent;

    public boolean urgent;

    NotificationContent(final NotificationService notificationService) {
        this.service = notificationService;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", bigText='" + bigText + '\'' +
                ", actionText='" + actionText + '\'' +
                ", number='" + number + '\'' +
                ", id=" + id +
                ", intent=" + intent +
                ", actionIntent=" + actionIntent +
                ", urgent=" + urgent +
                '}';
    }
}
