package chunks

import com.landeto.readerShellApp.models.Chunk
import mappers.fromAvalonChunk

/**
 * The chunks of a package's publish as the shell's publish model (LatestPublish) lists them:
 * title, download URL and CFI of each, in the same order.
 */
fun List<com.landeto.avalonSdk.models.spkgv6.Chunk>.toLicenseFetchInfo(): List<Chunk> =
    map { it.fromAvalonChunk() }
