/*
 * Mirrors an asset's optional transcript text between this data class, the SDK AssetTranscript and
 * the HeraclesAssetTranscript client model, carrying only the text field.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import com.landeto.smartfactory.air.model.AssetTranscript
import io.swagger.client.model.HeraclesAssetTranscript

data class Transcript(
    val text: String?
) {

    fun toAssetTranscript() = AssetTranscript(text = text)

    companion object {
        // A null transcript still yields a Transcript, one whose text is null.
        fun fromAssetTranscript(assetTranscript: AssetTranscript?): Transcript {
            return Transcript(
                text = assetTranscript?.text
            )
        }

        fun fromHeraclesAssetTranscript(assetTranscript: HeraclesAssetTranscript): Transcript {
            return Transcript(
                text = assetTranscript.text
            )
        }
    }
}
