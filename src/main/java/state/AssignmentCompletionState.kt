package state

/**
 * Where a student stands with an assignment, as the assignment service reports it. The constant
 * names are the service's values and are what the database stores (the DAOs' queries compare
 * them, e.g. 'complete' and 'hidden'); UNDETERMINED means no state has been received yet.
 */
enum class AssignmentCompletionState {
    UNDETERMINED,
    notStarted,
    inProgress,
    complete,
    pastDue,
    hidden
}
