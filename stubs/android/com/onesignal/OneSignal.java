/*
 * Stand-in for the OneSignal push SDK (3.x calls): push delivery needs Google Play services and
 * OneSignal's server, which this app cannot have here. It keeps the registered handlers and a
 * device id, and hands a notification to them when one is delivered with deliver().
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    private static NotificationOpenedHandler openedHandler;
    private static NotificationReceivedHandler receivedHandler;
    private static OSPermissionSubscriptionState state;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return state;
    }

    /** Removes the app's notifications from the tray; this stand-in shows none. */
    public static void clearOneSignalNotifications() {
    }

    /** Delivers a push with this additional data and opens it, as a tap on it would. */
    public static void deliver(JSONObject additionalData) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = additionalData;
        if (receivedHandler != null)
            receivedHandler.notificationReceived(notification);
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        if (openedHandler != null)
            openedHandler.notificationOpened(result);
    }

    public static class Builder {
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public void init() {
            openedHandler = opened;
            receivedHandler = received;
            if (state == null)
                state = new OSPermissionSubscriptionState(UUID.randomUUID().toString());
        }
    }
}
