package com.taldavo.api;

import com.onesignal.u1;
import com.onesignal.y0;

/**
 * Implements the listener with an empty body, so these events are ignored.
 */
public class EmptyNotificationHandler implements u1.b0 {
    @Override
    public void a(y0 n) {

    }
}
