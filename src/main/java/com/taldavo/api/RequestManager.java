/*
 * Builds a member search request, sends it, and turns the JSON reply into one PostPage handed to a
 * DataCallback. A single shared instance, created by getInstance, runs each search through the
 * inherited send. A search either builds a fresh query from its filters or follows the next-page
 * address taken from the previous reply.
 */
package com.taldavo.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.taldavo.R;
import com.taldavo.TaldavoApp;
import com.taldavo.data.DataCallback;
import com.taldavo.data.feed.Post;
import com.taldavo.data.feed.PostPage;
import com.taldavo.model.profile.ProfileDetail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Member search. Returns silently when offline.
 */
public class RequestManager extends ApiClient {

    private static RequestManager instance;

    private RequestManager(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; once it exists, the
     * context passed to later calls is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null)
            instance = new RequestManager(context);
        return instance;
    }

    /**
     * Loads one page of members matching the filters; null or empty filters match everyone. A
     * non-empty nextUrl (the next_page_url of an earlier page) is followed as it is, "null" means
     * there is no further page.
     */
    public void loadCommunity(final Context context, final DataCallback<PostPage> callback, int page, String gender, String name,
                              int minAge, int maxAge, String countryId, String zipCode, String nextUrl) {
        // When offline, the callback gets neither failed nor updateDataSet.
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // The text "null" marks the end of the list, so the caller gets failed(null) instead of
        // another request.
        if ("null".equalsIgnoreCase(nextUrl)) {
            callback.failed(null);
            return;
        }
        // A non-empty nextUrl is used as it is, so the page and filter arguments are ignored when
        // following it.
        String url = nextUrl;
        if (TextUtils.isEmpty(url)) {
            // The age bounds are always sent, even when 0. For example, page 1, ages 18 to 30 and
            // gender "f" give page=1&min_age=18&max_age=30&gender=f.
            Uri.Builder builder = Uri.parse(baseUrl + context.getString(R.string.api_url_get_community)).buildUpon()
                    .appendQueryParameter("page", String.valueOf(page))
                    .appendQueryParameter("min_age", String.valueOf(minAge))
                    .appendQueryParameter("max_age", String.valueOf(maxAge));
            if (!TextUtils.isEmpty(gender))
                builder.appendQueryParameter("gender", gender);
            if (!TextUtils.isEmpty(name))
                builder.appendQueryParameter("name", name);
            if (!TextUtils.isEmpty(countryId))
                builder.appendQueryParameter("country", countryId);
            if (!TextUtils.isEmpty(zipCode))
                builder.appendQueryParameter("zipcode", zipCode);
            url = builder.build().toString();
        }
        send(context, Request.Method.GET, url, null, "LoadCommunity", callback, response -> {
            List<Post> members = new ArrayList<>();
            JSONArray data = response.getJSONArray("data");
            // A missing uid, gender, nickname or avatar makes getString throw, while a missing age
            // becomes 0 through optInt.
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                // A card reads uid, gender, nickname, avatar and age from these ProfileDetail
                // slots (see Post).
                members.add(new Post(new ProfileDetail(item.getString("uid"), item.getString("gender"),
                        item.getString("nickname"), null, null, null, null, null, null, item.getString("avatar"),
                        item.optInt("age"), 0, 0, 0, false, false, false, false, false, false, false,
                        false, false, false, false, false, null, 0, false, null, null)));
            }
            // A missing current_page counts as page 1, and a JSON null next_page_url comes back
            // from getString as "null", which ends paging on the next call.
            callback.updateDataSet(new PostPage(response.optInt("current_page", 1), members,
                    response.getString("last_page_url"), response.getString("next_page_url")));
        });
    }
}
