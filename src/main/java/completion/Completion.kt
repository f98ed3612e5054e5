package completion

import android.content.Context
import android.util.Log
import com.landeto.avalonSdk.assessmentState.CompletionState
import com.landeto.avalonSdk.calculon.CalculonEngine
import com.landeto.avalonSdk.calculon.CalculonExecutorProvider
import com.landeto.common.generalInterfaces.ResultAction
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import java.io.File
import java.util.concurrent.Executors
import paths.StatePaths

/**
 * Works out how far the student is with an assignment from the assessment state kept on this
 * device, in the assignment's persistence directory.
 */
object Completion {
    private const val TAG = "Completion"
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Reads the stored state of [assessmentStateContextID] off the caller's thread and hands its
     * completion state to [callback]. An assignment without a stored state has not been started.
     * A state that cannot be read gives null.
     */
    @JvmStatic
    fun requestCompletionState(
        assessmentStateContextID: String,
        context: Context,
        callback: ResultAction<CompletionState>
    ) {
        val directory = AssignmentInfo.getPersistenceDirectory(context, assessmentStateContextID)
        val stateFile = File(StatePaths.defaultStatePath(directory.absolutePath))
        executor.execute {
            val result: CompletionState? = try {
                val stateData = if (stateFile.exists()) stateFile.readText() else ""
                if (stateData.isBlank()) {
                    CompletionState(CompletionState.NOT_STARTED, 0.0)
                } else {
                    engine(context).createAssessmentState(stateData).completionState
                }
            } catch (e: Exception) {
                Log.e(TAG, "completion state of $assessmentStateContextID not read", e)
                null
            }
            callback.performAction(result)
        }
    }

    private fun engine(context: Context): CalculonEngine {
        synchronized(this) {
            if (CalculonEngine.sharedInstance == null) {
                CalculonEngine.sharedInstance =
                    CalculonEngine(CalculonExecutorProvider(context.applicationContext))
            }
            return CalculonEngine.getSharedInstance()
        }
    }
}
