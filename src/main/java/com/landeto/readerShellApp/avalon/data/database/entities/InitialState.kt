/*
 * Embeddable copy of an InitialAssessmentState for Room rows, mapping syncId to and from
 * synchronizationId.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import com.landeto.readerShellApp.rest.models.assignment.InitialAssessmentState

data class InitialState(
    val syncId: String,
    val statePath: String?
) {
    fun toInitialAssessmentState() = InitialAssessmentState(
        synchronizationId = syncId,
        statePath = statePath
    )

    companion object {
        fun fromInitialAssessmentState(initialAssessmentState: InitialAssessmentState?) =
            initialAssessmentState?.let {
                InitialState(
                    syncId = it.synchronizationId,
                    statePath = it.statePath
                )
            }
    }

}
