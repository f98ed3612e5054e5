/*
 * Forwards the reader's bus events to an EventHandler while a reader page is shown. Only this
 * object is registered with BusProvider, so the bus finds the @Subscribe methods of this class;
 * each one passes its event unchanged to the handler method for the same event type, and the
 * handler needs no bus annotations of its own. Call subscribe when the page starts and unsubscribe
 * when it stops; events posted outside that span do not reach the handler.
 */
package com.landeto.ePubReader.android.events

import com.landeto.ePubReader.android.audioSync.events.AudioSyncCompleteEvent
import com.landeto.ePubReader.android.audioSync.events.InitJSListenersEvent
import com.landeto.ePubReader.android.audioSync.events.MediaPlayerPreparedEvent
import com.landeto.ePubReader.android.audioSync.events.MediaSeqParPlayFinishedEvent
import com.landeto.ePubReader.android.audioSync.events.MediaSequencePlayStartedEvent
import com.landeto.ePubReader.android.audioSync.events.UpdateMediaSyncButtonEvent
import com.landeto.ePubReader.android.toc.events.TocItemClickedEvent
import com.landeto.ePubReader.android.utils.BusProvider
import com.prinoLix.events.OnPageFinishedLoading
import com.squareup.otto.Subscribe

/**
 * Subscribes a reader page to the bus events of the reader while it is shown: subscribe when it
 * starts, unsubscribe when it stops. Each event goes to the handler.
 */
class ReaderEventSubscriber(private val handler: EventHandler) {

    /** What a reader page does with the reader's bus events. */
    interface EventHandler {
        fun onFontSizeChangedEvent(event: FontSizeChangedEvent)
        fun onDismissJSContextMenu(event: DismissContextMenuEvent)
        fun onGetEPubText(event: UtteranceListEvent)
        fun onPageFinishedLoading(event: OnPageFinishedLoading)
        fun onWebViewScaleHeightOrWidthEvent(event: ViewportChangedEvent)
        fun onShowJSContextMenu(event: ContextMenuEvent)
        fun onAsyncReturnResponseEvent(event: AsyncReturnEvent)
        fun onModuleInitializedEvent(event: ModuleInitializedEvent)
        fun onFocusAnnotationEvent(event: FocusAnnotationEvent)
        fun onUpdateMediaSyncButtonUI(event: UpdateMediaSyncButtonEvent)
        /**
         * Receives AudioSyncCompleteEvent. A posted event reaches the method that takes its type,
         * whatever the method is named.
         */
        fun onCurrentMediaSeqPlayFinished(event: AudioSyncCompleteEvent)
        fun onCurrentMediaSequencePlayStarted(event: MediaSequencePlayStartedEvent)
        fun onCurrentMediaSeqParPlayFinished(event: MediaSeqParPlayFinishedEvent)
        fun onInitJSListenersEvent(event: InitJSListenersEvent)
        fun onMediaPlayerPreparationComplete(event: MediaPlayerPreparedEvent)
        fun onTextToSpeechModuleInitialized(event: TextToSpeechInitializedEvent)
        fun onTOCItemClicked(event: TocItemClickedEvent)
    }

    /** Starts passing events on; a second call while subscribed changes nothing. */
    fun subscribe() {
        // Registers this forwarder, not the handler, so the bus looks up the annotated methods of
        // this class.
        BusProvider.register(this)
    }

    /** Stops passing events on. */
    fun unsubscribe() {
        // Pairs with subscribe; after it, posted events no longer reach the handler.
        BusProvider.unregister(this)
    }

    @Subscribe
    fun onFontSizeChangedEvent(event: FontSizeChangedEvent) = handler.onFontSizeChangedEvent(event)

    @Subscribe
    fun onDismissJSContextMenu(event: DismissContextMenuEvent) = handler.onDismissJSContextMenu(event)

    @Subscribe
    fun onGetEPubText(event: UtteranceListEvent) = handler.onGetEPubText(event)

    /**
     * OnPageFinishedLoading comes from another package, but it reaches the handler the same way as
     * the reader's own events.
     */
    @Subscribe
    fun onPageFinishedLoading(event: OnPageFinishedLoading) = handler.onPageFinishedLoading(event)

    @Subscribe
    fun onWebViewScaleHeightOrWidthEvent(event: ViewportChangedEvent) = handler.onWebViewScaleHeightOrWidthEvent(event)

    @Subscribe
    fun onShowJSContextMenu(event: ContextMenuEvent) = handler.onShowJSContextMenu(event)

    @Subscribe
    fun onAsyncReturnResponseEvent(event: AsyncReturnEvent) = handler.onAsyncReturnResponseEvent(event)

    @Subscribe
    fun onModuleInitializedEvent(event: ModuleInitializedEvent) = handler.onModuleInitializedEvent(event)

    @Subscribe
    fun onFocusAnnotationEvent(event: FocusAnnotationEvent) = handler.onFocusAnnotationEvent(event)

    @Subscribe
    fun onUpdateMediaSyncButtonUI(event: UpdateMediaSyncButtonEvent) = handler.onUpdateMediaSyncButtonUI(event)

    @Subscribe
    fun onCurrentMediaSeqPlayFinished(event: AudioSyncCompleteEvent) = handler.onCurrentMediaSeqPlayFinished(event)

    @Subscribe
    fun onCurrentMediaSequencePlayStarted(event: MediaSequencePlayStartedEvent) =
        handler.onCurrentMediaSequencePlayStarted(event)

    @Subscribe
    fun onCurrentMediaSeqParPlayFinished(event: MediaSeqParPlayFinishedEvent) =
        handler.onCurrentMediaSeqParPlayFinished(event)

    @Subscribe
    fun onInitJSListenersEvent(event: InitJSListenersEvent) = handler.onInitJSListenersEvent(event)

    @Subscribe
    fun onMediaPlayerPreparationComplete(event: MediaPlayerPreparedEvent) =
        handler.onMediaPlayerPreparationComplete(event)

    /**
     * Forwards the page script's text-to-speech readiness, which is a separate event from the
     * media playback events above.
     */
    @Subscribe
    fun onTextToSpeechModuleInitialized(event: TextToSpeechInitializedEvent) =
        handler.onTextToSpeechModuleInitialized(event)

    @Subscribe
    fun onTOCItemClicked(event: TocItemClickedEvent) = handler.onTOCItemClicked(event)
}
