/*
 * Maps Chunk to and from the SDK Chunk; null strings become empty, and progress returns as -1.
 */
@file:JvmName("ChunkKt")

package com.landeto.avalon_sdk_plugin.models

import com.landeto.avalonSdk.models.spkgv6.Chunk as AvalonChunk

fun Chunk.toAvalonChunk(): AvalonChunk {
    return AvalonChunk(downloadURL, title, cfi ?: "")
}

fun AvalonChunk.toChunk(): Chunk {
    return Chunk(title, downloadURL ?: "", cfi)
}
