/*
 * Sends one GET and parses the whole reply body as a single JSON object. Every kind of failure
 * returns null, so callers check one value. The call blocks its thread, which on Android must not
 * be the main thread for network I/O.
 */
package com.zallalio.apps.elearning.utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET whose reply is a JSON object. Runs on a background thread.
 */
public class HttpJsonParser {

    /**
     * Applies to connecting and to each read separately, so a slow reply can take longer than 30 s
     * in total.
     */
    private static final int TIMEOUT_MS = 30000;

    public HttpJsonParser() {
    }

    /** The parsed reply of a GET to url, or null when the request or the parsing fails. */
    public JSONObject fetchJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // A reply whose top level is an array or plain text fails here and yields null.
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.d(AppHelper.TAG, "fetchJson " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
