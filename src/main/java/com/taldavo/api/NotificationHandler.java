/*
 * Handles taps on OneSignal notifications. It reads the payload's extra data, signs in again with
 * the stored account credentials and, once that succeeds, records the target post or conversation
 * id in PendingTarget and opens LoginActivity. Payloads with a type are routed by kind; older
 * payloads that carry only entryid go to a post. A failed sign-in, or a payload with neither key,
 * leads to nothing opening.
 */
package com.taldavo.api;

import android.content.Context;
import android.content.Intent;

import com.taldavo.api.navigation.PendingTarget;
import com.taldavo.data.DataCallback;
import com.taldavo.account.AccountStore;
import com.taldavo.account.UserProfile;
import com.taldavo.view.account.LoginActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Used both to load the stored account and to start the activity, possibly well after
     * construction.
     */
    private final Context context;

    public NotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;
        try {

            if (data.has("type")) {
                final String type = data.getString("type");
                // Both comment kinds are routed by entryId (the post), as the legacy "entryid"
                // branch below. Every other type, the conversation kinds and unknown ones, is
                // routed by conversationId.
                final boolean isComment = type.equals(NotificationType.COMMENT.getValue()) || type.equals(NotificationType.COMMENT_REPLY.getValue());
                // Missing ids become -1, and that -1 is still stored and passed on.
                final int conversationId = data.has("conversationId") ? data.getInt("conversationId") : -1;
                final int entryId = data.has("entryId") ? data.getInt("entryId") : -1;
                // The credentials are read from storage on every tap, and a fresh sign-in runs
                // before anything opens.
                AccountStore account = AccountStore.loadAccount(context);
                ApiClient.getInstance(context).authorize(context, true, account.getMail(), account.getPass(), false, new DataCallback<UserProfile>() {
                    @Override
                    public void updateDataSet(UserProfile profile) {
                        // store the target id, then open the login screen with it
                        if (isComment) {
                            // The chained assignment stores entryId in PendingTarget and also
                            // keeps it in id.
                            int id = PendingTarget.getInstance().entryId = entryId;
                            openActivity(id, LoginActivity.class);
                        } else {
                            int id = PendingTarget.getInstance().conversationId = conversationId;
                            openActivity(id, LoginActivity.class);
                        }
                    }

                    // A failed sign-in leaves the tap with no visible effect.
                    @Override
                    public void failed(String error) {
                    }
                });
            } else if (data.has("entryid")) {
                // getInt throws for a non-numeric value; the catch below only logs it.
                final int entryId = data.getInt("entryid");
                AccountStore account = AccountStore.loadAccount(context);
                ApiClient.getInstance(context).authorize(context, true, account.getMail(), account.getPass(), false, new DataCallback<UserProfile>() {
                    @Override
                    public void updateDataSet(UserProfile profile) {
                        int id = PendingTarget.getInstance().entryId = entryId;
                        openActivity(id, LoginActivity.class);
                    }

                    @Override
                    public void failed(String error) {
                    }
                });
            }

        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }

    }

    private void openActivity(int id, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // Starting an activity from a context that may not be an activity requires NEW_TASK.
        // REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Post ids and conversation ids both travel under this one extra key.
        intent.putExtra("conversationId", id);
        context.startActivity(intent);
    }

    /**
     * Maps each notification kind to the exact text sent in the payload's type field; for example,
     * COMMENT_REPLY is "comment_reply".
     */
    public enum NotificationType {
        CONVERSATION("conversation"),
        COMMENT("comment"),
        COMMENT_REPLY("comment_reply"),
        REQUEST("request"),
        REQUEST_ACCEPTED("requestaccepted"),
        REQUEST_DECLINED("requestdeclined");

        private final String value;

        private NotificationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
