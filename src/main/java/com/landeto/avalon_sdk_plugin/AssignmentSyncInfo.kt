/*
 * Immutable record of the values needed to sync assignment progress; only publishId may be null.
 */
package com.landeto.avalon_sdk_plugin

data class AssignmentSyncInfo (

    val progressSyncURL: String,
    val assignmentToken: String,
    val userId: String,
    val dueDate: String,
    val statePath: String,
    val publishId: String?
)
