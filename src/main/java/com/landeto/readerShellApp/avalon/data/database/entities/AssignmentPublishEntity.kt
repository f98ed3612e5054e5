/*
 * Stores a Publish as a Room row keyed by publishID, and converts it back. fromAvalonPublish and
 * toAvalonPublish mirror each other field for field, with chunks mapped one by one through the
 * fromAvalonChunk and toAvalonChunk extensions, so a round trip keeps chunk order.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.landeto.avalonSdk.models.spkgv6.Publish
import com.landeto.readerShellApp.models.Chunk
import mappers.fromAvalonChunk
import mappers.toAvalonChunk

@Entity
class AssignmentPublishEntity(
    @PrimaryKey
    var publishID: String,
    var coverImageURL: String,

    @ColumnInfo(name = "publishType")
    var resourceType: String?,

    var searchMetadataURL: String,
    var chunks: List<Chunk>
) {

    fun toAvalonPublish(): Publish {
        return Publish(
            publishID = publishID,
            searchMetadataURL = searchMetadataURL,
            coverImageURL = coverImageURL,
            chunks = chunks.map {
                // map builds a new list, so the stored chunks themselves are left unchanged.
                it.toAvalonChunk()
            },
            resourceType = resourceType
        )
    }

    companion object {
        fun fromAvalonPublish(publish: Publish): AssignmentPublishEntity {
            return AssignmentPublishEntity(
                publishID = publish.publishID,
                coverImageURL = publish.coverImageURL,
                resourceType = publish.resourceType,
                searchMetadataURL = publish.searchMetadataURL,
                chunks = publish.chunks.map {
                    it.fromAvalonChunk()
                }
            )
        }
    }
}
