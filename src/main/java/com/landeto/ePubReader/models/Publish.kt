package com.landeto.epubreader.models

import com.landeto.avalon_sdk_plugin.models.KeyInfo

/**
 * One publish (release) of a book as the Flutter app describes it: its id, the cover image's URL,
 * the book's chunks in reading order and, for encrypted books, the key to decrypt them.
 */
data class Publish(
    val publishID: String,
    val coverImageURL: String? = null,
    val chunks: List<Chunk> = emptyList(),
    val keyInfo: KeyInfo? = null
)
