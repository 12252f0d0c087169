/* Stand-in for the OneSignal push SDK: a notification the user opened. */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
