/* Stand-in for the OneSignal push SDK: the subscription of this device. */
package com.onesignal;

public class OSPermissionSubscriptionState {
    private final OSSubscriptionState subscription;

    OSPermissionSubscriptionState(String userId) {
        subscription = new OSSubscriptionState(userId);
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscription;
    }
}
