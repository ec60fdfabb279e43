package com.torromex.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Form-encoded request whose answer is a JSON object. The params are sent as the
 * application/x-www-form-urlencoded body, and responses are never cached.
 * <p>
 * The sender holds a one-permit lock while a request is in flight and hands it over with
 * setLock. The request releases it exactly once when it ends: after the answer or the error has
 * been delivered, or when it is cancelled.
 */
public class EncodedRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final String userAgent;
    private final Response.Listener<JSONObject> listener;
    private final AtomicBoolean released = new AtomicBoolean(false);
    private volatile Semaphore lock;

    public EncodedRequest(int method, String url, Map<String, String> params, String userAgent,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.userAgent = userAgent;
        this.listener = listener;
        setShouldCache(false);
    }

    /**
     * Takes over a lock the caller has already acquired; it is released when this request ends.
     */
    public void setLock(Semaphore lock) {
        this.lock = lock;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            if (listener != null) {
                listener.onResponse(response);
            }
        } finally {
            releaseLock();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        try {
            super.deliverError(error);
        } finally {
            releaseLock();
        }
    }

    /**
     * Volley delivers nothing for a cancelled request, so the lock is released here.
     */
    @Override
    public void cancel() {
        super.cancel();
        releaseLock();
    }

    private void releaseLock() {
        Semaphore current = lock;
        if (current != null && released.compareAndSet(false, true)) {
            current.release();
        }
    }
}
