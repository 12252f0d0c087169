/*
 * Wraps the server's chat endpoints: conversation lists, one conversation, message pages, opening
 * a conversation, and posting messages, points and presents. Each public method first checks
 * connectivity and, when offline, returns without ever calling the callback. Otherwise it builds a
 * URL from the inherited baseUrl and a string resource, queues an AuthorizedJsonObjectRequest on
 * the inherited requestQueue, and answers later through the DataCallback. Parse failures and
 * Volley errors both reach callback.failed and reportError, and errors that carry a response also
 * pass their HTTP status to handleFailedRequestByStatus. parseConversation and bindLastMessage
 * turn conversation JSON into the Message objects used by the list and detail paths.
 */
package com.taldavo.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldavo.TaldavoApp;
import com.taldavo.R;
import com.taldavo.data.DataCallback;
import com.taldavo.data.UserSession;
import com.taldavo.data.chat.ContactItem;
import com.taldavo.data.chat.ContactList;
import com.taldavo.data.chat.MediaInfo;
import com.taldavo.data.chat.Message;
import com.taldavo.data.chat.MessageList;
import com.taldavo.data.chat.Reply;
import com.taldavo.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationApi extends ApiClient {

    /**
     * Private, so instances come only from getInstance.
     */
    private ConversationApi(Context context) {
        super(context);
    }

    /**
     * Builds the single instance on first use; synchronized so two concurrent first calls cannot
     * create two. Only the first caller's context reaches the constructor, and later contexts are
     * ignored.
     */
    public static synchronized ConversationApi getInstance(Context context) {
        if (instance == null)
            instance = new ConversationApi(context);
        return instance;
    }

    private static ConversationApi instance;

    /**
     * Loads one page of the conversation list and delivers it as a MessageList. url is a paging
     * link taken from an earlier page; when it is given it is used as is, and page is ignored.
     */
    public void fetchConversations(final Context context, final DataCallback<MessageList> callback, final int page, String url) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // The paging links are read with getString, which turns a JSON null into the text "null".
        // Such a link means there is no page to load, so the callback fails with a null message
        // and nothing is requested.
        if ("null".equalsIgnoreCase(url)) {
            callback.failed(null);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // A null or empty url builds the request from page: for example, page 2 gives baseUrl
            // + the conversations path + "?page=2".
            url = String.format("%1$s%2$s%3$s%4$s", baseUrl, context.getString(R.string.api_url_getConversations), "?page=", page);
        }
        Log.d("URL", url);
        AuthorizedJsonObjectRequest request = new AuthorizedJsonObjectRequest(Request.Method.GET, url,
                null, // No body for GET request
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("GetAllConversations", response.toString());
                        List<Message> conversation = new ArrayList<Message>();

                        try {
                            JSONObject chatpartner;
                            JSONObject lastMessage;
                            Message message;
                            MediaInfo mediaInfo;
                            JSONObject item;
                            // Both links must be present in the body, or getString throws and the
                            // whole page fails. A JSON null is allowed and is read as the text
                            // "null".
                            String lastPage = response.getString("last_page_url");
                            String next = response.getString("next_page_url");
                            JSONArray json = response.getJSONArray("data");
                            for (int i = 0; i < json.length(); i++) {
                                item = json.getJSONObject(i);
                                // Entries without a chatpartner are dropped, so the list can hold
                                // fewer items than data.
                                chatpartner = (item.isNull("chatpartner")) ? null : item.getJSONObject("chatpartner");
                                lastMessage = (item.isNull("lastmessage")) ? null : item.getJSONObject("lastmessage");
                                if (chatpartner != null) {
                                    // A null age becomes 0. Every other partner field must be
                                    // present, or the page fails.
                                    mediaInfo = new MediaInfo(chatpartner.getString("uid"),
                                            chatpartner.getString("nickname"), (chatpartner.isNull("age")) ? 0 : chatpartner.getInt("age"), (chatpartner.getBoolean("registered")), chatpartner.getString("affiliatelink"), chatpartner.getString("avatar"));
                                    // With createNew false, the entry's sender and recipient are
                                    // read as plain uid strings.
                                    message = parseConversation(item, mediaInfo.getUid(), mediaInfo.getNickname(), mediaInfo.avatarUrl, false);
                                    bindLastMessage(lastMessage, mediaInfo, message, context);
                                    message.setPartner(mediaInfo);
                                    conversation.add(message);
                                }
                            }
                            // current_page falls back to 1 when it is absent.
                            MessageList messageList = new MessageList(response.optInt("current_page", 1), conversation,
                                    lastPage, next);

                            callback.updateDataSet(messageList);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            callback.failed(ex.getMessage());
                            reportError(ex);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error.getMessage());
                        reportError(error);
                        logError("getNotifications", error);
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            int status = response.statusCode;
                            handleFailedRequestByStatus(context, status);
                        }
                    }
                }
        );

        requestQueue.add(request);
    }

    /**
     * Loads a single conversation and delivers it as a Message whose partner is whichever
     * participant is not the signed-in user.
     */
    public void fetchConversation(final Context context, int conversationId, final DataCallback<Message> callback) {

        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // The resource string is used as a format pattern, with the conversation id as its
        // argument, and the result is appended to baseUrl.
        String url = String.format("%1$s%2$s", baseUrl, String.format(context.getString(R.string.api_url_getConversation), String.valueOf(conversationId)));
        Log.d("URL", url);

        AuthorizedJsonObjectRequest request = new AuthorizedJsonObjectRequest(Request.Method.GET, url,
                null, // No body for GET request
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("GetConversationDetail", response.toString());

                        try {
                            JSONObject sender;
                            JSONObject sender1 = response.getJSONObject("sender");
                            // The other participant is whichever side is not the signed-in user.
                            // Their profile becomes the partner.
                            if (sender1.getString("uid").equals(UserSession.getInstance().getUid())) {
                                sender = response.getJSONObject("recipient");
                            } else {
                                sender = sender1;
                            }
                            // A null lastmessage is allowed; bindLastMessage then sets an empty
                            // label and detail.
                            JSONObject lastMessage = (response.isNull("lastmessage")) ? null : response.getJSONObject("lastmessage");
                            MediaInfo mediaInfo = new MediaInfo(sender.getString("uid"),
                                    sender.getString("nickname"), (sender.isNull("age")) ? 0 : sender.getInt("age"), sender.getBoolean("registered"), sender.getString("affiliatelink"), sender.getString("avatar"));
                            // sender and recipient are objects here, so their uids are read as on
                            // the create path.
                            Message message = parseConversation(response, mediaInfo.getUid(), mediaInfo.getNickname(), mediaInfo.avatarUrl, true);
                            bindLastMessage(lastMessage, mediaInfo, message, context);
                            message.setPartner(mediaInfo);
                            callback.updateDataSet(message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            callback.failed(ex.getMessage());
                            reportError(ex);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error.getMessage());
                        reportError(error);
                        logError("getNotifications", error);
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            int status = response.statusCode;
                            handleFailedRequestByStatus(context, status);
                        }
                    }
                }
        );
        requestQueue.add(request);
    }

    /**
     * Posts one text message to a conversation. The callback gets true on success, or the server's
     * error text on failure.
     */
    public void sendMessage(final Context context, int conversationId, String text, final DataCallback<Boolean> callback) {

        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        String url = String.format("%1$s%2$s", baseUrl, String.format(context.getString(R.string.api_url_send_message), String.valueOf(conversationId)));
        Log.d("URL", url);
        Map<String, String> postParam = new HashMap<>();

        // Null or empty text is left out, so the body is then an empty JSON object.
        if (text != null && !text.isEmpty())
            postParam.put("message", text);

        JSONObject jsonBody = new JSONObject(postParam);
        Request<JSONObject> request = new AuthorizedJsonObjectRequest(Request.Method.POST, url,
                jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("SendMessage", response.toString());

                try {
                    // A missing success field throws, and the catch ends in failed with the JSON
                    // error message.
                    Boolean success = response.getBoolean("success");
                    if (success) {
                        callback.updateDataSet(success);
                    } else {
                        // With success false, the body must carry error. If it does not, getString
                        // throws and the catch below reports the exception text instead.
                        String error = response.getString("error");
                        callback.failed(error);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.failed(ex.getMessage());
                    reportError(ex);
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        // HTTP 402 becomes a fixed message for the caller. Any other failure
                        // passes on Volley's own message, which may be null.
                        if (response != null && response.statusCode == 402) {
                            callback.failed("Not enough Points");
                        } else {
                            callback.failed(error.getMessage());
                        }
                        reportError(error);
                        logError("sendMessage", error);
                        if (response != null) {
                            int status = response.statusCode;
                            handleFailedRequestByStatus(context, status);
                        }
                    }
                }
        );
        // A 15-second timeout with zero retries means Volley never resends the same post after a
        // timeout. The backoff multiplier of 1.0 has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Requests a conversation with recipientUid by GET. nickname and avatarUrl are not sent,
     * only carried into the parsed Message.
     */
    public void createConversation(final Context context, final String recipientUid, final String nickname, final String avatarUrl, final DataCallback<Reply> callback) {

        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // recipientUid fills the resource's format pattern and becomes part of the request path.
        String url = String.format("%1$s%2$s", baseUrl, String.format(context.getString(R.string.api_url_create_conversation), recipientUid));
        Log.d("URL", url);
        AuthorizedJsonObjectRequest request = new AuthorizedJsonObjectRequest(Request.Method.GET, url,
                null, // No body for GET request
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("CreateConversation", response.toString());

                        try {
                            // An error body (the server refuses the chat) reaches updateDataSet as
                            // a reply that carries the error.
                            if (response.has("error")) {
                                // The refused Reply carries -1 as its id plus the caller's
                                // recipient data. It arrives through updateDataSet, not failed, so
                                // callers must check hasError.
                                Reply refused = new Reply(-1, null, null, recipientUid, nickname, avatarUrl, false, false, false);
                                refused.hasError = true;
                                refused.errorMessage = response.getString("error");
                                callback.updateDataSet(refused);
                                return;
                            }
                            // With createNew true, sender and recipient are nested objects, and
                            // their uid fields are read. recipientUid is passed in as the partnerUid
                            // argument.
                            Message message = parseConversation(response, recipientUid, nickname, avatarUrl, true);
                            callback.updateDataSet(message);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            callback.failed(ex.getMessage());
                            reportError(ex);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error.getMessage());
                        reportError(error);
                        logError("CreateConversation", error);
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            int status = response.statusCode;
                            handleFailedRequestByStatus(context, status);
                        }
                    }
                }
        );
        requestQueue.add(request);
    }

    /**
     * Posts a number of points to a conversation. The points go out in their string form inside
     * the JSON body: for example, 50 is sent as {"points":"50"}.
     */
    public void sendPoints(final Context context, int conversationId, final Integer points, final DataCallback<Boolean> callback) {

        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        String url = String.format("%1$s%2$s", baseUrl, String.format(context.getString(R.string.api_url_send_points), String.valueOf(conversationId)));
        Log.d("URL", url);
        Map<String, String> postParam = new HashMap<>();
        postParam.put("points", String.valueOf(points));
        JSONObject jsonBody = new JSONObject(postParam);
        AuthorizedJsonObjectRequest request = new AuthorizedJsonObjectRequest(Request.Method.POST, url,
                jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("SendPoints", response.toString());
                try {
                    // A missing or non-boolean success field throws, and the catch ends in failed.
                    Boolean success = response.getBoolean("success");
                    // A false success flag reaches failed with the server's error text, if any.
                    if (success) {
                        callback.updateDataSet(success);
                    } else {
                        // optString yields an empty string rather than throwing when error is
                        // absent, unlike the getString used in sendMessage.
                        callback.failed(response.optString("error"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.failed(ex.getMessage());
                    reportError(ex);
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        // As in sendMessage, status 402 becomes a fixed text and every other error
                        // keeps Volley's message.
                        callback.failed(response != null && response.statusCode == 402 ? "Not enough Points" : error.getMessage());
                        reportError(error);
                        logError("sendPoints", error);
                        if (response != null) {
                            int status = response.statusCode;
                            handleFailedRequestByStatus(context, status);
                        }
                    }
                }
        );
        requestQueue.add(request);
    }

    /**
     * Posts a present to a user. The URL has no id; the present id and the recipient uid both
     * travel in the body as strings, for example {"present":"7","recipient":uid}.
     */
    public void sendPresent(final Context context, String recipientUid, int presentId, final DataCallback<Boolean> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        String url = String.format("%1$s%2$s", baseUrl, context.getString(R.string.api_url_get_present_send));
        Log.d("URL", url);
        Map<String, String> postParam = new HashMap<>();
        postParam.put("present", String.valueOf(presentId));
        postParam.put("recipient", recipientUid);
        JSONObject jsonBody = new JSONObject(postParam);
        AuthorizedJsonObjectRequest request = new AuthorizedJsonObjectRequest(Request.Method.POST, url,
                jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("SendPresent", response.toString());
                // Only a missing or non-boolean success field reaches failed on this path.
                try {
                    // A false success flag reaches the caller too, which then shows the failure.
                    callback.updateDataSet(response.getBoolean("success"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.failed(ex.getMessage());
                    reportError(ex);
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        callback.failed(response != null && response.statusCode == 402 ? "Not enough Points" : error.getMessage());
                        reportError(error);
                        logError("sendPresent", error);
                        if (response != null) {
                            int status = response.statusCode;
                            handleFailedRequestByStatus(context, status);
                        }
                    }
                }
        );
        requestQueue.add(request);
    }

    /**
     * Fills in the message's label, date, seen flag and last sender from the conversation's last
     * message. The label comes from AppUtils.buildPointsMessage, given the text, the partner
     * nickname, the sender uid and the points. The date is created_at passed through
     * AppUtils.formatDateTime.
     */
    private void bindLastMessage(JSONObject lastMessage, MediaInfo mediaInfo, Message message, Context context) throws JSONException {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        if (lastMessage != null) {
            String date = AppUtils.formatDateTime(lastMessage.getString("created_at"));
            boolean seen = lastMessage.getBoolean("seen");
            String s = lastMessage.getString("sender");
            // points is optional; when the key is absent, null is passed on.
            String points = (lastMessage.has("points")) ? lastMessage.getString("points") : null;
            message.setLabelAndDetail(AppUtils.buildPointsMessage(context, lastMessage.getString("message"), mediaInfo.getNickname(), s, points),
                            date, seen, s);
        } else {
            // With no last message, the label, date and sender are set to empty strings and seen
            // is set to false.
            message.setLabelAndDetail("", "", false, "");
        }
    }

    /**
     * Loads one page of messages for a conversation and delivers it as a ContactList tagged with
     * userId, which is carried through without being sent. Paging follows the same url rules as
     * fetchConversations.
     */
    public void fetchMessages(Context context, final String userId, int conversationId, final DataCallback<ContactList> callback, final int page, String url) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        if ("null".equalsIgnoreCase(url)) {
            callback.failed(null);
            return;
        }
        if (TextUtils.isEmpty(url))
            url = String.format("%1$s%2$s%3$s%4$s", baseUrl, String.format(context.getString(R.string.api_url_getMessages), String.valueOf(conversationId)), "?page=", String.valueOf(page));
        Log.d("URL", url);
        AuthorizedJsonObjectRequest request = new AuthorizedJsonObjectRequest(Request.Method.GET, url,
                null, // No body for GET request
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("GetConversationMessage", response.toString());
                        JSONObject item;
                        List<ContactItem> list = new ArrayList<ContactItem>();
                        ContactItem contactItem;
                        try {
                            String lastPage = response.getString("last_page_url");
                            String next = response.getString("next_page_url");
                            JSONArray json = response.getJSONArray("data");
                            for (int i = 0; i < json.length(); i++) {
                                item = json.getJSONObject(i);

                                // present is optional; only its filename is kept.
                                JSONObject present = (item.isNull("present")) ? null : item.getJSONObject("present");
                                // The fifth argument is true when the sender's uid differs from
                                // the signed-in user's uid. attachment and points must exist as
                                // keys; a JSON null in either is read as the text "null".
                                contactItem = new ContactItem(item.getInt("id"), item.getString("message"),
                                        AppUtils.formatDateTime(item.getString("created_at")), false,
                                        !item.getString("sender").equals(UserSession.getInstance().getUid()), (present != null) ? present.getString("filename") : null,
                                        item.getString("attachment"), item.getString("points"));
                                list.add(contactItem);
                            }

                            // current_page defaults to 1, as in fetchConversations.
                            ContactList contactList = new ContactList(response.optInt("current_page", 1), list, userId,
                                    lastPage, next);
                            callback.updateDataSet(contactList);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            callback.failed(ex.getMessage());
                            reportError(ex);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error.getMessage());
                        reportError(error);
                        logError("getNotifications", error);
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            int status = response.statusCode;
                            handleFailedRequestByStatus(context, status);
                        }
                    }
                }
        );
        requestQueue.add(request);
    }

    /**
     * Builds a Message from a conversation JSON object. partnerUid, nickname and avatarUrl are passed
     * in, not read from item.
     */
    private Message parseConversation(JSONObject item, String partnerUid, String nickname, String avatarUrl, boolean createNew) throws JSONException {
        JSONObject sender = null, recipient = null;
        // With createNew true, sender and recipient are nested objects and their uid fields are
        // taken; getJSONObject throws if either is missing or is not an object. With createNew
        // false, both stay null and are never dereferenced.
        if (createNew) {
            sender = item.getJSONObject("sender");
            recipient = item.getJSONObject("recipient");
        }

        // id, newmessages, blocked and accepted must all be present. Otherwise the JSONException
        // propagates to the caller's catch.
        return new Message(item.getInt("id"),
                item.getBoolean("newmessages"), item.getBoolean("blocked"), item.getBoolean("accepted"), (createNew) ? sender.getString("uid") : item.getString("sender"),
                (createNew) ? recipient.getString("uid") : item.getString("recipient"), partnerUid, nickname, avatarUrl);
    }
}
