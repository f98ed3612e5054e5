/*
 * Holds an asset's width, height and MIME type, and converts between two client asset-attribute
 * models.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import com.landeto.smartfactory.air.model.AssetAttributes

import io.swagger.client.model.HeraclesAssetAttributes

data class Attributes(
    val width: Double?,
    val height: Double?,
    val mime: String?
) {
    /**
     * AssetAttributes takes mime first, then width and height, which is not this class's order.
     */
    fun toAssetAttributes() = AssetAttributes(mime, width, height)

    companion object {
        fun fromAssetAttributes(assetAttributes: AssetAttributes?) =
            Attributes(
                assetAttributes?.width,
                assetAttributes?.height,
                assetAttributes?.mime
            )

        fun fromHeraclesAssetAttributes(assetAttributes: HeraclesAssetAttributes) =
            Attributes(
                assetAttributes.width.toDouble(),
                assetAttributes.height.toDouble(),
                assetAttributes.mime
            )
    }
}
