/*
 * Shows download progress for an assignment identified by a token passed in the fragment
 * arguments. When the view is created it reads the token, hands its update-question callback to
 * the activity-scoped view model, and observes the view model's download item to drive the
 * progress bar. A launch event starts the download, and the launched flag limits that to once per
 * fragment instance. A collected event stream turns failures into error dialogs and a missing
 * assignment into a logout prompt. Every exit goes through onBackPressed, which cancels the view
 * model first.
 */
package com.landeto.readerShellApp.avalon.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.landeto.readerShellApp.R
import com.landeto.readerShellApp.avalon.download.DownloadItem
import com.landeto.readerShellApp.base.BaseFragment
import com.landeto.readerShellApp.customViews.ConfirmDialog
import com.landeto.readerShellApp.customViews.ConfirmDialog.ConfirmDialogConfig
import com.landeto.readerShellApp.customViews.ConfirmDialog.ConfirmDialogListener
import com.landeto.readerShellApp.customViews.ErrorDialog
import com.landeto.readerShellApp.databinding.AssignmentDownloadBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import com.landeto.common.exceptions.ViewBindingException
import session.SessionManager

class AssignmentDownloadFragment() : BaseFragment() {

    /**
     * Scoped to the activity, so the same view model instance outlives this fragment's view being
     * recreated.
     */
    private val viewModel: AssignmentDownloadViewModel by activityViewModels { AssignmentDownloadViewModelFactory(this, null) }

    private var _binding: AssignmentDownloadBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * ViewBindingException.
     */
    private val binding: AssignmentDownloadBinding
        get() = _binding ?: throw ViewBindingException("Error binding AssignmentLauncherFragment")

    /**
     * Empty until onViewCreated reads the arguments; a blank value makes the screen close itself
     * before any observer is registered.
     */
    private var avalonToken: String = ""
    private var downloadItem: DownloadItem? = null

    /**
     * Guards viewModel.start, because LiveData delivers its latest value again to each new
     * observer, for example after the view is recreated.
     */
    private var launched = false

    companion object {
        private const val ARG_AVALON_TOKEN = "com.landeto.readershellapp.avalon.views.assignmentdownloadfragment.ARG_AVALON_TOKEN"

        @JvmStatic
        val TAG: String = AssignmentDownloadFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(avalonToken: String): AssignmentDownloadFragment {
            val fragment = AssignmentDownloadFragment()
            val bundle = Bundle()
            bundle.putString(ARG_AVALON_TOKEN, avalonToken)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        this._binding = AssignmentDownloadBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this._binding = null
    }

    override fun onStart() {
        super.onStart()
        viewModel.checkStatus()
    }

    /**
     * Shows the new-content question on the main thread and reports the choice through
     * resumeLoading. OK passes false and leaves the screen, while Cancel passes true to keep
     * loading. Buttons do not auto-dismiss, so each handler dismisses the dialog itself.
     */
    fun onUpdateInterruption(resumeLoading: (Boolean) -> Unit) {
        lifecycleScope.launch(Dispatchers.Main) {
            with(ConfirmDialog(
                ConfirmDialogConfig(
                    context = requireContext(),
                    title = getString(R.string.alert_new_content_available_title),
                    message = getString(R.string.alert_new_content_available_message),
                    actionText = getString(R.string.alert_ok),
                    cancelText = getString(R.string.alert_cancel),
                    dismissOnButtonClick = false
                )
            )) {
                setListener(object : ConfirmDialogListener {
                    override fun onActionPressed() {
                        dismiss()
                        resumeLoading(false)
                        onBackPressed()
                    }

                    override fun onCancelPressed() {
                        dismiss()
                        resumeLoading(true)
                    }
                })
            }
        }
    }

    /**
     * Prompts for logout when the assignment is missing. OK only calls logout, while Cancel backs
     * out of the screen and then dismisses the dialog.
     */
    fun onAssignmentMissingEvent() {
        with(ConfirmDialog(
            ConfirmDialogConfig(context = requireContext(),
                title = getString(R.string.alert_logout_current_user_title),
                message = getString(R.string.alert_logout_current_user_message),
                actionText = getString(R.string.alert_ok),
                cancelText = getString(R.string.alert_cancel))
        )) {
            setListener(object : ConfirmDialogListener {
                override fun onActionPressed() {
                    SessionManager.getInstance().logout()
                }

                override fun onCancelPressed() {
                    onBackPressed()
                    dismiss()
                }
            })
        }
    }

    /**
     * Always cancels the view model's work, but pops the back stack only while the fragment is
     * visible, so a call made after it is hidden pops nothing.
     */
    fun onBackPressed() {
        viewModel.cancel()
        if (isVisible) {
            parentFragmentManager.popBackStack()
        }
    }

    private fun displaySimpleAlertErrorDialog(throwable: Throwable) {
        // Dismissing the error dialog, however it happens, cancels the work and leaves the screen.
        with(ErrorDialog(context, "Error", throwable.localizedMessage)) {
            setOnDismissListener { onBackPressed() }
            show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // retrieve the avalon token
        this.arguments?.let {
            this.avalonToken = it.getString(ARG_AVALON_TOKEN, "")
        }

        // Without a token there is nothing to download, so the screen leaves before wiring the
        // button, callback or observers.
        if (this.avalonToken.isBlank()) {
            onBackPressed()
            parentFragmentManager.popBackStack()
            return
        }

        binding.backButton.setOnClickListener { onBackPressed() }
        // The view model outlives a screen made again, so this screen asks the update question.
        viewModel.onUpdateInterruption = ::onUpdateInterruption

        // observe data
        viewModel.downloadItem.observe(viewLifecycleOwner) { item ->
            this.downloadItem = item

            binding.progressBar.progress = item.progress

            // Progress is treated as a percentage, and only a value of exactly 100 closes the
            // screen.
            if (item.progress == 100) { parentFragmentManager.popBackStack() }
        }

        viewModel.launchEvent.observe(viewLifecycleOwner) { if (!launched) { viewModel.start(avalonToken); launched = true } }

        // launch event collection
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // launchWhenStarted suspends collection while the view is below STARTED, so dialogs
            // appear only while the screen is visible. States other than the three error kinds are
            // ignored.
            viewModel.events.collect { state ->
                when(state) {
                    is AssignmentDownloadViewModel.State.Error.Failed -> displaySimpleAlertErrorDialog(state.cause)
                    is AssignmentDownloadViewModel.State.Error.Unexpected -> displaySimpleAlertErrorDialog(state.cause)
                    is AssignmentDownloadViewModel.State.Error.Missing -> onAssignmentMissingEvent()
                    else -> {}
                }
            }
        }
    }
}
