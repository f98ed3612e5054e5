package com.landeto.avalonSdk.models.abstractions

/**
 * One downloadable part of a book: its title and where to fetch it (null once it is local or when
 * it cannot be downloaded).
 */
interface EpubChunk {
    var downloadURL: String?
    val title: String
}
