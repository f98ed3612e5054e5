/*
 * Mirrors an asset's optional credit text between this data class, the SDK AssetMetadata and the
 * HeraclesAssetMetadata client model, converting only that single field.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import com.landeto.smartfactory.air.model.AssetMetadata
import io.swagger.client.model.HeraclesAssetMetadata

data class MetadataDb(
    val credit: String?
) {

    fun toAssetMetadata() = AssetMetadata(credit = credit)

    companion object {
        // A null input still yields a MetadataDb, one whose credit is null.
        fun fromAssetMetadata(assetMetadata: AssetMetadata?): MetadataDb {
            return MetadataDb(
                credit = assetMetadata?.credit,
            )
        }

        fun fromHeraclesAssetMetadata(assetMetadata: HeraclesAssetMetadata): MetadataDb {
            return MetadataDb(
                credit = assetMetadata.credit,
            )
        }
    }
}
