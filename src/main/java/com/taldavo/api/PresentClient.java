/*
 * Fetches present categories and present lists from the backend over Volley and hands the parsed
 * results to caller callbacks. Each public method first checks connectivity, builds a URL from the
 * inherited baseUrl and a string resource, and enqueues a request on the inherited requestQueue.
 * The response listener parses the JSON and calls updateDataSet. Parse failures and network errors
 * both call failed and reportError. Network errors that carry an HTTP response are also passed by
 * status code to handleFailedRequestByStatus. One shared instance is obtained through getInstance.
 */
package com.taldavo.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldavo.TaldavoApp;
import com.taldavo.R;
import com.taldavo.data.DataCallback;
import com.taldavo.data.ErrorDataCallback;
import com.taldavo.data.RequestHeaders;
import com.taldavo.data.chat.MessageItem;
import com.taldavo.data.chat.MessagePage;
import com.taldavo.data.chat.Metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentClient extends ApiClient {

    private static final String TAG = PresentClient.class.getName();
    private static PresentClient instance = null;

    private PresentClient(Context context) {
        super(context);
    }

    /**
     * Lazily creates the one shared client under the class lock; the context from the first call
     * goes to the ApiClient constructor, and the context passed on later calls is ignored here.
     */
    public static synchronized PresentClient getInstance(Context context) {
        if (instance == null) {
            instance = new PresentClient(context);
        }
        return instance;
    }

    /**
     * Loads one page of present categories. pageUrl is the page URL: null or empty means the
     * first page, and the next_page_url from an earlier page fetches the following one.
     */
    public void getPresentCategories(final Context context, final DataCallback<MessagePage> callback,
                                     String pageUrl) {
        // Without a connection the method returns at once and the callback is never called, so
        // callers get neither data nor a failure.
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // A JSON null read through getString arrives as the text "null", so passing back the
        // next_page_url of the last page lands here and reports failed with a null message instead
        // of sending a request.
        if("null".equalsIgnoreCase(pageUrl)){
            callback.failed(null);
            return;
        }

        // Null or empty means the first page, whose URL is baseUrl followed by the category
        // resource path.
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = String.format("%1$s%2$s", baseUrl, context.getString(
                    R.string.api_url_get_present_categories));
        }

        Log.d("URL", pageUrl);
        AuthorizedJsonObjectRequest localAuthorizedJsonObjectRequest = new AuthorizedJsonObjectRequest(Request.Method.GET, pageUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("getPresentsCategory", response.toString());
                List<MessageItem> categories = new ArrayList<MessageItem>();
                try {
                    // Both links are required keys; a missing one throws before data is read, and
                    // no page is delivered.
                    String lastPageUrl = response.getString("last_page_url");
                    String nextPageUrl = response.getString("next_page_url");
                    JSONArray data = response.getJSONArray("data");

                    // Each entry must have id, description and presents_count; one bad entry
                    // aborts the whole page rather than being skipped.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject categoryObj = data.getJSONObject(i);
                        categories.add(new MessageItem(categoryObj.getInt("id"), categoryObj.getString("description"),
                                categoryObj.getInt("presents_count")));
                    }
                    // current_page falls back to 1 when absent, so a response without it is
                    // treated as the first page.
                    MessagePage page = new MessagePage(response.optInt("current_page", 1), categories, lastPageUrl, nextPageUrl);
                    callback.updateDataSet(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures inside parsing take the same failed path as network errors,
                    // carrying the exception message.
                    callback.failed(e.getMessage());
                    reportError(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error.getMessage());
                reportError(error);
                logError("getPresentsCategories", error);

                // Only errors that reached the server carry a networkResponse; timeouts and
                // connection failures skip the status handling.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    handleFailedRequestByStatus(context, response.statusCode);
                }
            }
        });
        requestQueue.add(localAuthorizedJsonObjectRequest);
    }

    /**
     * Loads every present as one flat list; unlike getPresentCategories it is not paged and takes
     * no URL argument.
     */
    public void getAllPresents(final Context context, final ErrorDataCallback<List<Metrics>> callback) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        String url = String.format("%1$s%2$s", baseUrl, context.getString(R.string.api_url_get_all_presents));
        Log.d("URL", url);

        // A plain JsonArrayRequest, so the shared RequestHeaders are attached through the
        // getHeaders override below; the top level of the response must be a JSON array.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    Log.d(TAG, "getAllPresents onResponse: " + jsonArray.toString());
                    List<Metrics> presents = new ArrayList<Metrics>();

                    // Any element that parsePresent cannot read aborts the loop, and the caller
                    // gets failed instead of a partial list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject presentsObj = jsonArray.getJSONObject(i);
                        Metrics m = parsePresent(presentsObj);
                        presents.add(m);
                    }
                    callback.updateDataSet(presents);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.failed(e.getMessage());
                    reportError(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error.getMessage());
                reportError(error);
                logError("getAllPresents", error);

                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    handleFailedRequestByStatus(context, response.statusCode);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getInstance().getHeaders();
            }
        };

        requestQueue.add(request);
    }

    /**
     * Same flow as getAllPresents, limited to one category by its id.
     */
    public void getPresentsOfCategory(final Context context, final ErrorDataCallback<List<Metrics>> callback, final int categoryId) {
        if (!TaldavoApp.isConnectionAvailable(context)) {
            return;
        }
        // The resource string is itself a format pattern that receives the id as text; for
        // categoryId 7 it receives "7", and the result is appended to baseUrl.
        String url = String.format("%1$s%2$s", baseUrl, String.format(context.getString(R.string.api_url_get_presents_of_category), String.valueOf(categoryId)));
        Log.d("URL", url);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    Log.d(TAG, "getAllPresents onResponse: " + jsonArray.toString());
                    List<Metrics> presents = new ArrayList<Metrics>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject presentsObj = jsonArray.getJSONObject(i);
                        Metrics m = parsePresent(presentsObj);
                        presents.add(m);
                    }
                    callback.updateDataSet(presents);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.failed(e.getMessage());
                    reportError(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error.getMessage());
                reportError(error);
                logError("getAllPresents", error);

                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    handleFailedRequestByStatus(context, response.statusCode);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getInstance().getHeaders();
            }
        };

        requestQueue.add(request);
    }

    /**
     * Maps one present object to Metrics from its description, id, filename and costs, passing the
     * fixed values 1 and "" for the remaining arguments; a missing key throws JSONException into
     * the caller's catch.
     */
    private Metrics parsePresent(JSONObject paramJSONObject) throws JSONException {
        return new Metrics(paramJSONObject.getString("description"), paramJSONObject.getInt("id"),
                paramJSONObject.getString("filename"), paramJSONObject.getDouble("costs"), 1, "");
    }

}
