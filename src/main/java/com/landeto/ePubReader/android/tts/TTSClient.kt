package com.landeto.ePubReader.android.tts

import com.landeto.ePubReader.android.models.gson.EpubUtterance

/** Told as text-to-speech works through a page's utterances. */
interface TTSClient {
    /** The engine started speaking this utterance. */
    fun onUtteranceStart(utteranceData: EpubUtterance)

    /** Every utterance has been spoken (or failed). */
    fun onUtteranceEmpty()
}
