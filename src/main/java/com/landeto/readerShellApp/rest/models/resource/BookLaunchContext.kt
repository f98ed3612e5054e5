/*
 * Groups user, token and book ids and is Serializable, so StudyGuide can write it to a parcel.
 */
package com.landeto.readerShellApp.rest.models.resource

import java.io.Serializable

class BookLaunchContext(
        val userID: String,
        val firebaseToken: String,
        val bookID: String
) : Serializable
