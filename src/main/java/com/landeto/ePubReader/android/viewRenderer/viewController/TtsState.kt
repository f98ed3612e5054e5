/*
 * Maps each TTSMgr.State one-to-one onto a TtsState; because the when is exhaustive, a new
 * TTSMgr.State value fails compilation here.
 */
package com.landeto.ePubReader.android.viewRenderer.viewController

import com.landeto.ePubReader.android.viewRenderer.utils.TTSMgr

enum class TtsState {
    PLAYING,
    PAUSED,
    STOPPED;

    companion object {
        fun fromTtsMgrState(ttsMgrState: TTSMgr.State): TtsState = when (ttsMgrState) {
            TTSMgr.State.Paused -> PAUSED
            TTSMgr.State.Playing -> PLAYING
            TTSMgr.State.Stopped -> STOPPED
        }
    }
}
