/*
 * A process-wide singleton that binds to TTSForegroundService and drives it through two routes:
 * direct calls on the bound service object, and action intents sent via a foreground-service
 * PendingIntent. play() stores a map of utterances, installs progress and state listeners on the
 * service, and sets the page language. It then hands the requests to startReading and sends the
 * start action. As utterances finish or fail, their ids are removed from the shared map, and the
 * client hears onUtteranceEmpty once it drains. Playback state is published through a StateFlow
 * fed by the service's state callbacks.
 */
package com.landeto.ePubReader.android.viewRenderer.utils

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.landeto.ePubReader.android.events.ReaderTrackedEvents
import com.landeto.ePubReader.android.models.gson.EpubUtterance
import com.landeto.ePubReader.android.tts.TTSClient
import com.landeto.ePubReader.android.tts.TTSForegroundService
import com.landeto.ePubReader.android.tts.TTSPlaybackListener
import com.landeto.ePubReader.android.tts.TTSReadingRequest
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.utils.safeSubstring
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.MissingResourceException
import java.util.UUID

@Instrumented
class TTSMgr private constructor(context: Context) {

    /**
     * Stays null until onServiceConnected arrives asynchronously after bindService, so calls made
     * before then reach no service and silently do nothing through the safe calls.
     */
    private var ttsService: TTSForegroundService? = null
    private var isBound = false
    private val contextRef = WeakReference(context)

    private val defaultLanguage = "en-US"

    /**
     * The cast expects the binder returned by TTSForegroundService; any other IBinder throws
     * ClassCastException. Disconnection clears the reference, so later calls become no-ops until a
     * rebind.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val binder = service as TTSForegroundService.TTSServiceBinder
            ttsService = binder.getService()
            isBound = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            isBound = false
            ttsService = null
        }
    }

    /**
     * Starts as Stopped. Only the service state listener, endReading, and nothing else write it.
     */
    private val _playbackState = MutableStateFlow<State>(State.Stopped)
    val playbackState: StateFlow<State> = _playbackState.asStateFlow()

    /**
     * Insertion-ordered map from utterance id to utterance; play replaces it, and the progress
     * listener removes entries from the same map object as they complete.
     */
    private var textsToRead: MutableMap<String, EpubUtterance> = mutableMapOf()

    init {
        bindService()
    }

    companion object {
        @Volatile
        private var instance: TTSMgr? = null
        private const val TAG = "TTSMgr"
        /**
         * Kept in the companion, so the chosen speed survives destroy and is shared by any
         * instance.
         */
        private var currentSpeed = TTSSpeed.NORMAL

        /**
         * Double-checked locking on the companion, with the volatile field, gives one instance.
         * Only the application context is kept, so no Activity is held.
         */
        @JvmStatic
        fun getInstance(context: Context): TTSMgr {
            return instance ?: synchronized(this) {
                instance ?: TTSMgr(context.applicationContext).also {
                    instance = it
                }
            }
        }

        /**
         * Creates the instance from the application context when none exists, without returning
         * it.
         */
        @JvmStatic
        fun initialize(context: Context) {
            instance = instance ?: TTSMgr(context.applicationContext)
        }
    }

    /**
     * Stops speech already in progress before swapping the map, then posts the tracked play event
     * after the reading request has been issued.
     */
    fun play(texts: MutableMap<String, EpubUtterance>, client: TTSClient?, pageLanguage: String?) {
        if (ttsService?.isSpeaking == true) ttsService?.stopService()
        textsToRead = texts
        playInternal(texts, client, pageLanguage)
        BusProvider.post(ReaderTrackedEvents.textToSpeechPlayEvent)
    }

    fun resume(client: TTSClient?) {
        sendServiceActionWithExtras("com.landeto.ePubReader.ACTION_RESUME_TTS")
    }

    fun resume() {
        sendServiceActionWithExtras("com.landeto.ePubReader.ACTION_RESUME_TTS")
    }

