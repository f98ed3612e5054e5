/*
 * Type token that lets Gson parse the failed annotation ids as a list of strings.
 */
package com.landeto.ePubReader.android.viewRenderer.annotations;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class StringListTypeToken extends TypeToken<ArrayList<String>> {
}
