package com.landeto.ePubReader.android.dataprovider

/**
 * Turns the video URLs in a book's pages into URLs the viewer is allowed to play (signed, with an
 * expiry), for the publish being read. One handler is installed for the process at a time.
 */
abstract class AuthenticatedVideoUrlsHandler {

    /** Video file URL as written in the book to its authenticated URL. */
    abstract var videoUrlsMap: Map<String, String>

    /** The handler that authenticates URLs (usually this one). */
    abstract val authenticatedUrlsHandler: AuthenticatedVideoUrlsHandler

    /** Gives the authenticated URL for videoUrl, or null when there is none. */
    abstract fun authenticatedVideoUrl(videoUrl: String, replacementVideoUrl: (String?) -> Unit)

    /** Fetches the URLs for publishId when they are missing; tells whether any are known. */
    abstract fun fetchIfRequired(publishId: String?, hasUrls: (Boolean) -> Unit)

    /** Switches to another publish, dropping the URLs of the previous one. */
    abstract fun setPublishId(publishId: String)

    companion object {
        @Volatile
        private var instance: AuthenticatedVideoUrlsHandler? = null

        @JvmStatic
        fun setInstance(handler: AuthenticatedVideoUrlsHandler?) {
            instance = handler
        }

        /** The installed handler, or null when none is. */
        @JvmStatic
        fun getAuthenticatedVideoUrlsProvider(): AuthenticatedVideoUrlsHandler? = instance
    }
}
