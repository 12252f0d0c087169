/*
 * Holds, process-wide and created lazily under the class lock, the conversation and post ids that
 * an opened notification asks to show. Readers treat -1 as nothing pending and call clear once
 * they have handled a target, so it is not opened a second time.
 */
package com.taldavo.api.navigation;

/**
 * The conversation or post that an opened push notification asks for; the main screen opens it
 * after the login and then clears it. -1 means none.
 */
public final class PendingTarget {
    private static PendingTarget instance;

    public int conversationId = -1;
    public int entryId = -1;

    public static synchronized PendingTarget getInstance() {
        if (instance == null)
            instance = new PendingTarget();
        return instance;
    }

    public void clear() {
        conversationId = -1;
        entryId = -1;
    }
}
