/*
 * Gson type token for a list of EpubUtterance, used to parse text-to-speech utterance messages.
 */
package com.landeto.ePubReader.android.internal.androidJSInterface;

import com.google.gson.reflect.TypeToken;
import com.landeto.ePubReader.android.models.gson.EpubUtterance;

import java.util.ArrayList;

class UtteranceListTypeToken extends TypeToken<ArrayList<EpubUtterance>> {
    public UtteranceListTypeToken() {
    }
}
