package com.landeto.ePubReader.android.tts

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Process.THREAD_PRIORITY_BACKGROUND
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.example.readerlib.R
import com.landeto.ePubReader.android.utils.safeSubstring
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import java.util.Deque
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedDeque

/**
 * Foreground service that provides Text-to-Speech (TTS) functionality with media session support.
 *
 * This service manages TTS operations such as speech initialization, playback control (play, pause, stop),
 * and updating media session states for external integrations like audio focus handling.
 */
@SuppressLint("MissingPermission")
@Instrumented
class TTSForegroundService : Service() {

	/**
	 * -1 marks an unset resource ID, and a blank title falls back to the application name.
	 */
	data class NotificationDetails(val applicationName: Int = -1,
								   @DrawableRes val iconDrawable: Int = -1,
								   val author: String? = "",
								   val title: String? = "")

	private var notificationDetailsProvider: NotificationDetailsProvider? = null

	private lateinit var ttsEngine: TextToSpeech
	private lateinit var mediaSession: MediaSessionCompat
	private var stateListener: TTSPlaybackListener? = null

	private var isTTSInitialized = false
	private var audioFocusRequest: AudioFocusRequest? = null
	private val mBinder: IBinder = TTSServiceBinder()
	private var externalUtteranceProgressListener: UtteranceProgressListener? = null
	private var isPaused: Boolean = false


	/**
	 * Concurrent because it is filled by callers of startReading and drained on the handler thread
	 * and in engine callbacks.
	 */
	private val readingQueue: Deque<TTSReadingRequest> = ConcurrentLinkedDeque()
	private var activeRequest: TTSReadingRequest? = null
	/**
	 * Character offset into activeRequest.text where the current word begins.
	 */
	private var activeRequestStartIndex: Int = 0
	private lateinit var serviceLooper: Looper
	private lateinit var serviceHandler: Handler


