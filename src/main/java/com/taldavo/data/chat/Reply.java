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
    public final String uid;
    private String detail;
    public final String message;
    public final String uid2;
    public final String label;
    private final boolean isCurrentUser;
    private boolean bannerUrl;
    public boolean isBlocked;

    /**
     * Creates a new reply with all fields populated.
     *
     * @param ignoredInt id
     * @param senderUid value for {@code uid}
     * @param sender2Uid value for {@code detail}
     * @param timestamp value for {@code message}
     * @param contentType value for {@code uid2}
     * @param content value for {@code label}
     * @param isCurrentUser value for {@code isCurrentUser}
     * @param isSystemMessage value for {@code bannerUrl}
     * @param systemMsg value for {@code isBlocked}
     */
    public Reply(int ignoredInt, String senderUid, String sender2Uid, String timestamp, String contentType, String content, boolean isCurrentUser, boolean isSystemMessage, boolean systemMsg) {
        this.id = ignoredInt;
        this.uid = senderUid;
        this.detail = sender2Uid;
        this.message = timestamp;
        this.uid2 = contentType;
        this.label = content;
        this.isCurrentUser = isCurrentUser;
        this.bannerUrl = isSystemMessage;
        this.isBlocked = systemMsg;
    }

    /**
     * Returns the {@code uid2} field.
     *
     * @return the {@code uid2} string
     */
    public String getMessage() {
        return uid2;
    }

    /**
     * Checks whether {@code uid} equals the session uid and {@code isCurrentUser} is set.
     *
     * @return true if both conditions hold
     */
    public boolean isMine() {
        return uid.equals(UserSession.getInstance().getUid()) && isCurrentUser;
    }

    /**
     * Reads the "uid" value from {@code uid} as JSON (or uses {@code uid} itself if that
     * yields nothing) and checks that it equals the session uid while neither
     * {@code bannerUrl} nor {@code isCurrentUser} is set.
     *
     * @return true if all conditions hold
     */
    public boolean isFromOtherUser() {
        String otherUid = "";
        try {
            JSONObject jsonObject = new JSONObject(this.uid);
            otherUid = jsonObject.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(otherUid)) {
            return otherUid.equals(UserSession.getInstance().getUid()) && !bannerUrl && !isCurrentUser;
        }
        return uid.equals(UserSession.getInstance().getUid()) && !bannerUrl && !isCurrentUser;
    }

    /**
     * Reads a {@link SenderInfo} from {@code detail} with Gson (or uses {@code detail} itself
     * if that yields nothing) and checks that its uid equals the session uid while neither
     * {@code bannerUrl} nor {@code isCurrentUser} is set.
     *
     * @return true if all conditions hold
     */
    public boolean isVisible() {
        String senderJson = "";
        try {
            SenderInfo senderInfo = new Gson().fromJson(detail, SenderInfo.class);
            if (senderInfo != null) {
                senderJson = senderInfo.getUid();
            }
        } catch (JsonSyntaxException jsonSyntaxException) {
            Log.i("response", jsonSyntaxException.getMessage());
        }
        if (!TextUtils.isEmpty(senderJson)) {
            return senderJson.equals(UserSession.getInstance().getUid()) && !bannerUrl && !isCurrentUser;
        }
        return detail.equals(UserSession.getInstance().getUid()) && !bannerUrl && !isCurrentUser;
    }
}
