/*
 * Sends JSON requests to the status server, whose base address comes from preference
 * prefStatusServer or else a string resource, and keeps the registration flag. Every call goes
 * through request, which turns any failure or non-200 answer into null, so callers test only for
 * null. FriendStates uses myId and request for its own calls.
 */
package com.weltevan.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tagstand.util.Logger;
import com.weltevan.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Talks JSON to the status server at preference prefStatusServer. I am known there by my own
 * phone number.
 */
public class ServerSync {
    /**
     * Registers my number when forced or not yet registered, and remembers whether that worked.
     */
    public static void syncRegistration(Context c, boolean force) {
        if (force || !Preferences.getBoolean(c, "prefRegistered", false)) {
            try {
                String body = new JSONObject().put("id", myId(c)).toString();
                // A failed register stores false, so the next unforced call tries again.
                Preferences.putBoolean(c, "prefRegistered", request(c, "POST", "/register", body) != null);
            } catch (JSONException e) {
                Logger.info("ServerSync: " + e);
            }
        }
    }

    static String myId(Context c) {
        // Package-private: FriendStates sends this value as my id in its requests.
        return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    /**
     * Sends the request; returns the answer, or null when the server can't be reached or refuses.
     */
    static String request(Context c, String method, String path, String body) {
        String server = Preferences.getString(c, "prefStatusServer", c.getString(R.string.status_server));
        try {
            // path is appended to the base as it is, so callers encode any query values
            // themselves.
            HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setRequestMethod(method);
            // GET requests pass a null body and send nothing; other requests send the body as
            // UTF-8 JSON.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any code other than 200, even another 2xx code, counts as a refusal.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.info("ServerSync: " + method + " " + path + " answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter reads the whole stream as one token; an empty answer gives an
                // empty string, not null.
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            Logger.info("ServerSync: " + method + " " + path + " failed: " + e);
            return null;
        }
    }
}