    /**
     * Trims leading and trailing characters at or below a space, splits the text into engine-sized
     * chunks, and plays them with no client.
     */
    fun play(text: String, pageLanguage: String?) {
        play(
            splitTextToRead(text.trim { it <= ' ' }, TextToSpeech.getMaxSpeechInputLength()),
            null,
            pageLanguage
        )
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the connection callback fills ttsService
     * later.
     */
    private fun bindService() {
        contextRef.get()?.apply {
            Intent(this, TTSForegroundService::class.java).also { intent ->
                bindService(
                    intent,
                    serviceConnection, Context.BIND_AUTO_CREATE
                )
            }
        }
    }

    /**
     * Sends the stop action and sets Stopped at once, without waiting for the service's onStop
     * callback.
     */
    private fun endReading() {
        sendServiceActionWithExtras("com.landeto.ePubReader.ACTION_STOP_TTS")
        _playbackState.value = State.Stopped
    }

    /**
     * Matches by language only, ignoring country. For example, fr-CA matches any supported locale
     * whose language is fr, or whose language equals the ISO 639-2 code of the locale. Returns
     * false when no service is bound.
     */
    private fun isLanguageSupported(locale: Locale?): Boolean {
        if (locale == null) return false
        ttsService?.supportedLanguages?.forEach { supportedLocale ->
            val isoLanguage = try {
                locale.isO3Language
            } catch (e: MissingResourceException) {
                null
            }
            if (supportedLocale.language == locale.language || supportedLocale.language == isoLanguage) {
                return true
            }
        }
        return false
    }

    /**
     * Splits on hyphens and keeps at most two parts. For example, en-US gives Locale("en", "US"),
     * and zh-Hant-TW gives Locale("zh", "Hant"), dropping TW. Null input returns null.
     */
    private fun parseLanguageTag(languageTag: String?): Locale? {
        return languageTag?.split("-")?.let {
            val language = it.getOrNull(0)
            val country = it.getOrNull(1)
            try {
                if (language != null) {
                    if (country != null) {
                        Locale(language, country)
                    } else {
                        Locale(language)
                    }
                } else null
            } catch (e: Exception) {
                null
            }
        }
    }

    private fun playInternal(
        textsToRead: MutableMap<String, EpubUtterance>, client: TTSClient?,
        pageLanguage: String?
    ) {
        // Done and error both remove the id, so a failed utterance still counts toward draining
        // the map. The map captured here is the one passed to this call.
        ttsService?.setExternalUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onDone(utteranceId: String) {
                updateTextsToRead(textsToRead, utteranceId, client)
            }

            override fun onError(utteranceId: String) {
                updateTextsToRead(textsToRead, utteranceId, client)
            }

            override fun onStart(utteranceId: String) {
                textsToRead[utteranceId]?.let { client?.onUtteranceStart(it) }
            }

        })
        // Playing is set only if the engine reports speaking, and Paused only if a service exists
        // and is not speaking, so callbacks that disagree with the engine leave the state
        // unchanged.
        ttsService?.registerStateListener(object : TTSPlaybackListener {
            override fun onStop() {
                _playbackState.value = State.Stopped
            }

            override fun onPlay() {
                if (ttsService?.isSpeaking == true) _playbackState.value = State.Playing
            }

            override fun onPause() {
                if (ttsService != null && ttsService?.isSpeaking != true) _playbackState.value =
                    State.Paused
            }

        })
        // Each entry becomes a request whose utterance id is the map key, which is how the
        // progress callbacks find the entry again.
        val items = textsToRead.map {
            TTSReadingRequest(it.value.text, 1, null, it.key)
        }

