/*
 * Pairs a download's ids with an integer progress and computes its state again on every read.
 */
package com.landeto.readerShellApp.avalon.download

data class DownloadItem(val assignmentId: String, val contentId: String, val progress: Int) {
    val state: State
        get() = when {
            progress >= 100 -> State.COMPLETED
            // Zero counts as downloading, and any negative progress, such as -1, falls through to
            // NOT_STARTED.
            progress >= 0 && progress < 100 -> State.DOWNLOADING
            else -> State.NOT_STARTED
        }

    enum class State {
        NOT_STARTED, DOWNLOADING, COMPLETED
    }
}
