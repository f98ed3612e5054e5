/*
 * Stores a learning resource as a Room row keyed by its string id, keeping only the id and its
 * ResourceType, which may be null.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.landeto.avalonSdk.models.spkgv6.LearningResource
import com.landeto.avalonSdk.util.ResourceType

@Entity
class AssignmentLearningResourceEntity(
    @PrimaryKey
    val learningResourceId: String,
    val type: ResourceType? = null
) {

    companion object {
        /**
         * Other LearningResource fields are dropped.
         */
        fun fromLearningResource(learningResource: LearningResource) =
            AssignmentLearningResourceEntity(
                learningResource.id,
                learningResource.type
            )
    }
}
