package serialization

import com.landeto.avalonSdk.calculon.CalculonEngine
import com.landeto.avalonSdk.calculon.CalculonExecutorProvider
import com.landeto.avalonSdk.internal.AvalonCore
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import paths.StatePaths
import java.io.File
import java.io.IOException

/**
 * Reads the assessment state kept in an assignment's persistence directory ([persistenceDirectory],
 * the state file at its default path there).
 */
class FileAssessmentStateSerializer(private val persistenceDirectory: String) {

    /**
     * The events recorded in the stored state that have not been sent to the sync server yet; empty
     * when no state is stored.
     * @throws IOException when the stored state cannot be read.
     */
    @Throws(IOException::class)
    fun deserializeEvents(): Array<JSONObject> {
        val stateFile = File(StatePaths.defaultStatePath(persistenceDirectory))
        if (!stateFile.isFile) return emptyArray()
        val stateText = stateFile.readText()
        if (stateText.isBlank()) return emptyArray()
        val state = engine().createAssessmentState(stateText)
            ?: throw IOException("The stored assessment state could not be read: ${stateFile.path}")
        return try {
            val events = JSONArray(state.eventsJSON)
            Array(events.length()) { events.getJSONObject(it) }
        } catch (e: JSONException) {
            throw IOException("The events of ${stateFile.path} could not be read", e)
        }
    }

    private fun engine(): CalculonEngine = synchronized(CalculonEngine::class.java) {
        CalculonEngine.sharedInstance ?: CalculonEngine(
            CalculonExecutorProvider(AvalonCore.getApplicationContext())
        ).also { CalculonEngine.sharedInstance = it }
    }
}
