/*
 * Joins a learning resource row with the publish row for its epub and converts between that pair
 * and the SDK LearningResource. fromLearningResource builds both entities from one SDK object, and
 * toLearningResource rebuilds the object from them.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

import com.landeto.avalonSdk.models.spkgv6.LearningResource
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentLearningResourceEntity
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentPublishEntity
import com.landeto.avalonSdk.util.ResourceType

class LearningResourceDetails(
    val learningResourceEntity: AssignmentLearningResourceEntity,
    val publishDetails: AssignmentPublishEntity
) {
    fun toLearningResource(
    ): LearningResource {
        return LearningResource(
            id = learningResourceEntity.learningResourceId,
            type = learningResourceEntity.type ?: ResourceType.RESOURCE,
            epub = publishDetails.toAvalonPublish()
        )
    }

    companion object {
        fun fromLearningResource(learningResource: LearningResource): LearningResourceDetails {
            val learningResourceEntity =
                AssignmentLearningResourceEntity.fromLearningResource(learningResource)
            val publishDetailsEntity =
                AssignmentPublishEntity.fromAvalonPublish(learningResource.epub)
            return LearningResourceDetails(learningResourceEntity, publishDetailsEntity)
        }
    }
}