        // With an empty map nothing is set or sent. Otherwise, the language must be set before
        // startReading so the first utterance uses it.
        if (items.isNotEmpty()) {
            setLanguage(pageLanguage)
            ttsService?.startReading(items)
            sendServiceActionWithExtras("com.landeto.ePubReader.ACTION_START_TTS")
        }
    }

    /**
     * Returns silently when the weakly held context is gone. Extras are attached only when an
     * action is given.
     */
    private fun sendServiceActionWithExtras(
        action: String?,
        extras: Map<String, String> = emptyMap()
    ) {
        val context = contextRef.get() ?: return
        val intent = Intent(context, TTSForegroundService::class.java)
        action?.let {
            intent.action = it
            extras.forEach { (key, value) ->
                intent.putExtra(key, value)
            }
        }
        // Request code 0 is shared, but intents with different actions are distinct
        // PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same
        // action.
        val servicePendingIntent = PendingIntent.getForegroundService(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        try {
            servicePendingIntent.send()
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
            LogInstrumentation.d(TAG, "Failed to start service with action: $action, extras: $extras")
        }


    }

    private fun startServiceSafely(
        context: Context,
        intent: Intent,
        action: String?,
        extras: Map<String, String>
    ) {
        try {
            context.startService(intent)
        } catch (e: Exception) {
            LogInstrumentation.d(TAG, "Failed to start service with action: $action, extras: $extras")

        }
    }

    /**
     * Falls back to en-US when the tag is null, unparsable or unsupported, including when no
     * service is bound.
     */
    private fun setLanguage(languageTag: String?) {
        val locale = parseLanguageTag(languageTag)
        if (locale != null && isLanguageSupported(locale)) {
            ttsService?.setLanguage(locale)
        } else {
            parseLanguageTag(defaultLanguage)?.let { ttsService?.setLanguage(it) }
        }
    }

    /**
     * Paragraph order is preserved because mutableMapOf keeps insertion order, so chunks are read
     * in text order.
     */
    private fun splitTextToRead(
        text: String,
        numCharacters: Int
    ): MutableMap<String, EpubUtterance> {
        val textsToRead = mutableMapOf<String, EpubUtterance>()
        // Paragraphs are separated by the literal two-character sequence "\n"
        val paragraphs = text.split("\\\\n".toRegex())
        // Trailing empty paragraphs are dropped. Empty ones in the middle produce no chunk,
        // because the loop below does not run for them.
        paragraphs.dropLastWhile { it.isEmpty() }.forEach { paragraph ->
            var currentIndex = 0
            while (currentIndex < paragraph.length) {
                // With numCharacters 4000 and a 9000-character paragraph, the chunks cover 0 to
                // 4000, 4000 to 8000 and 8000 to 9000.
                val endIndex = minOf(currentIndex + numCharacters, paragraph.length)
                val chunk = paragraph.safeSubstring(
                    currentIndex,
                    endIndex,
                ).safeSubstring(0, endIndex)
                // A fresh random id per chunk keeps the map keys unique, even for identical chunk
                // text.
                val id = UUID.randomUUID().toString()
                textsToRead[id] = EpubUtterance(
                    id = id,
                    text = chunk,
                    spanId = 0,
                    editedText = chunk
                )
                currentIndex = endIndex
            }
        }
        return textsToRead
    }

    /**
     * Guarded by isBound, so a second call, or a call before connection, does not unbind again.
     */
    private fun unbindService() {
        if (isBound) {
            contextRef.get()?.apply {
                unbindService(serviceConnection)
                isBound = false
            }
        }
    }

    /**
     * Removing an unknown id does nothing. If the map is already empty, onUtteranceEmpty fires
     * again. For example, with three queued ids, only the third removal triggers the callback.
     */
    fun updateTextsToRead(
        textsToRead: MutableMap<String, EpubUtterance>,
        id: String, client: TTSClient?
    ) {
        textsToRead.remove(id)
        if (textsToRead.isEmpty()) {
            client?.onUtteranceEmpty()
        }
    }

    /**
     * Clears the queue and stops the service before dropping the reference and unbinding, since
     * stopService needs the reference.
     */
    fun destroy() {
        textsToRead.clear()
        ttsService?.stopService()
        ttsService = null
        unbindService()
    }

    fun getReadingSpeed(): TTSSpeed = currentSpeed

    fun isPlaying(): Boolean = ttsService?.isSpeaking == true

    fun pause() {
        sendServiceActionWithExtras("com.landeto.ePubReader.ACTION_PAUSE_TTS")
    }

    fun setNotificationDetailsProvider(notificationDetailsProvider: TTSForegroundService.NotificationDetailsProvider) {
        ttsService?.setNotificationDetailsProvider(notificationDetailsProvider)
    }

    /**
     * Only a change of speed is pushed to the service. The value is stored even when no service is
     * bound.
     */
    fun setReadingSpeed(speed: TTSSpeed) {
        if (speed != currentSpeed) {
            currentSpeed = speed
            ttsService?.setSpeechRate(speed.speedValue)
        }
    }

    /**
     * Without a bound service, reading is ended instead. Otherwise, the text is played as a single
     * utterance with a null language, so en-US applies, and announcementClient ends reading when
     * it drains.
     */
    fun speakAnnouncement(text: String) {
        ttsService ?: run {
            endReading()
            return
        }
        val id = UUID.randomUUID().toString()
        play(
            linkedMapOf(
                id to EpubUtterance.invalidUtterance(
                    text = text
                )
            ),
            announcementClient,
            null
        )
    }

    fun stop() {
        // Nothing is sent unless the engine is speaking or reading is paused.
        if (isPlaying() || _playbackState.value == State.Paused) sendServiceActionWithExtras("com.landeto.ePubReader.ACTION_STOP_TTS")
    }

    /**
     * Stopped is the initial value. The service state callbacks move the state between the three
     * values.
     */
    sealed class State {
        data object Playing : State()
        data object Paused : State()
        data object Stopped : State()
    }

    enum class TTSSpeed(val speedValue: Float) {
        SLOW(0.5f), // Slow speech
        NORMAL(1.0f), // Normal speech
        FAST(2.0f) // Fast speech
    }

    /**
     * Ends reading once the announcement's single utterance finishes or errors and the map becomes
     * empty.
     */
    private val announcementClient = object : TTSClient {
        override fun onUtteranceStart(utteranceData: EpubUtterance) {
        }

        override fun onUtteranceEmpty() {
            endReading()
        }
    }
}
