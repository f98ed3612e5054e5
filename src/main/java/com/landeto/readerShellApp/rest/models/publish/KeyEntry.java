/*
 * Holds one typed byte array and converts it to and from JSON with a type string and a data array
 * of integers. Both conversions log a JSONException and return null instead of throwing.
 */
package com.landeto.readerShellApp.rest.models.publish;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encrypted JSON Key/IV Entry
 */
public class KeyEntry implements Serializable {

    private static final String TAG = "AssignmentContentRestOperation";

    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_DATA = "data";

    private final String type;
    private final byte[] data;

    /**
     * Create a KeyEntry object from its type and raw data.
     */
    public KeyEntry(String type, byte[] data) {
        this.type = type;
        this.data = data;

    }

    /**
     * Create a KeyEntry object from json.
     */
    public static KeyEntry fromJSONObject(final JSONObject jsonObject) {
        try {
            final String type;
            type = jsonObject.getString(JSON_KEY_TYPE);
            JSONArray data = jsonObject.getJSONArray(JSON_KEY_DATA);
            byte[] b = new byte[data.length()];

            for (int i = 0; i < data.length(); i++) {
                // The cast keeps the low eight bits: for example 200 becomes -56 and 256 becomes
                // 0, so values above 127 come back negative from toJSONObject.
                b[i] = (byte)data.getInt(i);
            }
            return new KeyEntry(type, b);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error in fromJSONObject", e);
        }
        // Null means the type or data was missing or of the wrong kind; KeyInfo.fromJSONObject
        // passes such a null into its KeyInfo.
        return null;
    }

    /**
     * Get the raw byte[] key data.
     */
    public byte[] getData() {
        // Returns the held array itself, so changes by the caller change this entry.
        return data;
    }

    /**
     * Get the json object for this.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_KEY_TYPE, type);
            JSONArray dataArray = new JSONArray();
            for (byte b : data) {
                // Each byte is written as its signed value, from -128 to 127.
                dataArray.put(b);
            }
            jsonObject.put(JSON_KEY_DATA, dataArray);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error in toJsonObject", e);
        }
        return null;
    }

}
