/*
 * Runs an assignment download behind a progress screen. Callers build a Parameters object and call
 * its startActivity, which packs every field into Intent extras. onCreate reads them back through
 * the Intent constructor, picks a launch type and queues an AssignmentDownloadProcess inside a
 * DownloadAssignmentQueueableItem. The process reports back through the Client callbacks, and each
 * callback that touches the UI hops to the main thread; onError and onFinished release the queue
 * item before doing anything else. The activity is on the Otto bus from construction until
 * onDestroy, which is how AssignmentMissingEvent reaches it.
 */
package com.landeto.readerShellApp.avalon.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.landeto.ePubReader.android.internal.preferences.ReaderPreferencesMgr
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.readerShellApp.R
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.assignment.AssignmentData
import com.landeto.readerShellApp.avalon.assignment.AssignmentQueue
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadProcess
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadStepData
import com.landeto.readerShellApp.avalon.download.DownloadAssignmentQueueableItem
import com.landeto.readerShellApp.avalon.events.AssignmentDownloadProgressEvent
import com.landeto.readerShellApp.avalon.events.AssignmentMissingEvent
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity
import assignmentlist.AssignmentEntryListItem
import com.landeto.readerShellApp.base.BaseActivity
import com.landeto.readerShellApp.customViews.ConfirmDialog
import com.landeto.readerShellApp.customViews.ErrorDialog
import session.SessionManager
import storage.StorageManager
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import com.squareup.otto.Subscribe
import java.util.ArrayList
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class AssignmentDownloadActivity : BaseActivity(), AssignmentDownloadProcess.Client {
    init {
        // Registering in the initializer means bus events can arrive even before onCreate; the
        // matching unregister is in onDestroy.
        BusProvider.register(this)
    }

    /**
     * Launch arguments for the screen. Each constructor fills one group of fields and leaves the
     * rest null or false. newDownload checks the session id first, then assignmentData, then falls
     * back to assignmentEntry, so a Parameters with a non-empty session id always takes the banner
     * path.
     */
    class Parameters {
        val assignmentEntry: AssignmentEntry?
        val avalonSessionId: String?
        val assignmentData: AssignmentData?
        val isDownloadOnly: Boolean
        val assignmentInfo: AssignmentInfo?
        var avalonAssignmentEntryList: ArrayList<AssignmentEntryListItem>? = null

        companion object {
            /**
             * These keys are shared by startActivity and the Intent constructor, so renaming one
             * on only one side would silently read back null or false.
             */
            private const val assignmentEntryTag = "assignmentEntry"
            private const val avalonSessionIdTag = "avalonSessionId"
            private const val assignmentDataTag = "assignmentData"
            private const val isDownloadOnlyTag = "isDownloadOnly"
            private const val assignmentInfoTag = "assignmentInfo"
            private const val assignmentEntryListTag = "assignmentEntryList"
        }

        constructor(entry: AssignmentEntry?) {
            assignmentEntry = entry
            avalonSessionId = null
            assignmentData = null
            isDownloadOnly = false
            assignmentInfo = null
        }

        constructor(entry: AssignmentEntry?, downloadOnly: Boolean) {
            assignmentEntry = entry
            avalonSessionId = null
            assignmentData = null
            isDownloadOnly = downloadOnly
            assignmentInfo = null
        }

        constructor(entry: AssignmentEntry?, info: AssignmentInfo?, downloadOnly: Boolean) {
            assignmentEntry = entry
            avalonSessionId = null
            assignmentData = null
            isDownloadOnly = downloadOnly
            assignmentInfo = info
        }

        constructor(sessionId: String?) {
            avalonSessionId = sessionId
            assignmentEntry = null
            assignmentData = null
            isDownloadOnly = false
            assignmentInfo = null
        }

        /**
         * Only this constructor and the Intent one set the entry list, and only the session-id
         * branch of newDownload passes it to the process.
         */
        constructor(sessionId: String?, assignmentEntryList: ArrayList<AssignmentEntryListItem>?) {
            avalonSessionId = sessionId
            avalonAssignmentEntryList = assignmentEntryList
            assignmentEntry = null
            assignmentData = null
            isDownloadOnly = false
            assignmentInfo = null
        }

        constructor(data: AssignmentData?) {
            assignmentData = data
            assignmentEntry = null
            avalonSessionId = null
            isDownloadOnly = false
            assignmentInfo = null
        }


        /**
         * An extra that is absent comes back as null, or as false for isDownloadOnly, so a round
         * trip through startActivity restores exactly what was set.
         */
        constructor(intent: Intent) {
            assignmentEntry = intent.getParcelableExtra(assignmentEntryTag)
            avalonSessionId = intent.getStringExtra(avalonSessionIdTag)
            assignmentData = intent.getParcelableExtra(assignmentDataTag)
            isDownloadOnly = intent.getBooleanExtra(isDownloadOnlyTag, false)
            assignmentInfo = intent.getParcelableExtra(assignmentInfoTag)
            avalonAssignmentEntryList =
                intent.getParcelableArrayListExtra(assignmentEntryListTag)

        }

        /**
         * Every field is written, including nulls, so the receiving side sees the same combination
         * the caller built.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, AssignmentDownloadActivity::class.java).apply {
                putExtra(assignmentEntryTag, assignmentEntry)
                putExtra(avalonSessionIdTag, avalonSessionId)
                putExtra(assignmentDataTag, assignmentData)
                putExtra(isDownloadOnlyTag, isDownloadOnly)
                putExtra(assignmentInfoTag, assignmentInfo)
                putParcelableArrayListExtra(assignmentEntryListTag, avalonAssignmentEntryList)
            }
            context.startActivity(intent)
        }
    }

    /**
     * True from onCreate until the one retry runs; it gates both tryToReDownload and the retry
     * branch in onError.
     */
    private var firstAttempt: Boolean = false
    private var downloadProcess: AssignmentDownloadProcess? = null
    /**
     * Holds the queue slot while the process runs; it is set to null right after onFinished is
     * called on it, so the slot is released only once.
     */
    private var downloadAssignmentQueueableItem: DownloadAssignmentQueueableItem? = null

    private lateinit var progressBar: ProgressBar
    private lateinit var cancelButton: Button

    /**
     * Parameters are rebuilt from the launching intent on every call, so a retry runs with the
     * same inputs as the first attempt.
     */
    private fun newDownload() {
        val intent: Intent = intent
        val parameters = Parameters(intent)
        // The stored Avalon token is cleared before every attempt, including the retry.
        ReaderPreferencesMgr.getAvalonToken(this).clear()
        val process = when {
            // TextUtils.isEmpty treats null and "" alike, so both fall through to the
            // assignmentData check.
            !TextUtils.isEmpty(parameters.avalonSessionId) -> {
                // user!! throws a NullPointerException if no user is signed in, before any process
                // is created.
                val data = AssignmentDownloadStepData()
                    .setSessionId(parameters.avalonSessionId)
                    .setIsDownloadOnly(parameters.isDownloadOnly)
                    .setAssignmentInfo(parameters.assignmentInfo)
                    .setAssignmentEntryList(parameters.avalonAssignmentEntryList)
                    .setChunkFilePath(StorageManager.getChunksCacheDir().absolutePath)
                    .setContext(this)
                    .setUserId(SessionManager.getInstance().user!!.id)


                AssignmentDownloadProcess.create(
                    AssignmentDownloadProcess.Type.BANNER_LAUNCH,
                    this,
                    data
                )
            }
            // The offline path: entry and info come from assignmentData rather than the separate
            // fields, and the step data is marked not online.
            parameters.assignmentData != null -> {
                val data = AssignmentDownloadStepData()
                    .setAssignmentEntry(parameters.assignmentData.entry)
                    .setAssignmentInfo(parameters.assignmentData.info)
                    .setIsOnline(false)
                    .setIsDownloadOnly(parameters.isDownloadOnly)
                    .setChunkFilePath(StorageManager.getChunksCacheDir().absolutePath)
                    .setContext(this)
                    .setUserId(SessionManager.getInstance().user!!.id)

                AssignmentDownloadProcess.create(
                    AssignmentDownloadProcess.Type.STANDARD_LAUNCH,
                    this,
                    data
                )
            }
            else -> {
                // Fallback path; assignmentEntry may still be null here if the Parameters carried
                // none of the three inputs.
                val data = AssignmentDownloadStepData()
                    .setAssignmentEntry(parameters.assignmentEntry)
                    .setIsDownloadOnly(parameters.isDownloadOnly)
                    .setAssignmentInfo(parameters.assignmentInfo)
                    .setChunkFilePath(StorageManager.getChunksCacheDir().absolutePath)
                    .setContext(this)
                    .setUserId(SessionManager.getInstance().user!!.id)

                AssignmentDownloadProcess.create(
                    AssignmentDownloadProcess.Type.STANDARD_LAUNCH,
                    this,
                    data
                )
            }
        }
        this.downloadProcess = process

        // The process runs through the shared assignment queue; the item is kept so onError and
        // onFinished can release it.
        this.downloadAssignmentQueueableItem =
            DownloadAssignmentQueueableItem(process, AssignmentQueue.queue()).apply {
                enqueue()
            }
    }

    // Retries the download once; later attempts are ignored.
    private fun tryToReDownload() {
        if (this.firstAttempt) {
            this.firstAttempt = false
            newDownload()
        }
    }

    /**
     * Otto delivers this because the activity registered itself in its initializer.
     */
    @Subscribe
    fun onAssignmentMissingEvent(event: AssignmentMissingEvent?) {
        // Either button ends by posting a progress event of 1.0 with true; only the action button
        // also logs the user out first.
        val alertModel = ConfirmDialog.ConfirmDialogConfig(
            this,
            getString(R.string.alert_logout_current_user_title),
            getString(R.string.alert_logout_current_user_message),
            getString(R.string.alert_ok),
            getString(R.string.alert_cancel)
        )
        ConfirmDialog(alertModel).setListener(object : ConfirmDialog.ConfirmDialogListener {
            override fun onActionPressed() {
                SessionManager.getInstance().logout()
                BusProvider.post(AssignmentDownloadProgressEvent(1.0, true))
            }
            override fun onCancelPressed() {

                BusProvider.post(AssignmentDownloadProgressEvent(1.0, true))
            }
        })
    }

    /**
     * downloadProcess is null only if newDownload never assigned it. The cancel button also routes
     * here, so both paths cancel the process, close this screen and open the library.
     */
    override fun onBackPressed() {
        val process = downloadProcess
        process?.onCancel()

        finish()

        startActivity(Intent(ReaderApplication.getAppContext(), LibraryActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignment_download)
        // Views are bound before newDownload because onProgress writes to progressBar as soon as
        // the process reports.
        progressBar = findViewById(R.id.download_progressbar)
        cancelButton = findViewById(R.id.download_cancel)
        cancelButton.setOnClickListener {
            onBackPressed()
        }

        // Arms the single retry before the first attempt starts.
        firstAttempt = true
        newDownload()
    }

    override fun onDestroy() {
        // Unregistering here pairs with the registration in the initializer; after it no bus
        // events reach this instance.
        BusProvider.unregister(this)
        super.onDestroy()
    }

    override fun onError(error: AssignmentRetrievalError) {
        runOnUiThread {
            // The slot is released before any retry, because newDownload enqueues a fresh item
            // rather than reusing this one.
            if (downloadAssignmentQueueableItem != null) {
                downloadAssignmentQueueableItem?.onFinished()
                downloadAssignmentQueueableItem = null
            }
            // Example: a first failure of this type with firstAttempt true triggers one retry and
            // clears the flag; a second failure of the same type then falls to the error dialog,
            // as does any other error type.
            if (firstAttempt && error.errorType == AssignmentRetrievalError.ErrorType.FAILED_ASSESSMENTSTATE_DESERIALIZATION_ONLINE) {
                tryToReDownload()
            } else {
                ErrorDialog(this, error.errorDialogTitle, error.errorDialogMessage).show()
            }
        }
    }

    override fun onFinished() {
        runOnUiThread {
            // The queue slot is released before the screen closes.
            if (downloadAssignmentQueueableItem != null) {
                downloadAssignmentQueueableItem?.onFinished()
                downloadAssignmentQueueableItem = null
            }
            finish()
        }
    }

    override fun onStepStart() {
    }

    override fun onProgress(progress: Double) {
        runOnUiThread {
            progressBar.apply {
                // The process reports a fraction, scaled here to a percentage: 0.456 becomes 45.6
                // and rounds to 46. roundToInt throws IllegalArgumentException on NaN.
                setProgress((progress * 100).roundToInt())
            }
        }
    }

    override fun onUpdateInterruption(resumeLoading: (Boolean) -> Unit) {
        // lifecycleScope ties this coroutine to the activity's lifecycle, and Dispatchers.Main
        // keeps the dialog work on the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {
            val alertModel = ConfirmDialog.ConfirmDialogConfig(
                this@AssignmentDownloadActivity,
                getString(R.string.alert_new_content_available_title),
                getString(R.string.alert_new_content_available_message),
                getString(R.string.alert_ok),
                getString(R.string.alert_cancel),
                false
            )
            val dialog = ConfirmDialog(alertModel)
            dialog.setListener(object : ConfirmDialog.ConfirmDialogListener {
                // OK tells the process not to resume loading by passing false, then runs this
                // activity's onFinished, which releases the queue slot and closes the screen.
                override fun onActionPressed() {
                    dialog.dismiss()
                    resumeLoading.invoke(false)
                    this@AssignmentDownloadActivity.onFinished()
                }
                // Cancel passes true so the process resumes loading, and the screen stays open.
                override fun onCancelPressed() {
                    dialog.dismiss()
                    resumeLoading.invoke(true)
                }
            })
        }
    }
}
