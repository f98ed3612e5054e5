/*
 * Creates the per-content folder under the app's files directory as one download step, then stores
 * its absolute path on the step data, or null when the assignment has no content ID. The companion
 * lets other code create that folder, or locate the .spkg package inside it, without running the
 * step.
 */
package com.landeto.readerShellApp.avalon.download

import com.landeto.readerShellApp.application.ReaderApplication
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AssignmentContentFolderStep(
    process: AssignmentDownloadProcess,
    stepData: AssignmentDownloadStepData
) : AssignmentDownloadStep(process, stepData) {

    override suspend fun download() = withContext(Dispatchers.IO) {
        onStart()
        val contentFile = createContentFile()
        stepData.setContentFilePath(contentFile?.absolutePath)
        finish()
    }

    private fun createContentFile(): File? {
        val contentId = stepData.assignmentInfo().contentID ?: return null
        return createContentFile(contentId)
    }

    companion object {
        fun createContentFile(contentId: String): File {
            val applicationContext =  ReaderApplication.getAppContext()
            return File(applicationContext.filesDir, contentId).apply {
                if (exists().not()) mkdir()
            }
        }

        @JvmStatic
        fun getContentPath(contentId: String) : File? {
            val applicationContext =  ReaderApplication.getAppContext()
            val folderPath =  File(applicationContext.filesDir, contentId)
            // Returns null only when the folder is missing; it does not check that the .spkg file
            // itself exists.
            return if (folderPath.exists()) File(folderPath, "$contentId.spkg") else null
        }
    }
}
