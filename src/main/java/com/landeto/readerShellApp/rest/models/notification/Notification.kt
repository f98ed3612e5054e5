/*
 * An immutable pairing of a numeric id with its text content.
 */
package com.landeto.readerShellApp.rest.models.notification

data class Notification(
    val id: Long,
    val content: String
)
