/*
 * Wraps the app's REST calls on one Volley queue. Each public method checks the connection, builds
 * a URL from the base URL and a string resource, and sends a JSON object or array request. It then
 * turns the answer into app data for a DataCallback. send and sendForArray share errorListener,
 * which passes the server's message to callback.failed and, for a 401 seen by an activity,
 * restarts at the login screen. Exceptions thrown while reading an answer also end in
 * callback.failed. When offline, no callback is ever called.
 */
package com.taldavo.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.auth0.android.jwt.JWT;
import com.taldavo.BuildConfig;
import com.taldavo.R;
import com.taldavo.TaldavoApp;
import com.taldavo.account.AccountStore;
import com.taldavo.account.UserProfile;
import com.taldavo.data.DataCallback;
import com.taldavo.data.RequestHeaders;
import com.taldavo.data.auth.Credentials;
import com.taldavo.data.items.Item;
import com.taldavo.data.items.ItemPage;
import com.taldavo.data.post.Comment;
import com.taldavo.data.post.CommentPage;
import com.taldavo.data.post.PostBase;
import com.taldavo.data.post.PostCategory;
import com.taldavo.data.post.PostDetail;
import com.taldavo.data.post.PostList;
import com.taldavo.data.post.Reply;
import com.taldavo.data.post.UserInfo;
import com.taldavo.data.places.CountedPlace;
import com.taldavo.data.places.PlaceLabel;
import com.taldavo.data.places.SizedPlace;
import com.taldavo.data.TokenStore;
import com.taldavo.data.UserSession;
import com.taldavo.data.places.Schedule;
import com.taldavo.model.profile.Bounds;
import com.taldavo.model.profile.Report;
import com.taldavo.model.profile.ReportPage;
import com.taldavo.model.profile.Summary;
import com.taldavo.model.profile.SummaryPage;
import com.taldavo.model.profile.Tag;
import com.taldavo.state.Callback;
import com.taldavo.state.SessionState;
import com.taldavo.util.AppUtils;
import com.taldavo.view.account.LoginActivity;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account, settings and user endpoints, sent with Volley. ConversationApi and PresentClient extend
 * it for their own endpoints. Every call returns silently when offline.
 */
public class ApiClient {

    /**
     * Holds the ApiClient created by getInstance; the field is private, so subclasses do not share
     * it through this class.
     */
    private static ApiClient instance;

    protected String baseUrl;
    protected RequestQueue requestQueue;

    /**
     * The application context keeps the queue from holding an activity. HurlStack sends the
     * requests through HttpURLConnection.
     */
    protected ApiClient(Context context) {
        baseUrl = BuildConfig.apiUrl();
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
    }

    public static synchronized ApiClient getInstance(Context context) {
        // The first caller's context creates the client; the contexts of later calls are ignored.
        if (instance == null)
            instance = new ApiClient(context);
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    protected void reportError(Exception error) {
        Log.e("ApiClient", "request failed", error);
    }

    protected void logError(String tag, VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // Without a response, as on a timeout or with no connection, only the error itself is
        // logged. With a response, the status and server message are logged, printing "null" when
        // the body has no message.
        Log.e(tag, response == null ? String.valueOf(error) : response.statusCode + " " + errorMessage(error));
    }

    /**
     * A 401 means the session ended at the server: the login screen signs in again with the stored
     * account.
     */
    protected void handleFailedRequestByStatus(Context context, int status) {
        // Only an activity other than LoginActivity starts the login screen, so the login screen's
        // own 401 and calls made with the application context cause no restart. NEW_TASK with
        // CLEAR_TASK drops the back stack. Other statuses do nothing here.
        if (status == 401 && context instanceof Activity && !(context instanceof LoginActivity)) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /** The server's "message" of an error answer, or null. */
    protected static String errorMessage(VolleyError error) {
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            // optString with a null fallback gives null when the key is missing. A body that is
            // not JSON throws and also yields null.
            return new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).optString("message", null);
        } catch (Exception e) {
            return null;
        }
    }

    private String url(Context context, int path) {
        // No separator is added between the base URL and the resource text.
        return String.format("%1$s%2$s", baseUrl, context.getString(path));
    }

