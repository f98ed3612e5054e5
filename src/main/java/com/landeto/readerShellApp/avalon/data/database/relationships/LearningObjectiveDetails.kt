/*
 * Pairs a stored learning objective row with its assessment item rows and converts between that
 * pair and the SDK AvalonLearningObjective. toLearningObjective builds the SDK object from both
 * parts, and fromLearningObjective splits one back into an objective entity and item entities.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

import com.landeto.avalonSdk.models.spkgv6.AvalonLearningObjective
import com.landeto.readerShellApp.avalon.data.database.entities.AssessmentItemEntity
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentLearningObjectiveEntity

class LearningObjectiveDetails(
    val learningObjectiveEntity: AssignmentLearningObjectiveEntity,
    val assessmentItems: List<AssessmentItemEntity>
) {
    fun toLearningObjective(): AvalonLearningObjective {

        val loId = learningObjectiveEntity.learningObjectiveId
        val name = learningObjectiveEntity.name
        // A null resource list or selected-content list stays null in the result; it does not
        // become an empty array.
        val learningResourceIds = learningObjectiveEntity.learningResources?.toTypedArray()
        val selectedContent =
            learningObjectiveEntity.selectedContent?.map { it.toAvalonSelectedContent() }
                ?.toTypedArray()
        // Items that cannot be converted are skipped
        val assessmentItems = assessmentItems.mapNotNull { it.toAssessmentItem() }.toTypedArray()

        val learningObjective = AvalonLearningObjective(
            name = name,
            selectedContent = selectedContent,
            learningResources = learningResourceIds,
            id = loId,
            assessmentItems = assessmentItems,
        )
        return learningObjective
    }

    companion object {
        fun fromLearningObjective(learningObjective: AvalonLearningObjective): LearningObjectiveDetails {

            val learningObjectiveEntity =
                AssignmentLearningObjectiveEntity.fromAvalonLearningObjective(learningObjective)
            // One entity is made per assessment item here, while toLearningObjective drops items
            // that fail to convert, so a round trip can end with fewer items.
            val assessmentItemEntities =
                learningObjective.assessmentItems.map { AssessmentItemEntity.fromAssessmentItem(it) }
            return LearningObjectiveDetails(
                learningObjectiveEntity = learningObjectiveEntity,
                assessmentItems = assessmentItemEntities
            )
        }
    }
}
