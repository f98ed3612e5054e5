package paths

import java.io.File

/**
 * Where an assignment's assessment state is kept on disk.
 */
object StatePaths {
    private const val STATE_FILE_NAME = "assessment_state.json"

    /**
     * The state file in the given persistence directory, used when the server names no path.
     */
    @JvmStatic
    fun defaultStatePath(directory: String): String = File(directory, STATE_FILE_NAME).path
}
