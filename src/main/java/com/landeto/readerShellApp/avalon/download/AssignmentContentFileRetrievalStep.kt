/*
 * Finds where an assignment's content package lives on disk and records that path in the step
 * data. When the file already exists, it reads the file as JSON to copy its bookless flag into the
 * step data. The step is bracketed by onStart and finish, and finish is reached on both the
 * missing-file and existing-file paths.
 */
package com.landeto.readerShellApp.avalon.download

import android.content.Context

import common.TextFile
import com.landeto.readerShellApp.application.ReaderApplication

import com.google.gson.Gson

import java.io.File

class AssignmentContentFileRetrievalStep(process: AssignmentDownloadProcess, stepData: AssignmentDownloadStepData) : AssignmentDownloadStep(process, stepData) {

    private val tag = AssignmentContentFileRetrievalStep::class.java.simpleName

    override suspend fun download() {
        onStart()
        val contentFile = createContentFile()
        // The path is stored before the existence check, so later steps get it even when the file
        // is absent.
        stepData.setContentFilePath(contentFile.absolutePath)

        // If the file exists, parse it for the "bookless" flag
        if (!contentFile.exists()) {
            finish()
            return
        } else {
            // Content file exists, let's check for bookless book type
            val jsonString = TextFile(contentFile).read()
            // Only the bookless field is read from the package JSON; a null result leaves the step
            // data's bookless flag untouched.
            val contentIsBookless = Gson().fromJson(jsonString, AssignmentContentDownloadStep.ContentIsBookless::class.java)
            if (contentIsBookless != null) {
                stepData.setIsBookless(contentIsBookless.isBookless)
            }
        }

        finish()
    }

    private fun createContentFile(): File {
        return createContentFile(stepData.assignmentInfo().contentID.orEmpty())
    }

    companion object {

        // Content lives in <filesDir>/<contentId>/<contentId>.spkg; the directory is created if missing
        fun createContentFile(contentId : String): File {
            val context: Context = ReaderApplication.getAppContext()
            val filesDir = context.filesDir
            val contentDirectory = File(filesDir, contentId)
            if (!contentDirectory.exists()) {
                contentDirectory.mkdir()
            }
            val zipFileName = contentId + ".spkg"
            return File(contentDirectory, zipFileName)
        }
    }
}
