/*
 * Shows a welcome screen before an assignment and lets the user start either the questions or the
 * reading. A caller builds the launch Intent with Parameters.createIntent, which writes each
 * assignment field as an extra. onCreate reads those extras back with Parameters.createFromIntent
 * and hands them to WelcomeScreenFiller to fill in the views. If the process-death view model
 * reports a restart, onCreate sends the user to the exit activity before any view is inflated.
 * Both start buttons set EnabledMode as the operation mode and ask AvalonCore to launch, passing
 * finish as the callback.
 */
package com.landeto.avalonSdk.views.welcome

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import com.landeto.avalonSdk.analytics.ScreenViews
import com.landeto.avalonSdk.databinding.WelcomeActivityBinding
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.launcher.LaunchMode
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode
import com.landeto.avalonSdk.probeRendererOperationModes.EnabledMode
import com.landeto.avalonSdk.probeRendererOperationModes.OperationMode
import com.landeto.avalonSdk.views.AvalonBaseActivity
import com.landeto.avalonSdk.views.AvalonProcessDeathViewModel
import com.landeto.common.exceptions.ViewBindingException
import com.landeto.ePubReader.android.internal.AppData
import com.landeto.ePubReader.android.viewRenderer.utils.edgeToEdgeSystemBars
import java.util.Date

class WelcomeToAssignmentActivity : AvalonBaseActivity() {
    private var _binding: WelcomeActivityBinding? = null
    /**
     * Throws if read before onCreate inflates the layout, or after the process-death branch
     * returns early without inflating it.
     */
    private val binding get() = _binding ?: throw ViewBindingException("Error binding WelcomeToAssignmentActivity")
    private val avalonProcessDeathViewModel: AvalonProcessDeathViewModel by viewModels()

    override fun getTrackingName(): String = ScreenViews.ANALYTICS_SCREEN_SMARTBOOK_WELCOME

    class Parameters(
        private val assignmentModeString: String,
        val assignmentTitle: String?,
        val dueDate: Date?,
        val assignmentType: String?,
        val numberOfLearningObjectives: Int,
        val isBookless: Boolean
    ) {
        /**
         * Holds the parsed mode after the first read. A null result from parse is not remembered,
         * so each later read parses the string again.
         */
        private var cachedAssignmentMode: AvalonAssignmentMode? = null
        val assignmentMode: AvalonAssignmentMode?
            get() {
                if (this.cachedAssignmentMode == null) {
                    this.cachedAssignmentMode =
                        AvalonAssignmentMode.parse(assignmentMode())
                }
                return this.cachedAssignmentMode
            }

        fun assignmentMode(): String {
            return assignmentModeString
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
         * start this screen.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, WelcomeToAssignmentActivity::class.java).apply {
                putExtra(ASSIGNMENT_MODE_KEY, assignmentModeString)
                putExtra(ASSIGNMENT_TITLE_KEY, assignmentTitle)
                // Date is Serializable, so it is stored as a serializable extra and must be read
                // back with getSerializableExtra.
                putExtra(DUE_DATE_KEY, dueDate)
                putExtra(ASSIGNMENT_TYPE_KEY, assignmentType)
                putExtra(NUMBER_OF_LOS_KEY, numberOfLearningObjectives)
                putExtra(ASSIGNMENT_IS_BOOKLESS, isBookless)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        /**
         * createIntent and createFromIntent must share these keys; renaming one side leaves the
         * other reading defaults or nulls.
         */
        companion object {
            private const val ASSIGNMENT_MODE_KEY = "assignment_mode"
            private const val ASSIGNMENT_TITLE_KEY = "assignment_title"
            private const val DUE_DATE_KEY = "due_date"
            private const val ASSIGNMENT_TYPE_KEY = "assignment_type"
            private const val NUMBER_OF_LOS_KEY = "number_of_los"
            private const val ASSIGNMENT_IS_BOOKLESS = "assignemnt_bookless"

            fun createFromIntent(intent: Intent): Parameters {
                // The mode is the only required extra, and a missing value throws
                // NullPointerException here. Every other field falls back to null, 0 or false.
                val assignmentModeString = intent.getStringExtra(ASSIGNMENT_MODE_KEY)!!
                val assignmentTitle = intent.getStringExtra(ASSIGNMENT_TITLE_KEY)
                var dueDate: Date? = null
                // API 33 and later use the typed overload. Older versions use the deprecated
                // untyped call and keep the value only when it is actually a Date.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    dueDate = intent.getSerializableExtra(
                        DUE_DATE_KEY,
                        Date::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    val date = intent.getSerializableExtra(DUE_DATE_KEY)
                    if (date is Date) {
                        dueDate = date
                    }
                }
                val assignmentType = intent.getStringExtra(ASSIGNMENT_TYPE_KEY)
                val numberOfLearningObjectives = intent.getIntExtra(NUMBER_OF_LOS_KEY, 0)
                val isBookless = intent.getBooleanExtra(ASSIGNMENT_IS_BOOKLESS, false)

                return Parameters(
                    assignmentModeString,
                    assignmentTitle,
                    dueDate,
                    assignmentType,
                    numberOfLearningObjectives,
                    isBookless
                )
            }
        }
    }

    private fun startAssignment(mode: LaunchMode) {
        // The operation mode is set globally before launch, so whatever AvalonCore starts sees
        // EnabledMode.
        OperationMode.instance = EnabledMode()
        AvalonCore.instance().launch(mode, { finish() }, this)
    }

    private fun startQuestions() {
        this.startAssignment(LaunchMode.PROBE)
    }

    private fun startReading() {
        this.startAssignment(LaunchMode.READER)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before inflation, so a process recreated after being killed never rebuilds this
        // screen from stale state.
        if (avalonProcessDeathViewModel.hasProcessDeathOccurred(savedInstanceState)) {
            val intent = Intent(this, AppData.instance().exitActivity)
            // CLEAR_TASK needs NEW_TASK to take effect; together they drop the existing task so
            // Back cannot return to screens from the dead process.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
            return
        }
        _binding = WelcomeActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)
        edgeToEdgeSystemBars(this, binding.root)

        binding.exitButton.setOnClickListener {
            finish()
        }

        binding.btnStartQuestions.setOnClickListener {
            startQuestions()
        }

        binding.btnStartReading.setOnClickListener {
            startReading()
        }
        val intent = this.intent
        val params = Parameters.createFromIntent(intent)
        WelcomeScreenFiller.create(binding, params, this).fillScreen()

        // Called last, so the view model is marked initialized only after the screen has been
        // filled.
        avalonProcessDeathViewModel.setInitialized()
    }


}
