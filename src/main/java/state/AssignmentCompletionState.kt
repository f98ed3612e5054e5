package state

import android.content.Context
import com.landeto.readerShellApp.R

/**
 * Where a student stands with an assignment, as the assignment service reports it. The constant
 * names are the service's values and are what the database stores (the DAOs' queries compare
 * them, e.g. 'complete' and 'hidden'); UNDETERMINED means no state has been received yet.
 */
enum class AssignmentCompletionState(private val labelId: Int, private val isAlert: Boolean) {
    UNDETERMINED(R.string.assignment_state_undetermined, false),
    notStarted(R.string.assignment_state_not_started, false),
    inProgress(R.string.assignment_state_in_progress, false),
    complete(R.string.assignment_state_complete, false),
    pastDue(R.string.assignment_state_past_due, true),
    hidden(R.string.assignment_state_hidden, false);

    /** Whether the assignment list shows this state as a warning (in red). */
    fun isAlert(): Boolean = isAlert

    /** The state as the assignment list shows it. */
    fun getDisplayText(context: Context): String = context.getString(labelId)

    companion object {
        /** What the list shows while an assignment's state has not been received yet. */
        @JvmStatic
        fun undeterminedText(context: Context): String = UNDETERMINED.getDisplayText(context)
    }
}
