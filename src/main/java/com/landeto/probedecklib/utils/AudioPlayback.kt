@file:JvmName("AudioPlayback")

package com.landeto.probedecklib.utils

import android.content.Context
import android.media.MediaPlayer
import com.landeto.probedecklib.model.probe.attachment.ByteAttachment
import com.landeto.probedecklib.model.probe.attachment.FileAttachment
import java.io.File
import java.io.IOException

// The probe card's audio player, called by AudioPlayClickListener.

/**
 * Plays an audio attachment from its start on the card's player, which may have played (or been
 * stopped) before; onCompletion runs when the clip ends. A file attachment plays from its file,
 * any other from its bytes written to a file in the cache. Throws IOException when the audio
 * cannot be read or prepared.
 */
@Throws(IOException::class)
fun playAttachment(
    player: MediaPlayer,
    attachment: ByteAttachment,
    context: Context,
    onCompletion: MediaPlayer.OnCompletionListener,
) {
    val source: File = if (attachment is FileAttachment) {
        attachment.file
    } else {
        val bytes = attachment.getBytes(context) ?: throw IOException("The audio attachment has no bytes")
        File.createTempFile("audioAttachment", null, context.cacheDir).apply {
            deleteOnExit()
            writeBytes(bytes)
        }
    }
    if (!source.isFile) {
        throw IOException("Audio file not found: " + source.path)
    }
    // A stopped or finished player takes a new data source only after reset.
    player.reset()
    try {
        player.setDataSource(source.path)
        player.setOnCompletionListener(onCompletion)
        player.prepare()
    } finally {
        if (attachment !is FileAttachment) {
            source.delete()
        }
    }
    player.start()
}
