package com.landeto.ePubReader.android.tts

/** Told when text-to-speech playback plays, pauses or stops. */
interface TTSPlaybackListener {
    fun onPlay()

    fun onPause()

    fun onStop()
}