	companion object {
		private const val TAG = "TTSForegroundService"
		private const val CHANNEL_ID = "com.landeto.ePubReader.tts.channelId"
		private const val CHANNEL_NAME = "Channel for TTS Foreground Service"
		private const val NOTIFICATION_ID = 2125
		const val MEDIA_SESSION_TAG = "com.landeto.ePubReader.MEDIA_SESSION_TAG"

		// Action strings
		const val ACTION_START_TTS = "com.landeto.ePubReader.ACTION_START_TTS"
		const val ACTION_PAUSE_TTS = "com.landeto.ePubReader.ACTION_PAUSE_TTS"
		const val ACTION_RESUME_TTS = "com.landeto.ePubReader.ACTION_RESUME_TTS"
		const val ACTION_STOP_TTS = "com.landeto.ePubReader.ACTION_STOP_TTS"

		// Intent request codes
		const val RESUME_REQUEST_CODE = 2126
		const val PAUSE_REQUEST_CODE = 2127
		const val STOP_REQUEST_CODE = 2128

		// The blocks posted to the service thread; TtsServiceRunnable runs one of them by action.

		/** Creates the TTS engine and the media session. */
		@JvmStatic
		fun initServices(service: TTSForegroundService) {
			service.initTTSEngine()
			service.initMediaSession()
		}

		/** Marks the session playing and replaces the placeholder with the full notification. */
		@JvmStatic
		fun showPlayingNotification(service: TTSForegroundService) {
			service.updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING)
			val notification = service.createNotification()
			service.getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification)
		}

		@JvmStatic
		fun pausePlayback(service: TTSForegroundService) {
			service.pauseReading()
			service.updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PAUSED)
		}

		/** Reading resumes only when focus is granted immediately. */
		@JvmStatic
		fun resumePlayback(service: TTSForegroundService) {
			if (service.requestAudioFocus()) {
				service.processReadingQueue()
				service.updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING)
			}
		}

		@JvmStatic
		fun stopPlayback(service: TTSForegroundService) {
			service.updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_STOPPED)
			service.stopService()
		}

		/** Stops and shuts down the engine and releases the session; skips what was never created. */
		@JvmStatic
		fun releaseResources(service: TTSForegroundService) {
			if (service::ttsEngine.isInitialized) {
				service.ttsEngine.stop()
				service.ttsEngine.shutdown()
			}
			if (service::mediaSession.isInitialized) {
				service.mediaSession.release()
			}
		}

		@JvmStatic
		fun stopServiceNow(service: TTSForegroundService) {
			service.stopService()
		}
	}

	/**
	 * For local binding only: clients get the service instance directly.
	 */
	inner class TTSServiceBinder : Binder() {

		fun getService() = this@TTSForegroundService
	}

	override fun onBind(intent: Intent?): IBinder {
		return mBinder
	}

	override fun onCreate() {
		super.onCreate()

		audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

		createNotificationChannel()

		val serviceThread = HandlerThread("TTSServiceHandlerThread", THREAD_PRIORITY_BACKGROUND)
		serviceThread.start()
		serviceLooper = serviceThread.looper
		val serviceHandler = Handler(serviceLooper)
		this.serviceHandler = serviceHandler
		// Until this posted block runs, ttsEngine and mediaSession are uninitialized, and members
		// that read them throw.
		serviceHandler.post(TtsServiceRunnable(this, 1))
	}

	override fun onDestroy() {
		super.onDestroy()
		// Posted to the handler so it runs after the earlier posted initialization. The checks
		// skip release when the engine or session was never created.
		serviceHandler.post(TtsServiceRunnable(this, 0))
		serviceLooper.quitSafely()
		// Runs immediately on the calling thread, ahead of the posted release above.
		stopService()
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// Ensure the notification channel is created
		createNotificationChannel()

		// Start as a foreground service with an initial placeholder notification if action is start
		if (intent?.action == ACTION_START_TTS) {
			// The placeholder is shown at once to satisfy the foreground start. The posted block
			// below replaces it with the full notification under the same NOTIFICATION_ID.
			startForeground(NOTIFICATION_ID, createInitialNotification())
		}

		// Handle actions based on the intent received
		when (intent?.action) {
			ACTION_START_TTS -> {
				serviceHandler.post(TtsServiceRunnable(this, 2))
			}

			ACTION_PAUSE_TTS -> {
				serviceHandler.post(TtsServiceRunnable(this, 3))
			}

			ACTION_RESUME_TTS -> {
				serviceHandler.post(TtsServiceRunnable(this, 4))
			}

			ACTION_STOP_TTS -> {
				serviceHandler.post(TtsServiceRunnable(this, 5))
			}

			else -> {
				// Reached for a null intent or any unrecognized action.
				LogInstrumentation.d(TAG, "onStartCommand: null received")
				serviceHandler.post(TtsServiceRunnable(this, 6))
			}
		}

		// With START_STICKY, the system may restart the service with a null intent. That intent
		// falls into the else branch and stops the service again.
		return START_STICKY
	}

	/**
	 * Looked up lazily, so a replacement set through setAudioManagerForTest is used instead.
	 */
	private var _audioManager: AudioManager? = null

	/**
	 * Audio manager of the service, looked up from the system on first use if not set.
	 */
	internal var audioManager: AudioManager
		get() = _audioManager ?: (getSystemService(Context.AUDIO_SERVICE) as AudioManager).also { _audioManager = it }
		set(value) {
			_audioManager = value
		}

	internal fun setAudioManagerForTest(manager: AudioManager) {
		audioManager = manager
	}

	/**
	 * React to the user removing the app from the app switcher.
	 */
	override fun onTaskRemoved(rootIntent: Intent?) {
		super.onTaskRemoved(rootIntent)

		updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_STOPPED)
		onDestroy()
	}

	private fun setActions(notificationBuilder: NotificationCompat.Builder) {
		// Create PendingIntent to resume TTS
		val resumeIntent = Intent(this, TTSForegroundService::class.java).apply { action = ACTION_RESUME_TTS }

		// Each action has its own request code and action, so the system keeps three separate
		// PendingIntents instead of reusing one.
		val resumePendingIntent = PendingIntent.getService(this,
		                                                   RESUME_REQUEST_CODE,
		                                                   resumeIntent,
		                                                   PendingIntent.FLAG_IMMUTABLE)

		// Create PendingIntent to pause TTS
		val pauseIntent = Intent(this, TTSForegroundService::class.java).apply { action = ACTION_PAUSE_TTS }

		val pausePendingIntent = PendingIntent.getService(this,
		                                                  PAUSE_REQUEST_CODE,
		                                                  pauseIntent,
		                                                  PendingIntent.FLAG_IMMUTABLE)

		// Create PendingIntent to stop TTS
		val stopIntent = Intent(this, TTSForegroundService::class.java).apply { action = ACTION_STOP_TTS }

		val stopPendingIntent = PendingIntent.getService(this, STOP_REQUEST_CODE, stopIntent, PendingIntent.FLAG_IMMUTABLE)

		// isPaused decides whether the toggle offers play or pause. Stop is always present.
		if (isPaused) {

			notificationBuilder.addAction(R.drawable.ic_notification_play,
			                              this.resources.getString(R.string.tts_notification_play),
			                              resumePendingIntent)
		} else {

			notificationBuilder.addAction(R.drawable.ic_notification_pause,
			                              this.resources.getString(R.string.tts_notification_pause),
			                              pausePendingIntent)
		}

		notificationBuilder.addAction(R.drawable.ic_notification_stop,
		                              this.resources.getString(R.string.tts_notification_stop),
		                              stopPendingIntent)
	}

	/**
	 * Provides access to the set of available languages for the TTS engine.
	 *
	 * @return a set of `Locale` objects representing the languages supported by the TTS engine.
	 */
	val supportedLanguages: Set<Locale>
		get() = this.ttsEngine.availableLanguages ?: emptySet()

	/**
	 * Sets the speech rate for the TTS engine.
	 *
	 * This method adjusts the playback speed of the synthesized speech.
	 *
	 * @param speechSpeed The desired speech rate, where values greater than 1.0f indicate faster speech
	 *                    and values less than 1.0f indicate slower speech.
	 */
	fun setSpeechRate(speechSpeed: Float) {
		ttsEngine.setSpeechRate(speechSpeed)
	}

	/**
	 * Checks whether the TTS engine is currently speaking.
	 *
	 * This property indicates if the engine is in an active speaking state.
	 *
	 * @return `true` if the TTS engine is currently speaking, `false` otherwise.
	 */
	val isSpeaking: Boolean
		get() = ttsEngine.isSpeaking

	/**
	 * Initializes the TextToSpeech (TTS) engine and sets up a listener for utterance progress.
	 *
	 * This method creates a new instance of the TextToSpeech engine and registers a callback
	 * to handle the initialization result. If initialization is successful, it sets a flag
	 * indicating the engine is ready and processes any queued reading requests. The method also
	 * assigns a listener to monitor the progress of utterances, notifying external listeners
	 * of events such as start, completion and errors, and tracking the range being spoken.
	 *
	 * When utterances are completed, it triggers the processing of the reading queue to handle
	 * subsequent requests.
	 */
	private fun initTTSEngine() {
		// Requests queued before the engine is ready are drained here once initialization
		// succeeds. On failure the flag stays false and the queue is left untouched.
		ttsEngine = TextToSpeech(this) { status ->
			if (status == TextToSpeech.SUCCESS) {
				isTTSInitialized = true
				processReadingQueue()
			}
		}
		ttsEngine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
			override fun onStart(utteranceId: String?) {
				externalUtteranceProgressListener?.onStart(utteranceId)
			}

			// Finishing an utterance moves on to the next request, or stops the service when the
			// queue is empty.
			override fun onDone(utteranceId: String?) {
				externalUtteranceProgressListener?.onDone(utteranceId)

				// Process next item in the queue
				processReadingQueue()
			}

			@Deprecated("Deprecated in Java")
			override fun onError(utteranceId: String?) {
				externalUtteranceProgressListener?.onError(utteranceId)
			}

			override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
				// Holds the offset of the word about to be spoken so pauseReading can re-queue
				// only the unspoken rest. For "Hello brave world", a range start of 6 re-queues
				// "brave world". If the engine never reports ranges, the offset stays 0 and the
				// whole text is read again.
				activeRequestStartIndex = start
			}
		})
	}

	/**
	 * Registers a listener to monitor and respond to the playback state of the TTS.
	 *
	 * This method allows you to attach a custom listener that can receive updates
	 * about the playback state, such as when playback is started, paused, or stopped.
	 *
	 * @param listener An instance of `TTSPlaybackListener` that will handle playback state changes.
	 */
	fun registerStateListener(listener: TTSPlaybackListener) {
		stateListener = listener
	}

	/**
	 * Initializes the media session for TTS playback.
	 *
	 * This method creates a new media session with the session tag, allowing the system to
	 * manage media playback. It also configures the media session to handle various commands such
	 * as play and pause, enabling interaction through the media controls.
	 *
	 * The media session is set to receive callbacks for playback events, ensuring that the TTS
	 * service can respond appropriately to user commands or external events that affect playback.
	 */
	private fun initMediaSession() {
		mediaSession = MediaSessionCompat(applicationContext, MEDIA_SESSION_TAG)
		mediaSession.isActive = true
		mediaSession.setCallback(object : MediaSessionCompat.Callback() {
			override fun onPlay() {
				// Without granted focus, the play command is ignored.
				if (!requestAudioFocus()) {
					return
				}

				updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING)

				processReadingQueue()

			}

			override fun onPause() {
				updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PAUSED)

				pauseReading()
			}

		},
		                         Handler()) // Specify a handler to process the callbacks
	}

	private fun requestAudioFocus(): Boolean {
		// Set up audio attributes for playing
		val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
			.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
			.build()

		// A new request is built and stored on every call, so abandonAudioFocus releases the most
		// recent one.
		audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(audioAttributes)
			.setWillPauseWhenDucked(true)
			.setAcceptsDelayedFocusGain(true)
			.setOnAudioFocusChangeListener(afChangeListener)
			.build()

		// Request audio focus
		val result = audioFocusRequest?.let {
			LogInstrumentation.d(TAG, "requestAudioFocus: Requesting audio focus...")
			audioManager.requestAudioFocus(it)
		} ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED

		// Because delayed focus gain is accepted, the result can be AUDIOFOCUS_REQUEST_DELAYED.
		// That counts as not granted here, and playback then starts when the listener receives
		// AUDIOFOCUS_GAIN.
		val success = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
		LogInstrumentation.d(TAG, "requestAudioFocus: Audio focus request result: ${if (success) "GRANTED" else "DENIED"}")
		return success
	}

	/**
	 * OnAudioFocusChangeListener to handle various focus change scenarios
	 * for proper behavior in caring for the needs of other apps
	 */
	private val afChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
		LogInstrumentation.d(TAG, "OnFocusChangeListener { focusChange $focusChange")
		when (focusChange) {
			AudioManager.AUDIOFOCUS_GAIN -> {
				handleAudioFocusGained()
			}

			// After a permanent loss, focus is given up and nothing resumes automatically. A later
			// play or resume has to request focus again.
			AudioManager.AUDIOFOCUS_LOSS -> {
				LogInstrumentation.d(TAG, "Audio focus lost permanently, stopping TTS: ")
				pauseReading()
				updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PAUSED)

				// Abandon audio focus
				abandonAudioFocus()
			}

			AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
				LogInstrumentation.d(TAG, "Audio focus lost transiently, pausing TTS")
				pauseReading()
				updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PAUSED)
			}

			// With setWillPauseWhenDucked(true), the system sends this change instead of ducking
			// on its own, so reading is paused rather than played at a lower volume.
			AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
				pauseReading()
				updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PAUSED)
			}
		}
	}

	private fun handleAudioFocusGained() {
		processReadingQueue()
		updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING)
	}

	/**
	 * Sets the external listener for utterance progress events.
	 *
	 * @param listener The external listener to be set.
	 * @see UtteranceProgressListener
	 */
	fun setExternalUtteranceProgressListener(listener: UtteranceProgressListener) {
		externalUtteranceProgressListener = listener
	}

	fun setNotificationDetailsProvider(notificationDetailsProvider: NotificationDetailsProvider) {
		this.notificationDetailsProvider = notificationDetailsProvider
	}

	interface NotificationDetailsProvider {
		fun getNotificationDetails(): NotificationDetails
	}

	/**
	 * Creates a placeholder notification for the foreground service.
	 *
	 * This method constructs a basic notification that is displayed while the service is initializing.
	 */
	private fun createInitialNotification(): Notification {
		// Construct the notification until TTS is initialized
		val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_text_to_speech)
			.setContentTitle("Initializing TTS Service")
			.setContentText("Text to Speech service is start up...")
			.setPriority(NotificationCompat.PRIORITY_LOW)
		return notificationBuilder.build()
	}

	/**
	 * Creates and returns the notification object for the TTS playback.
	 *
	 * This method constructs a notification to display information about the current TTS playback status. It includes
	 * options for the user to control the playback, such as play, pause, and stop actions. The notification is
	 * linked to a broadcast receiver to handle dismissal events.
	 */
	private fun createNotification(): Notification {

		// Without a provider, the defaults apply: icon -1 falls back to the built-in icon, and
		// applicationName -1 makes getString throw, so the title becomes empty.
		val details = notificationDetailsProvider?.getNotificationDetails() ?: NotificationDetails()

		val dismissIntent = Intent(this, TTSNotificationDismissedReceiver::class.java)
		val dismissPendingIntent = PendingIntent.getBroadcast(this,
		                                                      0,
		                                                      dismissIntent,
		                                                      PendingIntent.FLAG_IMMUTABLE)
		// Construct the notification
		val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
			.setSmallIcon(details.iconDrawable.takeIf { it != -1 } ?: R.drawable.ic_text_to_speech)
			.setContentTitle(details.title?.takeIf(String::isNotBlank) ?: try {
				// Only used when the title is null or blank.
				this.resources.getString(details.applicationName)
			} catch (e: Resources.NotFoundException) {
				""
			})
			.setContentText(details.author)
			.setDeleteIntent(dismissPendingIntent)
			// Apply the media style
			.setStyle(MediaStyle().setMediaSession(mediaSession.sessionToken).setShowActionsInCompactView(0, 1) // Show first two actions
			)

		// The play/pause toggle is added first and stop second, matching indices 0 and 1 in the
		// compact view.
		setActions(notificationBuilder)

		return notificationBuilder.build()
	}

	/**
	 * Sets the language for the TextToSpeech engine.
	 *
	 * @param locale The locale for which the language should be set.
	 * @return True if the language was successfully set, false otherwise.
	 */
	fun setLanguage(locale: Locale): Boolean {
		val result = ttsEngine.setLanguage(locale)
		// Only missing data and unsupported language count as failure. Every other result,
		// including a country or variant match, is success.
		return result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED
	}

	/**
	 * Initiates the stopping of the TTS (Text-To-Speech) service.
	 */
	fun stopService() {
		// Cleared so the next notification offers pause again. Clearing the queue afterwards
		// discards any unread requests.
		isPaused = false
		// Stop Text to Speech
		ttsEngine.stop()
		readingQueue.clear()
		abandonAudioFocus()

		stopForegroundCompat() //Call the Service method to remove the notification and stop the service.
		stopSelf()
	}

	private fun abandonAudioFocus() {
		// Abandon audio focus
		audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
	}

	@Suppress("DEPRECATION")
	private fun stopForegroundCompat() {
		stopForeground(STOP_FOREGROUND_REMOVE)
	}

	/* ============================ Queue Management ============================= */

	/**
	 * Initiates the reading of the provided text using the TextToSpeech engine.
	 *
	 * @param readingRequests The list of text represent a single part of the text
	 *                        to be read aloud. It should not be null.
	 */
	fun startReading(readingRequests: List<TTSReadingRequest>) {
		// Requests are appended, so anything added while the engine is speaking is read after what
		// is already queued. Processing only starts here when the engine is idle. Before
		// initialization, the init callback starts it instead.
		readingQueue.addAll(readingRequests)

		// Ensure TTS engine and audio focus
		if (isTTSInitialized && !isSpeaking && requestAudioFocus()) {
			processReadingQueue()
		}
	}

	/**
	 * Processes the next reading request from the queue if the TTS engine is initialized.
	 *
	 * This method checks if the TTS engine is ready and if there are any reading requests
	 * in the queue. If both conditions are met, it dequeues the next request and speaks
	 * the associated text using the TTS engine. With an empty queue the service is stopped.
	 */
	private fun processReadingQueue() {
		// Before initialization the queue is kept and nothing is spoken.
		if (isTTSInitialized) {
			// Each request is spoken with QUEUE_FLUSH, replacing anything the engine is still
			// saying. The order of requests comes from this deque alone, one utterance at a time.
			if (!readingQueue.isEmpty()) {

				// Assign active request
				activeRequestStartIndex = 0
				activeRequest = readingQueue.poll()?.also {

					// Speak new queue
					ttsEngine.speak(it.text, TextToSpeech.QUEUE_FLUSH, null, it.utteranceId)
				}
			} else {
				// An empty queue ends the service, so completing the last utterance stops it.
				stopService()
			}
		} else {
			LogInstrumentation.e(TAG, "TTS Engine is not initialized!")
		}
	}

	/**
	 * Forces the TTS engine to pause reading and places the remaining words back in the queue.
	 */
	fun pauseReading() {
		// Pause reading and put back the remaining words into the queue
		activeRequest?.let {
			/* Add the remaining words to the queue
			as the TTS engine does not provide a way to pause in the middle of speaking */
			readingQueue.addFirst(TTSReadingRequest(text = it.text.safeSubstring(activeRequestStartIndex),
			                                        utteranceId = it.utteranceId))

			// Reset active request trackers
			resetActiveRequest()
		}

		// The remainder was already pushed to the front, so resuming starts with it. A second
		// pause finds activeRequest null and queues nothing more, so the text is not duplicated.
		ttsEngine.stop()
		isPaused = true
	}

	/**
	 * Resets the tracking variables for the active reading request.
	 *
	 * This method clears the current active request and resets the start index
	 * to its initial state.
	 */
	private fun resetActiveRequest() {
		activeRequest = null
		activeRequestStartIndex = 0
	}

	/* ============================ Update Playback States ============================= */

	private fun updateMediaSessionPlaybackState(state: Int) {
		// Update time for the state. The position itself is reported as unknown.
		val mCurrentPosition = SystemClock.elapsedRealtime()

		// Only STATE_PAUSED sets the flag. Every other state clears it.
		isPaused = state == PlaybackStateCompat.STATE_PAUSED

		// Define the available actions
		val supportedActions: Long = PlaybackStateCompat.ACTION_STOP or
		                             PlaybackStateCompat.ACTION_PAUSE or
		                             PlaybackStateCompat.ACTION_PLAY

		// Create and set the PlaybackState on the MediaSession
		mediaSession.setPlaybackState(PlaybackStateCompat.Builder()
			                              .setActions(supportedActions)
			                              // Unknown position for now, normal playback speed
			                              .setState(state,
			                                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
			                                        1.0f,
			                                        mCurrentPosition)
			                              .build())

		// The session is active only while playing.
		mediaSession.setActive(state == PlaybackStateCompat.STATE_PLAYING)

		// Update the notification to reflect the state change
		if (state != PlaybackStateCompat.STATE_STOPPED) {
			// A stopped state posts nothing, so the notification is not shown again right before
			// stopService removes it.
			val notificationManager = getSystemService(NotificationManager::class.java)
			notificationManager?.notify(NOTIFICATION_ID, createNotification())
		}

		// Notify current state
		when (state) {
			// PlaybackState and PlaybackStateCompat use the same integer values, so the compat
			// state matches these constants.
			PlaybackState.STATE_PLAYING -> stateListener?.onPlay()
			PlaybackState.STATE_PAUSED -> stateListener?.onPause()
			PlaybackState.STATE_STOPPED -> stateListener?.onStop()
		}
	}


	private fun createNotificationChannel() {
		// Creating a channel with an existing ID does not add a second channel, so this can run on
		// every start command.
		val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
		channel.description = CHANNEL_NAME
		val manager = getSystemService(NotificationManager::class.java)
		if (manager != null) {
			manager.createNotificationChannel(channel)
		}
	}
}
