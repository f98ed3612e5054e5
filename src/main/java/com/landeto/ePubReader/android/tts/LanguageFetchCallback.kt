package com.landeto.ePubReader.android.tts

/**
 * Receives the language of the page on screen (the lang attribute of its document element, an
 * empty string when the page names none), for choosing the text-to-speech voice.
 */
fun interface LanguageFetchCallback {
    fun onLanguageFetched(language: String)
}
