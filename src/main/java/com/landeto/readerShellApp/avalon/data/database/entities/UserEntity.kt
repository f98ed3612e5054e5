/*
 * Data class wrapping one user id, which stays mutable after construction.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

data class UserEntity(
    var userId: String,
)
