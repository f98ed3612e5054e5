package com.landeto.avalonSdk.launcher

import com.landeto.avalonSdk.models.abstractions.Content
import com.landeto.avalonSdk.models.spkgv6.Publish
import com.landeto.common.analytics.Analytics
import com.landeto.ePubReader.android.dataprovider.AuthenticatedVideoUrlsHandler
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.server.decryption.Decryption

/**
 * What a launch of an assignment needs: its book (null for a bookless assignment), the package's
 * contents, where the reader opens, and the host's providers for learning-resource paths,
 * decryption and authenticated video URLs. AvalonCore keeps one for the session.
 */
class AvalonLauncherParams(
    /** The assignment's book, once its data sources are made; null when it has none. */
    val book: Book?,
    /** The app flavor the assignment is read in. */
    val readingMode: String,
    /** The assignment package: objectives, probes, learning resources and how it plays. */
    val contents: Content,
    /** Where the reader opens when the assessment state holds no usable location. */
    val initialLocation: String,
    /** The assignment package file. */
    val zipFilePath: String,
    val assignmentId: String,
    /** Gives the folder or URL a learning resource's publish is served from. */
    val publishPathProvider: (Publish?) -> String,
    /** Gives the decryption of a publish's files; null when the host's files are not encrypted. */
    val decryptionProvider: ((Publish?) -> Decryption?)?,
    /** The host's analytics; null when the host tracks nothing. */
    val analytics: Analytics?,
    /** Authenticates the video URLs of the assignment's book. */
    val bookUrlsHandler: AuthenticatedVideoUrlsHandler?,
    /** Authenticates the video URLs of its learning resources. */
    val learningResourceUrlsHandler: AuthenticatedVideoUrlsHandler?,
)
