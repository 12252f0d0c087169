/*
 * A Volley JSON object request whose headers all come from the shared RequestHeaders instance, so
 * each request built with it carries the app's common header set.
 */
package com.taldavo.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldavo.data.RequestHeaders;

import java.util.Map;

import org.json.JSONObject;

public class AuthorizedJsonObjectRequest extends JsonObjectRequest {


    public AuthorizedJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The headers are looked up on every call, not stored in the request when it is built.
        return RequestHeaders.getInstance().getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return super.getParams();
    }
}
