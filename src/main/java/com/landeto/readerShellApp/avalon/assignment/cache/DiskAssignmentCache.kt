/*
 * Stores a user's assignment collection as one JSON text file under the app's files directory.
 * saveAssignments writes the collection's own toJsonString output through TextFile.
 * retrieveAssignments reads that text back with Gson, which is set up with the model adapter
 * factory and two custom deserializers. A user who has never saved gets an empty collection.
 */
package com.landeto.readerShellApp.avalon.assignment.cache

import android.content.Context
import com.google.gson.GsonBuilder
import com.landeto.avalonSdk.models.ModelsTypeAdapterFactory
import com.landeto.readerShellApp.avalon.assignment.AssignmentData
import com.landeto.readerShellApp.avalon.assignment.AssignmentDataCollection
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import java.io.File
import constants.AvalonConstantsHolder
import common.TextFile

class DiskAssignmentCache(
    private val userId: String,
    val context: Context
) : AssignmentCache {

    private val filename = "assignments.json"

    /**
     * Builds the file name from userId, File.pathSeparator and filename, so two different user ids
     * never share a file.
     */
    private fun generateAssignmentDataCollectionFile(): File =
        File(AvalonConstantsHolder.instance().filesDir, "$userId${File.pathSeparator}$filename")

    override fun retrieveAssignments(): AssignmentDataCollection {
        val commentsFile = generateAssignmentDataCollectionFile()
        if (!commentsFile.exists()) {
            return AssignmentDataCollection(mutableListOf())
        }

        // A new Gson is built on each call. AssignmentInfo's deserializer needs context, and the
        // two registered deserializers replace reflection for those types.
        val gson = GsonBuilder()
            .registerTypeAdapterFactory(ModelsTypeAdapterFactory.create())
            .registerTypeAdapter(AssignmentInfo::class.java, AssignmentInfo.Deserializer(context))
            .registerTypeAdapter(AssignmentData::class.java, AssignmentData.Deserializer())
            .create()

        val assignmentDataCollection: AssignmentDataCollection =
            gson.fromJson(TextFile(commentsFile).read(), AssignmentDataCollection::class.java)
        return assignmentDataCollection
    }

    override fun saveAssignments(assignmentDataCollection: AssignmentDataCollection) {
        TextFile(generateAssignmentDataCollectionFile())
            .write(assignmentDataCollection.toJsonString())
    }

}
