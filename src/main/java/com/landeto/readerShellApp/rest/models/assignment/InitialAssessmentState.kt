/*
 * Parses initial assessment state from JSON, fixing a state file path inside the assignment's
 * persistence directory and writing any embedded state there before returning the synchronization
 * ID and that path.
 */
package com.landeto.readerShellApp.rest.models.assignment

import android.content.Context
import android.os.Parcelable
import com.google.gson.JsonObject
import kotlinx.parcelize.Parcelize
import java.io.File
import paths.StatePaths
import com.landeto.avalonSdk.util.TextFileWriter

@Parcelize
class InitialAssessmentState(
    val synchronizationId: String,
    val statePath: String?
) : Parcelable{
    companion object {
        private const val SYNCHRONIZATION_ID_KEY = "synchronizationId"
        private const val STATE_PATH_KEY = "statePath"
        private const val STATE_KEY = "state"

        fun deserialize(jsonObject: JsonObject, assessmentStateContextID: String,context: Context): InitialAssessmentState {
            val syncId = jsonObject[SYNCHRONIZATION_ID_KEY].asString

            val dir = AssignmentInfo.getPersistenceDirectory(context,assessmentStateContextID).absolutePath
            // A given path must pass the containment check below; if the key is absent, the
            // default path from StatePaths is used.
            val statePath = jsonObject[STATE_PATH_KEY]?.asString?.let { requireWithinDirectory(dir, it) }
                ?: StatePaths.defaultStatePath(dir)

            if (jsonObject.has(STATE_KEY)) {
                // toString serializes the element as JSON text, so an object or array is stored as
                // written.
                val resolvedState = jsonObject[STATE_KEY].toString()

                val file = File(statePath)
                TextFileWriter(file).writeText(resolvedState)
            }
            return InitialAssessmentState(syncId, statePath)
        }

        private fun requireWithinDirectory(dir: String, path: String): String {
            val base = File(dir).canonicalFile.toPath()
            val target = File(path).canonicalFile.toPath()
            // Canonical paths resolve .. and symlinks, and Path.startsWith compares whole
            // components, so /files/12 does not contain /files/123/x.
            require(target.startsWith(base)) { "State path is outside the persistence directory" }
            return path
        }
    }
}
