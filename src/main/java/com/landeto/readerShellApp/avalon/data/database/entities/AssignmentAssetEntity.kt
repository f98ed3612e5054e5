/*
 * Converts assets between the model Asset and rows of assignment_assets. The transcript,
 * attributes and metadata objects are embedded, so their fields are stored as columns of the same
 * row. Each direction converts these nested parts through their own converters. Attributes are
 * required, while transcript and metadata may be absent.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.landeto.smartfactory.air.model.Asset

@Entity(tableName = "assignment_assets")
class AssignmentAssetEntity constructor(
    @PrimaryKey open var assetId: String,
    open var path: String,
    open var type: String,
    open var title: String? = null,
    open var altText: String? = null,
    open var fileName: String = "",
    open var longText: String? = null,
    open var extension: String? = null,
    open var downloadURL: String? = null,
    @Embedded open var transcript: Transcript? = null,
    @Embedded open var attributes: Attributes,
    @Embedded open var metadataDb: MetadataDb?
) {

    /**
     * downloadURL is not passed to Asset, so the stored download URL is lost when a row becomes a
     * model object.
     */
    fun toAsset(): Asset {
        val transcript = transcript?.toAssetTranscript()
        val attributes = attributes.toAssetAttributes()
        val metadata = metadataDb?.toAssetMetadata()
        return Asset(
            id = assetId,
            path = path,
            type = type,
            title = title,
            altText = altText,
            fileName = fileName,
            longText = longText,
            `extension` = extension,
            attributes = attributes,
            metadata = metadata,
            transcript = transcript
        )
    }

    companion object {

        /**
         * The new row's downloadURL is always null. Any download URL has to be set on the entity
         * after this conversion.
         */
        fun fromAsset(asset: Asset): AssignmentAssetEntity {

            return AssignmentAssetEntity(
                assetId = asset.id,
                path = asset.path,
                type = asset.type,
                title = asset.title,
                altText = asset.altText,
                fileName = asset.fileName,
                longText = asset.longText,
                extension = asset.extension,
                transcript = Transcript.fromAssetTranscript(asset.transcript),
                attributes = Attributes.fromAssetAttributes(asset.attributes),
                metadataDb = MetadataDb.fromAssetMetadata(asset.metadata),
                downloadURL = null
            )
        }
    }
}
