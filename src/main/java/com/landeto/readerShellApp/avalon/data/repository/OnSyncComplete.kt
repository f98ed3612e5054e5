/*
 * Handles sync completion by updating completion states.
 */
package com.landeto.readerShellApp.avalon.data.repository

suspend fun AssignmentRepositoryImpl.onSyncComplete() {
    updateCompletionStates()
}
