/*
 * Holds an assignment that is passed between Android components as a Parcelable and built from
 * JSON by a Gson deserializer, which hands any initial state to InitialAssessmentState, where it
 * may be written to disk. The per-assignment directory is derived from the context ID, and a
 * suspending extension wraps the callback-based completion-state request.
 */
package com.landeto.readerShellApp.rest.models.assignment

import android.content.Context
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.landeto.readerShellApp.application.ReaderApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import com.landeto.avalonSdk.assessmentState.CompletionState
import com.landeto.common.generalInterfaces.ResultAction
import completion.Completion
import java.io.File
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Parcelize
data class AssignmentInfo(
    val contentID: String?,
    val assessmentStateContextID: String,
    val epubPublishID: String,
    val progressSyncURL: String,
    val initialAssessmentState: InitialAssessmentState?
) : Parcelable {

    companion object {
        /**
         * The folder name is the ID's String hashCode in decimal, so it may begin with a minus
         * sign; the static form serves parsing before an instance exists.
         */
        @JvmStatic
        fun getPersistenceDirectory(context: Context, assessmentStateContextID: String): File =
            File(context.filesDir, assessmentStateContextID.hashCode().toString())
    }

    fun getPersistenceDirectory(context: Context): File = getPersistenceDirectory(context, assessmentStateContextID)

    class Deserializer(private val androidContext: Context) : JsonDeserializer<AssignmentInfo> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): AssignmentInfo = try {
            val info = json.asJsonObject
            // Only an absent key yields null here; an explicit JSON null fails, because Gson's
            // JsonNull rejects asString.
            val contentID = info["contentID"]?.asString
            // The remaining three keys are required; a missing one throws, and the catch below
            // reports it as JsonParseException.
            val assessmentStateContextID = info["assessmentStateContextID"].asString
            val epubPublishID = info["epubPublishID"].asString
            val progressSyncURL = info["progressSyncURL"].asString
            // An absent key and an explicit JSON null both give no initial state and write nothing
            // to disk.
            val initialAssessmentState = info["initialAssessmentState"]?.let { element ->
                if (element.isJsonNull) {
                    return@let null
                }
                val stateObject = info["initialAssessmentState"].asJsonObject
                // Runs only after the context ID is read, because that ID locates the directory
                // where the state file may be written.
                InitialAssessmentState.deserialize(stateObject, assessmentStateContextID, androidContext)
            }
            AssignmentInfo(
                contentID,
                assessmentStateContextID,
                epubPublishID,
                progressSyncURL,
                initialAssessmentState
            )
        } catch (e: Exception) {
            throw JsonParseException(e)
        }
    }

}

// Suspends until a non-null completion state is delivered for this assignment.
suspend fun AssignmentInfo.updateCompletionState(): CompletionState = withContext(Dispatchers.Default) {
    // Runs on the default dispatcher and resumes the coroutine from the request's callback.
    suspendCoroutine<CompletionState> { continuation ->
        Completion.requestCompletionState(
            assessmentStateContextID,
            ReaderApplication.getAppContext(),
            object : ResultAction<CompletionState> {
                override fun performAction(result: CompletionState?) {
                   result?.let { continuation.resume(it) }
                }
            })
    }
}
