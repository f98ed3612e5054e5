package com.landeto.ePubReader.android.tts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Stops reading aloud when the user dismisses the text-to-speech notification. */
class TTSNotificationDismissedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        context.startService(
            Intent(context, TTSForegroundService::class.java).setAction(TTSForegroundService.ACTION_STOP_TTS)
        )
    }
}
