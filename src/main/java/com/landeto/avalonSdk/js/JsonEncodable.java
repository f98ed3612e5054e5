/*
 * Contract for objects that turn themselves into a non-null JSONObject.
 */
package com.landeto.avalonSdk.js;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface JsonEncodable {
    @NonNull JSONObject JSONEncode();
}
