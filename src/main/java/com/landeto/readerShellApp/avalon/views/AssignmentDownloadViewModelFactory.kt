package com.landeto.readerShellApp.avalon.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.data.repository.AssignmentRepository
import com.landeto.readerShellApp.avalon.data.repository.AssignmentRepositoryImpl
import session.SessionManager

/**
 * Makes the [AssignmentDownloadViewModel] of [fragment], which answers its update questions.
 * Without a [repository] it uses the signed-in user's assignments on this device, in a repository
 * of the view model's own.
 */
class AssignmentDownloadViewModelFactory(
    private val fragment: AssignmentDownloadFragment,
    private val repository: AssignmentRepository?
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        require(modelClass.isAssignableFrom(AssignmentDownloadViewModel::class.java)) {
            "Unknown view model: ${modelClass.name}"
        }
        val assignments = repository ?: AssignmentRepositoryImpl(
            ReaderApplication.getAssignmentDatabase(),
            checkNotNull(SessionManager.getInstance().user) { "No signed-in user" }.id
        )
        return AssignmentDownloadViewModel(assignments, fragment::onUpdateInterruption, ownsRepository = repository == null) as T
    }
}
