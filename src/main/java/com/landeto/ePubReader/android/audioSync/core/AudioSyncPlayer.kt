package com.landeto.ePubReader.android.audioSync.core

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.landeto.ePubReader.android.audioSync.events.AudioSyncCompleteEvent
import com.landeto.ePubReader.android.audioSync.events.InitJSListenersEvent
import com.landeto.ePubReader.android.audioSync.events.MediaPlayerPreparedEvent
import com.landeto.ePubReader.android.audioSync.events.MediaSeqParPlayFinishedEvent
import com.landeto.ePubReader.android.audioSync.events.MediaSequencePlayStartedEvent
import com.landeto.ePubReader.android.audioSync.events.UpdateMediaSyncButtonEvent
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.utils.BusProvider
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

/**
 * Plays the media overlay of the page at cfiRef (read-aloud audio synchronized with the text):
 * region after region, each posting on the bus when it starts (the page highlights its element)
 * and ends, and AudioSyncCompleteEvent after the last. state follows PlaybackState's numbers
 * (STATE_PLAYING is 3).
 */
class AudioSyncPlayer(containerRef: Long, cfiRef: Long, context: Context) {

    /** The page's regions in reading order; empty when the page has no media overlay. */
    @JvmField
    val regions: Array<AudioSyncRegion> =
        NativeGlue.GetMediaSequenceForLocation(containerRef, cfiRef) ?: emptyArray()

    /** The region playing, or to play next. */
    @JvmField
    var currentIndex = 0

    /** Ends the current region at its clip end; null while nothing plays. */
    @JvmField
    var progressTimer: Timer? = null

    var state = STATE_NONE
        private set

    private val mainHandler = Handler(Looper.getMainLooper())
    private var mediaPlayer: MediaPlayer? = null
    private var preparedUrl: String? = null
    private var isPrepared = false
    private var playWhenPrepared = false

    init {
        // The page makes each element with audio start playback when clicked.
        BusProvider.post(InitJSListenersEvent(regions.map { it.elementId }))
        regions.firstOrNull()?.let { prepare(it.audioUrl) }
    }

    /** Starts from the first region. */
    fun startPlayback() {
        currentIndex = 0
        play()
    }

    /** Plays on from the current region. */
    fun play() {
        if (regions.isEmpty()) return
        if (currentIndex !in regions.indices) currentIndex = 0
        playCurrentRegion()
    }

    fun pause() {
        cancelProgressTimer()
        playWhenPrepared = false
        mediaPlayer?.takeIf { isPrepared && it.isPlaying }?.pause()
        state = STATE_PAUSED
        BusProvider.post(UpdateMediaSyncButtonEvent(false))
    }

    /** Stops and goes back to the first region. */
    fun stop(context: Context?) {
        cancelProgressTimer()
        mediaPlayer?.release()
        mediaPlayer = null
        isPrepared = false
        preparedUrl = null
        playWhenPrepared = false
        currentIndex = 0
        state = STATE_STOPPED
        BusProvider.post(UpdateMediaSyncButtonEvent(false))
    }

    /** Plays the region at currentIndex, loading its audio first when it is another file. */
    fun playCurrentRegion() {
        val region = regions.getOrNull(currentIndex) ?: return
        if (preparedUrl != region.audioUrl || !isPrepared) {
            playWhenPrepared = true
            if (preparedUrl != region.audioUrl) prepare(region.audioUrl)
            return
        }
        val player = mediaPlayer ?: return
        player.seekTo(region.clipBeginMs.toInt())
        player.start()
        state = STATE_PLAYING
        BusProvider.post(UpdateMediaSyncButtonEvent(true))
        BusProvider.post(MediaSequencePlayStartedEvent(region.elementId))
        cancelProgressTimer()
        val duration = (region.clipEndMs - region.clipBeginMs).coerceAtLeast(0)
        progressTimer = Timer().also { it.schedule(RegionEndTask(), duration) }
    }

    /** The current region has played: the page removes its highlight. */
    fun endCurrentRegion() {
        BusProvider.post(MediaSeqParPlayFinishedEvent())
    }

    private inner class RegionEndTask : TimerTask() {
        override fun run() {
            mainHandler.post {
                endCurrentRegion()
                if (++currentIndex <= regions.size - 1) {
                    playCurrentRegion()
                } else {
                    cancelProgressTimer()
                    mediaPlayer?.takeIf { isPrepared && it.isPlaying }?.pause()
                    currentIndex = 0
                    state = STATE_STOPPED
                    BusProvider.post(UpdateMediaSyncButtonEvent(false))
                    BusProvider.post(AudioSyncCompleteEvent())
                }
            }
        }
    }

    private fun cancelProgressTimer() {
        progressTimer?.cancel()
        progressTimer = null
    }

    private fun prepare(url: String) {
        mediaPlayer?.release()
        isPrepared = false
        preparedUrl = url
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            player.setDataSource(url)
            player.setOnPreparedListener {
                isPrepared = true
                BusProvider.post(MediaPlayerPreparedEvent())
                if (playWhenPrepared) {
                    playWhenPrepared = false
                    playCurrentRegion()
                }
            }
            player.prepareAsync()
        } catch (e: IOException) {
            LogInstrumentation.e(TAG, "Could not load the audio $url", e)
        } catch (e: IllegalStateException) {
            LogInstrumentation.e(TAG, "Could not load the audio $url", e)
        }
    }

    companion object {
        private const val TAG = "AudioSyncPlayer"
        const val STATE_NONE = 0
        const val STATE_STOPPED = 1
        const val STATE_PAUSED = 2
        const val STATE_PLAYING = 3
    }
}
