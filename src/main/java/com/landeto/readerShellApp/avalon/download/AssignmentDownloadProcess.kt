/*
 * Runs an ordered list of download steps one at a time and reports their combined progress,
 * errors, interruptions and completion to a single client. create builds the step list for a
 * launch type and sizes the progress share of each weight unit. startProcess begins the first
 * step, and each step calls back into startNextStep to advance, so control passes back and forth
 * between this object and the steps. Overall progress is the summed share of completed steps plus
 * a fraction of the running one, and every client callback runs under a lock on the current
 * client.
 */
package com.landeto.readerShellApp.avalon.download

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError

class AssignmentDownloadProcess {

    /**
     * Set only by setSteps from create; the steps run in list order.
     */
    private lateinit var steps: List<AssignmentDownloadStep>

    var isCancelled: Boolean = false
        private set

    /**
     * Must be assigned before the first callback, because every callback locks on it and reading
     * an unassigned lateinit property throws.
     */
    lateinit var client: Client

    /**
     * Sum of weight times unit over the steps completed so far, kept between 0.0 and 1.0.
     */
    private var alreadyDonePercentage: Double = 0.0
    private var stepPercentage: Double = 0.0

    var isFinished: Boolean = false
        private set
    private var currentStep: AssignmentDownloadStep? = null

    private val errors = mutableSetOf<AssignmentRetrievalError>()

    private fun setSteps(assignmentSteps: List<AssignmentDownloadStep>) {

        this.steps = assignmentSteps

        var steps = 0.0

        for (step in assignmentSteps) {
            steps += step.stepWeight()
        }

        // Share of the whole taken by one weight unit: weights summing to 5 give 0.2, so a step
        // weighing 2 is worth 0.4.
        stepPercentage = 1.0 / steps
    }

    fun finish() {
        isFinished = true
        // With currentStep cleared, later onProgress calls report nothing.
        currentStep = null
        synchronized(client) {
            client.onFinished()
        }
    }

    /**
     * download should not be continued
     */
    fun onCancel() {
        isCancelled = true
        finish()
    }

    fun onError(error: AssignmentRetrievalError) {
        synchronized(client) {
            // The set stops the client from hearing an equal error twice within one process.
            if (errors.add(error)) {
                client.onError(error)
            }
        }
    }

    fun onInterruption(resumeLoading: (onlyDownload: Boolean) -> Unit) {
        synchronized(client) {
            client.onUpdateInterruption(resumeLoading)
        }
    }

    fun onProgress(stepProgress: Double) {
        synchronized(client) {
            currentStep?.let {
                // Example: 0.4 already done, weight 2, unit 0.1 and the step half done gives 0.4 +
                // 2 × 0.1 × 0.5 = 0.5.
                client.onProgress(alreadyDonePercentage + it.stepWeight() * stepPercentage * stepProgress)
            }
        }
    }

    fun onStepStart() {
        synchronized(client) {
            client.onStepStart()
        }
    }

    fun resetClient(newClient: Client) {
        // The lock is taken on the old client, and calls after the swap lock on the new one.
        synchronized(client) {
            client = newClient
        }
    }

    suspend fun startProcess() {
        startNextStep()
    }

    suspend fun startNextStep() {

        // A step that completes after cancellation lands here, so finish runs again and the client
        // gets onFinished once more.
        if (isFinished || isCancelled) {
            finish()
            return
        }

        currentStep?.let {
            // The step that just ended adds its whole share before the next one begins.
            alreadyDonePercentage += (it.stepWeight() * stepPercentage)
        }

        // With no current step, indexOf returns -1, so the first call picks index 0.
        val index = steps.indexOf(currentStep) + 1

        if (index < steps.size && !isCancelled) {
            val nextStep = steps[index]
            currentStep = nextStep

            // Steps end by calling startNextStep from their own finish, so each download awaits
            // the next step's start.
            nextStep.download()
        } else finish()
    }

    enum class Type {
        STANDARD_LAUNCH,
        BANNER_LAUNCH,
        DOWNLOAD_ONLY
    }

    interface Client {
        fun onError(error: AssignmentRetrievalError)
        fun onProgress(stepWeight: Double)
        fun onFinished()
        fun onStepStart()
        fun onUpdateInterruption(resumeLoading: (onlyDownload: Boolean) -> Unit)
    }

    companion object {

        @JvmStatic
        fun create(
            type: Type,
            stepData: AssignmentDownloadStepData
        ): AssignmentDownloadProcess {

            val process = AssignmentDownloadProcess()
            val steps = arrayListOf<AssignmentDownloadStep>()

            // DOWNLOAD_ONLY leaves out the launch, book check, completion check and start steps.
            // BANNER_LAUNCH adds an asset step and uses the banner content download.
            when (type) {
                Type.STANDARD_LAUNCH -> {
                    steps.add(AssignmentContentFolderStep(process, stepData))
                    steps.add(AssignmentLaunchStep(process, stepData))
                    steps.add(BookAddedCheckStep(process, stepData))
                    steps.add(StandardAssignmentContentDownloadStep(process, stepData))
                    steps.add(BookChunksDownloadStep(process, stepData))
                    steps.add(LearningResourceDownloadStep(process, stepData))
                    steps.add(CheckAssignmentCompletionStep(process, stepData))
                    steps.add(AssignmentStartStep(process, stepData))
                }
                Type.BANNER_LAUNCH -> {
                    steps.add(AssignmentContentFolderStep(process, stepData))
                    steps.add(AssignmentLaunchStep(process, stepData))
                    steps.add(BookAddedCheckStep(process, stepData))
                    steps.add(BannerAssignmentContentDownloadStep(process, stepData))
                    steps.add(BookChunksDownloadStep(process, stepData))
                    steps.add(AssetDownloadStep(process, stepData))
                    steps.add(LearningResourceDownloadStep(process, stepData))
                    steps.add(CheckAssignmentCompletionStep(process, stepData))
                    steps.add(AssignmentStartStep(process, stepData))
                }
                Type.DOWNLOAD_ONLY -> {
                    steps.add(AssignmentContentFolderStep(process, stepData))
                    steps.add(StandardAssignmentContentDownloadStep(process, stepData))
                    steps.add(BookChunksDownloadStep(process, stepData))
                    steps.add(AssetDownloadStep(process, stepData))
                    steps.add(LearningResourceDownloadStep(process, stepData))
                }
            }

            // Weights are summed here, so the list must be complete before this call.
            process.setSteps(steps)

            return process
        }

        /**
         * The same process, with the client that gets its callbacks set at once (a screen that
         * shows the download's progress).
         */
        @JvmStatic
        fun create(
            type: Type,
            client: Client,
            stepData: AssignmentDownloadStepData
        ): AssignmentDownloadProcess = create(type, stepData).also { it.client = client }
    }
}