    /**
     * Sends a JSON request. A reply that fails to parse and a transport error go to
     * callback.failed; the error's server message is passed on when there is one.
     */
    protected void send(final Context context, int method, String url, JSONObject body, final String tag,
                      final DataCallback<?> callback, final JsonHandler handler) {
        Log.d("URL", url);
        AuthorizedJsonObjectRequest request = new AuthorizedJsonObjectRequest(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(tag, response.toString());
                        // Volley delivers the response on the main thread. Any exception the
                        // handler throws is caught here, such as a required key read with
                        // getString that is missing.
                        try {
                            handler.handle(response);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A null callback is skipped; the error is still reported.
                            if (callback != null)
                                callback.failed(ex.getMessage());
                            reportError(ex);
                        }
                    }
                },
                errorListener(context, tag, callback));
        // send returns at once; the handler or the error listener runs when the request completes.
        requestQueue.add(request);
    }

    /**
     * Hands a transport error to callback.failed, with the server's message when there is one,
     * and lets the status decide what else happens.
     */
    private Response.ErrorListener errorListener(final Context context, final String tag, final DataCallback<?> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The server's message wins over Volley's own error text. The callback hears
                // first, then logging and the status handling follow.
                String message = errorMessage(error);
                if (callback != null)
                    callback.failed(message != null ? message : error.getMessage());
                reportError(error);
                logError(tag, error);
                // Errors without a response, such as timeouts, have no status and skip the status
                // handling.
                if (error.networkResponse != null) {
                    handleFailedRequestByStatus(context, error.networkResponse.statusCode);
                }
            }
        };
    }

    /**
     * Handlers may throw; send turns every exception into callback.failed.
     */
    protected interface JsonHandler {
        void handle(JSONObject response) throws Exception;
    }

    /**
     * Reads the token and user of a login answer: the token is kept for later requests and the
     * socket, the user becomes a UserProfile whose mail holds the uid.
     */
    private UserProfile readLogin(JSONObject response) throws Exception {
        // The token is stored before the user object is read, so an answer with a malformed user
        // still replaces the token. Missing optional fields give age 0, birthday null, hidden and
        // registered false, and an empty affiliate link.
        TokenStore.getInstance().setToken(new JWT(response.getString("token")));
        JSONObject user = response.getJSONObject("user");
        return UserProfile.create(user.getString("uid"), user.getString("gender"), user.optInt("age"),
                user.getString("nickname"), user.optString("birthday", null), user.optBoolean("hidden"),
                user.optBoolean("registered"), user.optString("affiliatelink", ""));
    }

    /**
     * Logs in with a registered e-mail and password hash, or, on the stored path of an anonymous
     * account that has none, with its stored uid. A refused login reaches updateDataSet as a
     * profile holding only the server's message (in pass); it ends no session, so the request
     * goes out with the application context, which its 401 does not send to LoginActivity.
     */
    public void authorize(final Context context, boolean storedLogin, String mail, String passHash, boolean interactive, final DataCallback<UserProfile> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // A mail wins over the stored uid; with neither, only the device info is sent.
        if (mail != null) {
            params.put("mail", mail);
            params.put("password", passHash);
        } else if (storedLogin) {
            params.put("uid", AccountStore.getStoredUserId(context));
        }
        AppUtils.addDeviceInfo(params);
        send(context.getApplicationContext(), Request.Method.POST, url(context, R.string.api_url_authorize), new JSONObject(params), "Authorize",
                new DataCallback<Object>() {
                    @Override
                    public void updateDataSet(Object o) {
                    }

                    @Override
                    public void failed(String errorMessage) {
                        if (errorMessage != null) {
                            callback.updateDataSet(UserProfile.withErrorMessage(errorMessage));
                        } else {
                            callback.failed(null);
                        }
                    }
                },
                response -> callback.updateDataSet(readLogin(response)));
    }

    /**
     * Creates an anonymous account from the profile that the sign-up form put into UserSession.
     */
    public void createAccount(final Context context, final DataCallback<UserProfile> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // The nickname, gender, birthday and age must already be set in UserSession.
        UserSession session = UserSession.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("nickname", session.getNickname());
        params.put("gender", session.getGender());
        params.put("birthday", session.getBirthday());
        params.put("age", session.getAge());
        AppUtils.addDeviceInfo(params);
        // Unlike authorize, this passes the caller's context, so a 401 seen by an activity leads
        // to LoginActivity.
        send(context, Request.Method.POST, url(context, R.string.api_url_create_account), new JSONObject(params), "CreateAccount",
                new DataCallback<Object>() {
                    @Override
                    public void updateDataSet(Object o) {
                    }

                    @Override
                    public void failed(String errorMessage) {
                        // Every failure reaches updateDataSet as a profile with a message, falling
                        // back to operation_failed when the server sent none.
                        callback.updateDataSet(UserProfile.withErrorMessage(errorMessage != null ? errorMessage : context.getString(R.string.operation_failed)));
                    }
                },
                response -> callback.updateDataSet(readLogin(response)));
    }

    /**
     * Loads the settings of the signed-in user: the terms dates that the login screen compares,
     * the message price, the country list and a convertible membership. The callback runs after
     * a failure too, so the login screen does not wait forever.
     */
    public void loadSettings(final Context context, final Callback callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        send(context, Request.Method.GET, url(context, R.string.api_url_settings), null, "Settings",
                new DataCallback<Object>() {
                    @Override
                    public void updateDataSet(Object o) {
                    }

                    @Override
                    public void failed(String errorMessage) {
                        // This also runs when reading the answer throws part-way, since send
                        // routes that exception here.
                        if (callback != null)
                            callback.run();
                    }
                },
                response -> {
                    SessionState state = SessionState.getInstance();
                    AccountStore.setTermsUpdatedAt(response.optString("terms_updated_at", null));
                    // isNull is checked because optString and getString turn a JSON null into the
                    // text "null"; here it becomes a real null.
                    state.setTermsAcceptedAt(response.isNull("terms_accepted_at") ? null : response.getString("terms_accepted_at"));
                    state.setMessageLetters(response.optInt("message_letters"));
                    state.setMessagePoints(response.optInt("message_points"));
                    ArrayList<SessionState.Detail> countries = new ArrayList<>();
                    JSONArray list = response.optJSONArray("countries");
                    // A missing countries array leaves the list empty. Each country needs a
                    // zipcodes array, or the whole answer fails.
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        SessionState.Detail country = new SessionState.Detail();
                        country.setName(item.getString("name"));
                        ArrayList<String> zipcodes = new ArrayList<>();
                        JSONArray codes = item.getJSONArray("zipcodes");
                        for (int j = 0; j < codes.length(); j++) {
                            zipcodes.add(codes.getString(j));
                        }
                        country.setZipcodes(zipcodes);
                        countries.add(country);
                    }
                    state.setCountries(countries);
                    JSONObject membership = response.optJSONObject("membership");
                    // An absent membership stores null, clearing the previous one.
                    AccountStore.setCurrentSession(membership == null ? null : new Schedule(membership.getInt("id"),
                            AppUtils.parseDateTime(membership.getString("created_at")), AppUtils.parseDateTime(membership.getString("updated_at"))));
                    // optBoolean gives false when the key is missing.
                    AccountStore.setActivePayer(context, response.optBoolean("active_payer"));
                    if (callback != null)
                        callback.run();
                });
    }

    /** Records that the user accepted the current terms. */
    public void acceptTerms(final Context context, final DataCallback<Boolean> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        send(context, Request.Method.POST, url(context, R.string.api_url_accept_terms), new JSONObject(), "AcceptTerms", callback,
                response -> {
                    // A missing terms_accepted_at stores null, and a missing success reports
                    // false.
                    SessionState.getInstance().setTermsAcceptedAt(response.optString("terms_accepted_at", null));
                    callback.updateDataSet(response.optBoolean("success"));
                });
    }

    /** Registers e-mail and password hash for the signed-in anonymous account. */
    public void registerAccount(final Context context, String mail, String passHash, final DataCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mail", mail);
        params.put("password", passHash);
        // postForSuccess does the offline check, so the methods that go through it need no check
        // of their own.
        postForSuccess(context, url(context, R.string.api_url_register), params, callback);
    }

    /** Ends the session of the user at the server. */
    public void logoutUser(final Context context, final DataCallback<Boolean> callback, String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // The device info is added as in authorize.
        AppUtils.addDeviceInfo(params);
        postForSuccess(context, url(context, R.string.api_url_logout), params, callback);
    }

    public void getUnseenNotificationsCount(final Context context, final DataCallback<Integer> callback) {
        getCount(context, R.string.api_url_unseen_notifications_count, callback);
    }

    public void getUnseenMessagesCount(final Context context, final DataCallback<Integer> callback) {
        getCount(context, R.string.api_url_unseen_messages_count, callback);
    }

    private void getCount(final Context context, int path, final DataCallback<Integer> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // A missing count throws inside the handler and reaches callback.failed.
        send(context, Request.Method.GET, url(context, path), null, "Count", callback,
                response -> callback.updateDataSet(response.getInt("count")));
    }

    /** POSTs the parameters; the answer's "success" goes to the callback. */
    private void postForSuccess(final Context context, String url, Map<String, String> params, final DataCallback<Boolean> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        send(context, Request.Method.POST, url, new JSONObject(params), "PostForSuccess", callback,
                response -> callback.updateDataSet(response.optBoolean("success")));
    }

    /**
     * Changes the password; both are sent as hashes. false means the old password was wrong.
     */
    public void changePassword(final Context context, String oldPassHash, String newPassHash, final DataCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("old_password", oldPassHash);
        params.put("new_password", newPassHash);
        postForSuccess(context, url(context, R.string.api_url_change_password), params, callback);
    }

    /** Sends a new password to the e-mail address; every failure goes to failed. */
    public void resetPassword(final Context context, String mail, final DataCallback<Boolean> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mail", mail);
        send(context, Request.Method.POST, url(context, R.string.api_url_reset_password), new JSONObject(params), "ResetPassword", callback,
                response -> {
                    // Here a refusal goes to failed with the server's message, or null when there
                    // is none, instead of updateDataSet(false).
                    if (response.optBoolean("success"))
                        callback.updateDataSet(true);
                    else
                        callback.failed(response.optString("message", null));
                });
    }

    /** Deletes the signed-in account at the server. */
    public void unregisterAccount(final Context context, final DataCallback<Boolean> callback) {
        // An empty JSON object is sent as the body.
        postForSuccess(context, url(context, R.string.api_url_unregister), new HashMap<String, String>(), callback);
    }

    /**
     * The points of a registered account, identified by the md5 of its e-mail and its password
     * hash: minimum = earned points, maximum = purchased points.
     */
    public void getPointsBalance(final Context context, String mailHash, String passHash, final DataCallback<Bounds> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mail", mailHash);
        params.put("password", passHash);
        send(context, Request.Method.POST, url(context, R.string.api_url_points_balance), new JSONObject(params), "PointsBalance", callback,
                response -> callback.updateDataSet(new Bounds(response.getDouble("earned"), response.getDouble("purchased"))));
    }

    /** Stores a new birthday (yyyy-MM-dd) of the signed-in user. */
    public void changeBirthday(final Context context, final DataCallback<Boolean> callback, Date birthday) {
        Map<String, String> params = new HashMap<>();
        // Locale.US keeps the digits ASCII whatever the device locale.
        params.put("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday));
        postForSuccess(context, url(context, R.string.api_url_change_birthday), params, callback);
    }

    /**
     * Seen, accept and block share conversationAction and differ only in the path resource.
     */
    public void markConversationSeen(final Context context, int conversationId, final DataCallback<Boolean> callback) {
        conversationAction(context, R.string.api_url_conversation_seen, conversationId, callback);
    }

    public void acceptConversation(final Context context, int conversationId, final DataCallback<Boolean> callback) {
        conversationAction(context, R.string.api_url_conversation_accept, conversationId, callback);
    }

    public void blockConversation(final Context context, int conversationId, final DataCallback<Boolean> callback) {
        conversationAction(context, R.string.api_url_conversation_block, conversationId, callback);
    }

    private void conversationAction(final Context context, int path, int conversationId, final DataCallback<Boolean> callback) {
        // The resource is a format string whose placeholder takes the id: id 42 is inserted as
        // "42".
        String url = String.format("%1$s%2$s", baseUrl, String.format(context.getString(path), String.valueOf(conversationId)));
        postForSuccess(context, url, new HashMap<String, String>(), callback);
    }

    /**
     * The payment methods at the path (relative to the API base): id, icon URL and name of each.
     */
    public void getPaymentMethods(final Context context, String path, final DataCallback<List<PlaceLabel>> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // The path is appended to baseUrl as given, not read from a resource.
        sendForArray(context, baseUrl + path, "PaymentMethods", callback, response -> {
            List<PlaceLabel> methods = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                PlaceLabel method = new PlaceLabel();
                // The three PlaceLabel texts hold the id, the icon URL and the name, in that
                // order.
                method.primaryText = item.getString("id");
                method.secondaryText = item.getString("icon");
                method.tertiaryText = item.getString("name");
                methods.add(method);
            }
            callback.updateDataSet(methods);
        });
    }

    /**
     * The web payment page of a package (path relative to the API base); the flag says whether the
     * page wants the user's bearer token.
     */
    public void getPaymentPackageUrl(final Context context, String path, final DataCallback<Credentials> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        send(context, Request.Method.GET, baseUrl + path, null, "PaymentUrl", callback,
                response -> callback.updateDataSet(new Credentials(response.getString("url"), response.optBoolean("bearer"))));
    }

    private interface JsonArrayHandler {
        void handle(JSONArray response) throws Exception;
    }

    /** Sends a GET whose answer is a JSON array; errors go to callback.failed. */
    private void sendForArray(final Context context, String url, final String tag, final DataCallback<?> callback, final JsonArrayHandler handler) {
        Log.d("URL", url);
        // Unlike send, this is a plain JsonArrayRequest whose headers come from the shared
        // RequestHeaders. The callback is used without a null check, so it must not be null.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            handler.handle(response);
                        } catch (Exception ex) {
                            callback.failed(ex.getMessage());
                            reportError(ex);
                        }
                    }
                },
                errorListener(context, tag, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for the headers when it sends the request, so the headers current at
                // that time are used.
                return RequestHeaders.getInstance().getHeaders();
            }
        };
        requestQueue.add(request);
    }

    /** The points packages: id, name, price and points of each. */
    public void getPointsPackages(final Context context, final DataCallback<List<CountedPlace>> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        sendForArray(context, url(context, R.string.api_url_points_packages), "PointsPackages", callback, response -> {
            List<CountedPlace> packages = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                // The constructor's fourth argument is always 0 here.
                packages.add(new CountedPlace(item.getInt("id"), item.getString("name"), item.getDouble("price"), 0, item.getInt("points")));
            }
            callback.updateDataSet(packages);
        });
    }

    /** The membership packages: id, name, price and months of each. */
    public void getMembershipPackages(final Context context, final DataCallback<List<SizedPlace>> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        sendForArray(context, url(context, R.string.api_url_membership_packages), "MembershipPackages", callback, response -> {
            List<SizedPlace> packages = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                packages.add(new SizedPlace(item.getInt("id"), item.getString("name"), item.getInt("months"), item.getDouble("price"), 0, 0));
            }
            callback.updateDataSet(packages);
        });
    }

    // ------------------------------------------------------------------ posts and notifications

    /** Builds the URL of a path resource with one argument. */
    private String url(Context context, int path, Object arg) {
        // Works like the other url, with the resource as a format string: post id 7 fills its
        // placeholder with 7.
        return String.format("%1$s%2$s", baseUrl, String.format(context.getString(path), arg));
    }

    /**
     * One post of a feed or details answer: id, type, media, text and the author's
     * nickname/uid/avatarUrl/age/gender. Id -1 is a banner row (author = image and link), "ad"
     * an ad row.
     */
    private static PostDetail readPost(JSONObject item) throws Exception {
        PostDetail post = new PostDetail();
        post.setId(item.getInt("id"));
        // A banner row has only id, image and link, so reading stops before the user fields it
        // lacks.
        if (post.getId() == -1) {
            post.author = new UserInfo(null, item.getString("image"), null, 0, false, false, item.getString("link"));
            return post;
        }
        post.setAd(item.optBoolean("ad"));
        // Ad rows also stop early and carry only the id and the ad flag.
        if (post.isAd())
            return post;
        post.setType(item.getString("type"));
        post.setMedia(item.optString("media", null));
        post.setText(item.optString("text", null));
        JSONObject user = item.getJSONObject("user");
        post.setUid(user.getString("uid"));
        post.setNickname(user.getString("nickname"));
        post.setAvatarUrl(user.optString("avatar", null));
        post.setAge(user.optInt("age"));
        post.setGender(user.getString("gender"));
        post.setCommentCount(item.optInt("comments_count"));
        // Missing values default to ratio 1, counts 0, flags false, and NaN for upvote_percent and
        // my_rating.
        post.setImageRatio(item.optDouble("ratio", 1));
        post.upvotePercent = item.optDouble("upvote_percent");
        post.myRating = item.optDouble("my_rating");
        post.setRatedByMe(item.optBoolean("rated_by_me"));
        post.setChatAllowed(item.optBoolean("chat_allowed"));
        return post;
    }

    /** A page of posts of a filter (a post_filter_* key); the page number leads PostList. */
    public void getPostsByFilter(final Context context, String filter, final DataCallback<PostList<PostDetail>> callback, int page) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // The filter key fills the path placeholder and the page goes into the query: page 2 adds
        // "?page=2".
        send(context, Request.Method.GET, url(context, R.string.api_url_get_posts, filter) + "?page=" + page, null, "Posts", callback,
                response -> {
                    ArrayList<PostDetail> posts = new ArrayList<>();
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        posts.add(readPost(data.getJSONObject(i)));
                    }
                    // current_page, last_page, per_page and total are all required.
                    callback.updateDataSet(new PostList<>(posts, response.getInt("current_page"), response.getInt("last_page"),
                            response.getInt("per_page"), response.getInt("total")));
                });
    }

    public void getPostDetails(final Context context, int postId, final DataCallback<PostDetail> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // The whole answer is one post, read like a feed row.
        send(context, Request.Method.GET, url(context, R.string.api_url_get_post, postId), null, "Post", callback,
                response -> callback.updateDataSet(readPost(response)));
    }

    public void getPostCategories(final Context context, final DataCallback<List<PostCategory>> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        sendForArray(context, url(context, R.string.api_url_get_post_categories), "PostCategories", callback, response -> {
            List<PostCategory> categories = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                // image is null when missing.
                categories.add(new PostCategory(item.getInt("id"), item.getString("name"), item.optString("image", null)));
            }
            callback.updateDataSet(categories);
        });
    }

    /** Rates a post with 1-5 points; the answer is the post's new upvote percent. */
    public void upvotePost(final Context context, final DataCallback<Double> callback, int postId, int points, String mail, String pass) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // The map holds Object values, so points goes out as a JSON number, not a string.
        Map<String, Object> params = new HashMap<>();
        params.put("points", points);
        send(context, Request.Method.POST, url(context, R.string.api_url_upvote_post, postId), new JSONObject(params), "Upvote", callback,
                response -> callback.updateDataSet(response.getDouble("upvote_percent")));
    }

    /** Content rows: arg 2 (author) = uid, arg 3 = nickname, arg 4 = text. */
    private static Reply readReply(JSONObject item) throws Exception {
        JSONObject user = item.getJSONObject("user");
        return new Reply(item.getInt("id"), user.getString("uid"), user.getString("nickname"), item.getString("text"), 0,
                AppUtils.parseDateTime(item.getString("created_at")));
    }

    private static Comment readComment(JSONObject item) throws Exception {
        JSONObject user = item.getJSONObject("user");
        Comment comment = new Comment(item.getInt("id"), user.getString("uid"), user.getString("nickname"), item.getString("text"), 0, null, 0,
                AppUtils.parseDateTime(item.getString("created_at")));
        // Comments without a replies array get no replies.
        JSONArray replies = item.optJSONArray("replies");
        for (int i = 0; replies != null && i < replies.length(); i++) {
            comment.getReplies().add(readReply(replies.getJSONObject(i)));
        }
        return comment;
    }

    /**
     * A page of a post's comments; a given url (the next_page_url of the page before) is
     * followed, and "null" there means the last page was reached.
     */
    public void getPostComments(final Context context, final DataCallback<CommentPage> callback, int postId, int page, String url) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // optString turns a JSON null next_page_url into "null", so that text marks the end.
        // failed(null) tells the caller there is nothing more.
        if ("null".equals(url)) {
            callback.failed(null);
            return;
        }
        // A null or empty url falls back to the page URL built from postId and page.
        send(context, Request.Method.GET, url != null && !url.isEmpty() ? url : url(context, R.string.api_url_get_comments, postId) + "?page=" + page,
                null, "Comments", callback, response -> {
                    ArrayList<Comment> comments = new ArrayList<>();
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        comments.add(readComment(data.getJSONObject(i)));
                    }
                    callback.updateDataSet(new CommentPage(response.getInt("current_page"), comments,
                            response.optString("last_page_url"), response.optString("next_page_url")));
                });
    }

    /** Writes a comment; the answer carries the post's new comment count in its postCommentCount. */
    public void postComment(final Context context, final DataCallback<Comment> callback, int postId, String text, String mail, String pass) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        send(context, Request.Method.POST, url(context, R.string.api_url_post_comment, postId), new JSONObject(params), "PostComment", callback,
                response -> {
                    Comment comment = readComment(response);
                    // comments_count must be present, or the new comment is reported as failed.
                    comment.setPostCommentCount(response.getInt("comments_count"));
                    callback.updateDataSet(comment);
                });
    }

    public void replyToComment(final Context context, final DataCallback<Reply> callback, int commentId, String text, String mail, String pass) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        send(context, Request.Method.POST, url(context, R.string.api_url_reply_comment, commentId), new JSONObject(params), "ReplyComment", callback,
                response -> callback.updateDataSet(readReply(response)));
    }

    /**
     * POSTs the report type as "type" and the text as "message" (each when given); the answer's
     * "success" goes to the callback.
     */
    private void postMessage(final Context context, String url, String type, String text, final DataCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        // Null values are left out of the body instead of being sent as JSON nulls.
        if (type != null)
            params.put("type", type);
        if (text != null)
            params.put("message", text);
        postForSuccess(context, url, params, callback);
    }

    /**
     * All four report calls share postMessage; reportUser puts the uid into the path and sends
     * neither mail nor pass.
     */
    public void reportPost(final Context context, final DataCallback<Boolean> callback, int postId, String type, String text) {
        postMessage(context, url(context, R.string.api_url_report_post, postId), type, text, callback);
    }

    public void reportComment(final Context context, final DataCallback<Boolean> callback, int commentId, String type, String text) {
        postMessage(context, url(context, R.string.api_url_report_comment, commentId), type, text, callback);
    }

    public void reportCommentReply(final Context context, final DataCallback<Boolean> callback, int replyId, String type) {
        // A reply is reported with a type only.
        postMessage(context, url(context, R.string.api_url_report_reply, replyId), type, null, callback);
    }

    public void reportUser(final Context context, final DataCallback<Boolean> callback, String userUid, String mail, String pass, String type, String text) {
        postMessage(context, url(context, R.string.api_url_report_user, userUid), type, text, callback);
    }

    /**
     * A page of the user's notifications: id, text, time text, type 1-4 (the icon) and whether
     * it is new; a given url (next_page_url) is followed, "null" ends the paging.
     */
    public void getNotifications(final Context context, final DataCallback<ItemPage> callback, int page, String url) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        if ("null".equals(url)) {
            callback.failed(null);
            return;
        }
        send(context, Request.Method.GET, url != null && !url.isEmpty() ? url : url(context, R.string.api_url_get_notifications) + "?page=" + page,
                null, "Notifications", callback, response -> {
                    ArrayList<Item> items = new ArrayList<>();
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        // The time is formatted for display here, and seen is inverted into the
                        // item's new flag. A missing type gives 0, and a missing seen counts as
                        // new.
                        items.add(new Item(item.getInt("id"), item.getString("text"), AppUtils.formatDateTime(item.getString("created_at")),
                                item.optInt("type"), !item.optBoolean("seen")));
                    }
                    callback.updateDataSet(new ItemPage(response.getInt("current_page"), items,
                            response.optString("last_page_url"), response.optString("next_page_url")));
                });
    }

    /**
     * Both seen calls send an empty body.
     */
    public void markNotificationSeen(final Context context, int notificationId, final DataCallback<Boolean> callback) {
        postMessage(context, url(context, R.string.api_url_notification_seen, notificationId), null, null, callback);
    }

    public void markAllNotificationsSeen(final Context context, final DataCallback<Boolean> callback) {
        postMessage(context, url(context, R.string.api_url_notifications_seen), null, null, callback);
    }


    // ------------------------------------------------------------------ profiles and points

    /**
     * A user's profile: gender is "m"/"w", postCount/commentsCount/likesCount are the counts of the
     * user's posts/commented posts/rated posts, countryId is the 1-based position in the settings'
     * country list (0 = none).
     */
    public void loadProfile(final Context context, String uid, final DataCallback<com.taldavo.model.profile.ProfileDetail> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // The uid fills the resource's placeholder.
        String url = String.format("%1$s%2$s", baseUrl, String.format(context.getString(R.string.api_url_profile), uid));
        send(context, Request.Method.GET, url, null, "Profile", callback,
                response -> callback.updateDataSet(new com.taldavo.model.profile.ProfileDetail(response.getString("uid"), response.getString("gender"),
                        response.getString("nickname"), null, null, null, null, null, null, response.optString("avatar", null),
                        response.optInt("age"), response.optInt("comments_count"), response.optInt("likes_count"), response.optInt("posts_count"), false, false, false, false, false, false, false,
                        false, false, false, false, false, response.isNull("zipcode") ? null : response.getString("zipcode"),
                        response.optInt("country"), false, response.isNull("slogan") ? null : response.getString("slogan"), null)));
    }

    /**
     * A page of a user's activities for a filter (post_filter_my_posts, post_filter_comments,
     * post_filter_my_likes): id = post id, media = image URL or "null" for a text post,
     * text = the post text; the page number leads PostList.
     */
    public void getUserActivities(final Context context, String filter, String uid, final DataCallback<PostList<PostBase>> callback, int page) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // filter and page are appended to the query as they are.
        send(context, Request.Method.GET, url(context, R.string.api_url_user_activities, uid) + "?filter=" + filter + "&page=" + page, null, "UserActivities", callback,
                response -> {
                    ArrayList<PostBase> posts = new ArrayList<>();
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        PostBase post = new PostBase();
                        post.setId(item.getInt("id"));
                        // A JSON null media becomes the text "null", which marks a text post.
                        post.setMedia(item.isNull("media") ? "null" : item.getString("media"));
                        post.setText(item.optString("text", null));
                        posts.add(post);
                    }
                    callback.updateDataSet(new PostList<>(posts, response.getInt("current_page"), response.getInt("last_page"),
                            response.getInt("per_page"), response.getInt("total")));
                });
    }

    /** Blocks a user for the signed-in user: neither sees the other in the member search any more. */
    public void blockUser(final Context context, String uid, final DataCallback<Boolean> callback) {
        String url = String.format("%1$s%2$s", baseUrl, String.format(context.getString(R.string.api_url_block_user), uid));
        postForSuccess(context, url, new HashMap<String, String>(), callback);
    }

    /** Sends a message to the support; the reply goes to the given e-mail address. */
    public void sendContact(final Context context, String mail, String message, final DataCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mail", mail);
        params.put("message", message);
        postForSuccess(context, url(context, R.string.api_url_contact), params, callback);
    }

    // ------------------------------------------------------------------ chat

    // ------------------------------------------------------------------ payments

    /**
     * One page of the points history of a registered account (md5 of its e-mail and its password
     * hash). A null url means the page given; "null" (no next_page_url) means no further page.
     */
    public void getPointsList(final Context context, String mailHash, String passHash, int page, final DataCallback<ReportPage> callback, String url) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // Matches "null" in any case, unlike the comment and notification paging.
        if ("null".equalsIgnoreCase(url)) {
            callback.failed(null);
            return;
        }
        if (url == null) {
            // Only a null url builds the request from page; a next_page_url is followed as is. The
            // credentials go in the body of every page request.
            url = url(context, R.string.api_url_points_list) + "?page=" + page;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mail", mailHash);
        params.put("password", passHash);
        send(context, Request.Method.POST, url, new JSONObject(params), "PointsList", callback, response -> {
            List<Report> items = new ArrayList<>();
            JSONArray data = response.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                items.add(new Report(item.getInt("id"), item.getDouble("points"), 0, AppUtils.parseDateTime(item.getString("created_at")), item.getString("reason")));
            }
            callback.updateDataSet(new ReportPage(null, response.optInt("current_page", 1), items,
                    response.getString("last_page_url"), response.getString("next_page_url")));
        });
    }

    /** One page of the vouchers to redeem points for: id, name, euro value and points price. */
    public void getPointsRedeemList(final Context context, final DataCallback<SummaryPage> callback, String url) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        if ("null".equalsIgnoreCase(url)) {
            callback.failed(null);
            return;
        }
        // Without a url the first page is loaded; an empty url is sent as it is.
        send(context, Request.Method.GET, url != null ? url : url(context, R.string.api_url_points_redeem), null, "PointsRedeem", callback, response -> {
            List<Summary> items = new ArrayList<>();
            JSONArray data = response.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                items.add(new Summary(item.getInt("id"), item.getString("name"), item.getDouble("euro"), item.getDouble("points")));
            }
            // current_page defaults to 1 when missing.
            callback.updateDataSet(new SummaryPage(null, response.optInt("current_page", 1), items,
                    response.getString("last_page_url"), response.getString("next_page_url")));
        });
    }

    /** Redeems earned points for a voucher; a refusal reaches failed with the server's message. */
    public void claimVoucher(final Context context, int voucherId, final DataCallback<Boolean> callback) {
        String url = baseUrl + String.format(context.getString(R.string.api_url_points_claim), String.valueOf(voucherId));
        // When a normal answer has success false, the callback gets updateDataSet(false). An error
        // status brings failed with the server's message.
        postForSuccess(context, url, new HashMap<String, String>(), callback);
    }

    /** The points settings: id, key, category and value of each (e.g. the app-install reward). */
    public void getPointsSettings(final Context context, final DataCallback<List<Tag>> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        sendForArray(context, url(context, R.string.api_url_points_settings), "PointsSettings", callback, response -> {
            List<Tag> tags = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                // value is read as a double for every setting.
                tags.add(new Tag(item.getInt("id"), item.getString("key"), item.getString("category"), item.getDouble("value")));
            }
            callback.updateDataSet(tags);
        });
    }
}
