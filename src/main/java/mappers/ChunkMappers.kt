@file:JvmName("ChunkMappers")

package mappers

import com.landeto.readerShellApp.models.Chunk
import com.landeto.avalonSdk.models.spkgv6.Chunk as AvalonChunk

/**
 * The shell's chunk as the SDK's: AvalonChunk takes the URL before the title, and a null cfi
 * becomes "".
 */
fun Chunk.toAvalonChunk(): AvalonChunk = AvalonChunk(downloadURL, title, cfi ?: "")

/**
 * The SDK's chunk as the shell's, with the same title, URL and cfi.
 */
fun AvalonChunk.fromAvalonChunk(): Chunk = Chunk(title, downloadURL, cfi)
