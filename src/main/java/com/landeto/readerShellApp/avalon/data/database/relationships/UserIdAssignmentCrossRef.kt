/*
 * Data class linking a user id to an assignment id, compared by value.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

data class UserIdAssignmentCrossRef(
    var userId: String,
    var assignmentId: String
)
