package com.landeto.ePubReader.android.events

/** The page's text-to-speech script is ready. */
class TextToSpeechInitializedEvent
