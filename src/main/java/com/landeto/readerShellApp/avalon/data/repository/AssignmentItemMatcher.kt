/*
 * Matches a stored user assignment view whose info shares the given info's assessment state
 * context ID; a view without info matches only when that ID is null.
 */
package com.landeto.readerShellApp.avalon.data.repository

import com.landeto.readerShellApp.avalon.data.database.relationships.UserAssignmentView
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo

internal class AssignmentItemMatcher(private val assignmentInfo: AssignmentInfo) : Function1<UserAssignmentView, Boolean> {
    override fun invoke(it: UserAssignmentView) = it.assignment.assignmentInfo?.assessmentStateContextID == this.assignmentInfo.assessmentStateContextID
}
