/*
 * Gson target holding one uid read from the JSON key "a"; Reply.isVisible uses it to pull a uid
 * out of recipientUid.
 */
package com.taldavo.data.chat;

import com.google.gson.annotations.SerializedName;

/**
 * Gson deserialization target holding a sender user identifier.
 *
 * <p>
 * Used by {@link Reply#isVisible()}.
 * </p>
 *
 * @see Reply
 */
public class SenderInfo {
    /**
     * Stays null when the key is absent, which Reply treats as empty before comparing the raw
     * value.
     */
    @SerializedName("a")
    private String uid;

    /**
     * Returns the sender user id.
     *
     * @return sender uid, or null if not present
     */
    public String getUid() {
        return uid;
    }
}
