/*
 * Shared chat fields for a conversation entry, extended by Message, with three checks that relate
 * the entry to the signed-in user from UserSession. isMine compares senderUid directly.
 * isFromOtherUser first reads senderUid as a JSON object with a "uid" key, and isVisible reads
 * recipientUid through Gson into SenderInfo, whose key is "a". Both parsing checks compare the raw
 * field instead when parsing fails or gives an empty uid, and both need accepted and blocked to be
 * false.
 */
package com.taldavo.data.chat;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import com.taldavo.data.ApiStatus;
import com.taldavo.data.UserSession;

/**
 * Base class representing a single chat Reply.
 *
 * <p>
 * Holds fields common to replies and serves as the superclass for {@link Message}.
 * Provides helper methods that compare the reply's sender against the current session uid.
 * </p>
 *
 * @see Message
 */
public class Reply extends ApiStatus {
    public final int id;
    public final String senderUid;
    private String recipientUid;
    public final String partnerUid;
    public final String partnerName;
    public final String avatarUrl;
    private final boolean blocked;
    private boolean accepted;
    /**
     * Public and mutable, unlike the other flags.
     */
    public boolean hasNewMessages;

    /**
     * Creates a new reply with all fields populated.
     *
     * @param id id
     * @param senderUid value for {@code senderUid}
     * @param recipientUid value for {@code recipientUid}
     * @param partnerUid value for {@code partnerUid}
     * @param partnerName value for {@code partnerName}
     * @param avatarUrl value for {@code avatarUrl}
     * @param blocked value for {@code blocked}
     * @param accepted value for {@code accepted}
     * @param hasNewMessages value for {@code hasNewMessages}
     */
    public Reply(int id, String senderUid, String recipientUid, String partnerUid, String partnerName, String avatarUrl, boolean blocked, boolean accepted, boolean hasNewMessages) {
        this.id = id;
        this.senderUid = senderUid;
        this.recipientUid = recipientUid;
        this.partnerUid = partnerUid;
        this.partnerName = partnerName;
        this.avatarUrl = avatarUrl;
        this.blocked = blocked;
        this.accepted = accepted;
        this.hasNewMessages = hasNewMessages;
    }

    /**
     * Returns the {@code partnerName} field.
     *
     * @return the {@code partnerName} string
     */
    public String getPartnerName() {
        return partnerName;
    }

    /**
     * Checks whether {@code senderUid} equals the session uid and {@code blocked} is set.
     *
     * @return true if both conditions hold
     */
    public boolean isMine() {
        // Needs blocked to be set as well: a matching sender with blocked false gives false.
        return senderUid.equals(UserSession.getInstance().getUid()) && blocked;
    }

    /**
     * Reads the "uid" value from {@code senderUid} as JSON (or uses {@code senderUid} itself if that
     * yields nothing) and checks that it equals the session uid while neither
     * {@code accepted} nor {@code blocked} is set.
     *
     * @return true if all conditions hold
     */
    public boolean isFromOtherUser() {
        // The empty start value makes a parse failure fall through to the raw comparison below.
        String otherUid = "";
        try {
            // A plain uid such as "42" is not a JSON object, so this throws JSONException and
            // otherUid stays empty.
            JSONObject jsonObject = new JSONObject(this.senderUid);
            otherUid = jsonObject.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(otherUid)) {
            // Example: senderUid {"uid":"42"}, session uid "42", accepted and blocked both false
            // gives true.
            return otherUid.equals(UserSession.getInstance().getUid()) && !accepted && !blocked;
        }
        // Fallback example: senderUid "42" against session uid "42" with both flags false gives
        // true.
        return senderUid.equals(UserSession.getInstance().getUid()) && !accepted && !blocked;
    }

    /**
     * Reads a {@link SenderInfo} from {@code recipientUid} with Gson (or uses {@code recipientUid} itself
     * if that yields nothing) and checks that its uid equals the session uid while neither
     * {@code accepted} nor {@code blocked} is set.
     *
     * @return true if all conditions hold
     */
    public boolean isVisible() {
        String senderJson = "";
        try {
            // SenderInfo maps the JSON key "a", so {"a":"42"} yields "42"; an empty string gives a
            // null object and the fallback.
            SenderInfo senderInfo = new Gson().fromJson(recipientUid, SenderInfo.class);
            if (senderInfo != null) {
                senderJson = senderInfo.getUid();
            }
        } catch (JsonSyntaxException jsonSyntaxException) {
            // A value that is not a JSON object, such as a bare uid, throws here and is only
            // logged before the fallback.
            Log.i("response", jsonSyntaxException.getMessage());
        }
        // A non-empty parsed uid decides, as in isFromOtherUser; otherwise the raw recipientUid is
        // compared.
        if (!TextUtils.isEmpty(senderJson)) {
            return senderJson.equals(UserSession.getInstance().getUid()) && !accepted && !blocked;
        }
        return recipientUid.equals(UserSession.getInstance().getUid()) && !accepted && !blocked;
    }
}
