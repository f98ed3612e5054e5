package com.landeto.ePubReader.android.tts

import android.os.Bundle
import android.speech.tts.TextToSpeech

/**
 * One piece of text for the speech engine, with the arguments TextToSpeech.speak takes for it:
 * queue mode, engine parameters and the utterance id its progress is reported under.
 */
data class TTSReadingRequest(
    val text: String,
    val queueMode: Int = TextToSpeech.QUEUE_ADD,
    val params: Bundle? = null,
    val utteranceId: String
)
