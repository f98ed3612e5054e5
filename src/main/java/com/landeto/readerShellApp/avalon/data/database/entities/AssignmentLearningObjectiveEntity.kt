/*
 * Stores a learning objective as a Room row keyed by its integer id, built from the Avalon SDK
 * model by fromAvalonLearningObjective.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.landeto.avalonSdk.models.spkgv6.AvalonLearningObjective

@Entity
class AssignmentLearningObjectiveEntity(
    @PrimaryKey
    val learningObjectiveId: Int = 0,
    val name: String = "",
    val selectedContent: List<SelectedContent>? = null,
    val learningResources: List<String>? = emptyList()
) {

    companion object {
        fun fromAvalonLearningObjective(learningObjective: AvalonLearningObjective) =
            AssignmentLearningObjectiveEntity(
                learningObjective.id,
                learningObjective.name,
                learningResources = learningObjective.learningResources?.toList(),
                selectedContent = learningObjective.selectedContent?.map {
                    // Each selected content item is converted in order.
                    SelectedContent.fromAvalonSelectedContent(
                        it
                    )
                }
            )
    }
}
