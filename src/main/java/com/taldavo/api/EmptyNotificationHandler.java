/*
 * Receives OneSignal notification-received callbacks and ignores each incoming notification.
 */
package com.taldavo.api;

import com.onesignal.OneSignal;
import com.onesignal.OSNotification;

public class EmptyNotificationHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {

    }
}
