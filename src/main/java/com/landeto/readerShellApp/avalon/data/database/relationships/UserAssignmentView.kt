/*
 * Pairs a user entity, held in userId, with one assignment's list details.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

import com.landeto.readerShellApp.avalon.data.database.entities.UserEntity

class UserAssignmentView(
    val userId: UserEntity,
    val assignment: AssignmentListItemDetails
) {
}
