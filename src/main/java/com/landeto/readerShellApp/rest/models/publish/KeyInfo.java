package com.landeto.readerShellApp.rest.models.publish;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key info class.  Used to store the key/iv for a given publish.
 */

public class KeyInfo implements Serializable {

    private static final String TAG = "KeyInfo";

    private static final String JSON_KEY_KEY = "key";
    private static final String JSON_KEY_IV = "iv";

    private final KeyEntry key;
    private final KeyEntry iv;

    /**
     * Create a KeyInfo object from the key and iv entries.
     */
    public KeyInfo(KeyEntry key, KeyEntry iv) {
        this.key = key;
        this.iv = iv;

    }

    /**
     * Create a KeyInfo object from json.
     */
    public static KeyInfo fromJSONObject(final JSONObject jsonObject) {
        try {
            JSONObject keyObject = jsonObject.getJSONObject(JSON_KEY_KEY);
            JSONObject ivObject = jsonObject.getJSONObject(JSON_KEY_IV);
            // Either entry can be null if its own parsing failed; the KeyInfo is built anyway.
            return new KeyInfo(KeyEntry.fromJSONObject(keyObject), KeyEntry.fromJSONObject(ivObject));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error fromJSONObject", e);
        }
        // Null when the key or iv object is missing.
        return null;
    }

    /**
     * Get the IV Key.
     */
    public KeyEntry getIv() {
        return iv;
    }

    /**
     * Get the KEY  Key.
     */
    public KeyEntry getKey() {
        return key;
    }

    /**
     * Get the json object for this.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null key or iv throws NullPointerException here; only JSONException is caught.
            jsonObject.put(JSON_KEY_KEY, key.toJSONObject());
            jsonObject.put(JSON_KEY_IV, iv.toJSONObject());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error toJSONObject", e);
        }
        return null;
    }
}
