/*
 * Shows a full-screen editor for one annotation note, capped at 3500 characters, and hands the
 * note back when the user saves or deletes. Callers build the launch Intent with
 * Parameters.createIntent, and onCreate reads it back with Parameters.create, which rejects a
 * missing selection or a negative popup manager identifier. Every text change runs
 * updateCharacterCount, which trims overlong text, refreshes the count label and schedules a
 * delayed accessibility announcement on the main-thread handler. Save and Delete both end in
 * postEvtAndFinish, which sets the activity result and posts a SaveAndGotoNoteEvent, with Delete
 * passing an empty note.
 */
package com.landeto.ePubReader.android.annotations.viewControllers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.graphics.Insets

import com.example.readerlib.R
import com.example.readerlib.databinding.ActivityNotesCreationBinding
import com.landeto.common.exceptions.ViewBindingException
import com.landeto.ePubReader.android.base.BaseSDKActivity
import com.landeto.ePubReader.android.events.ReaderTrackedEvents
import com.landeto.ePubReader.android.events.SaveAndGotoNoteEvent
import com.landeto.ePubReader.android.events.ScreenName
import com.landeto.ePubReader.android.events.ScreenViewEvent
import com.landeto.ePubReader.android.models.gson.Selection
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.viewRenderer.utils.EdgeToEdgeDelegate
import com.landeto.ePubReader.android.viewRenderer.utils.EdgeToEdgeDelegateImpl

class NotesEditActivity : BaseSDKActivity() {
    /**
     * Runs the delayed character count announcements on the main thread; onDestroy empties it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var imm: InputMethodManager? = null
    /**
     * Set in onCreate from the launching Intent; create throws on invalid extras, so it is
     * non-null once onCreate has returned.
     */
    private var parameters: Parameters? = null
    /**
     * The announcement still waiting on the handler, kept so the next text change can cancel it.
     */
    private var announceCharacterCountRunnable: Runnable? = null
    private var _binding: ActivityNotesCreationBinding? = null
    /**
     * Throws ViewBindingException if read before onCreate inflates the layout.
     */
    private val binding get() = _binding ?: throw ViewBindingException("Error binding NotesEditActivity")
    private val charCountTextView get() = binding.charCountTextView
    private val editText get() = binding.notesEditView
    private lateinit var edgeDelegate: EdgeToEdgeDelegate

    /**
     * Launch arguments of the editor: selection is required, while noteText and windowId may be
     * null.
     */
    data class Parameters(
        val noteText: String? = null,
        val windowId: String? = null,
        val selection: Selection,
        val annotationsPopupManagerIdentifier: Int // Identifier for the AnnotationsPopupManager object.
    ) {
        /**
         * Writes each field under its own key; create(intent) reads the same keys back, so a key
         * changed here must be changed there too.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, NotesEditActivity::class.java)
            intent.putExtra(NOTE_KEY, noteText)
            intent.putExtra(WINDOW_ID_KEY, windowId)
            intent.putExtra(ANNOTATIONS_POPUP_MANAGER_IDENTIFIER_KEY, annotationsPopupManagerIdentifier)
            intent.putExtra(ANNOTATION_SELECTION_KEY, selection)
            return intent
        }

        companion object {
            private const val NOTE_KEY = "noteKey"
            private const val WINDOW_ID_KEY = "windowIdKey"
            private const val ANNOTATIONS_POPUP_MANAGER_IDENTIFIER_KEY = "annotationsPopupManagerIdentifierKey"
            private const val ANNOTATION_SELECTION_KEY = "annotationSelection"

            @JvmStatic
            fun create(
                noteText: String?,
                windowId: String?,
                selection: Selection?,
                annotationsPopupManagerIdentifier: Int
            ): Parameters {
                if (annotationsPopupManagerIdentifier < 0) {
                    val identifier = annotationsPopupManagerIdentifier.toString()
                    throw IllegalArgumentException("Identifiers for AnnotationsPopupManager objects are only positive. Current identifier: $identifier")
                }
                if (selection == null) {
                    throw IllegalArgumentException("Selection must not be null")
                }
                return Parameters(noteText, windowId, selection, annotationsPopupManagerIdentifier)
            }

            /**
             * A missing identifier extra defaults to -1, so it fails the check in create and
             * throws, as does a missing selection.
             */
            fun create(intent: Intent): Parameters {
                return create(
                    intent.getStringExtra(NOTE_KEY),
                    intent.getStringExtra(WINDOW_ID_KEY),
                    intent.getParcelableExtra(ANNOTATION_SELECTION_KEY),
                    intent.getIntExtra(ANNOTATIONS_POPUP_MANAGER_IDENTIFIER_KEY, -1)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must be set before any of the binding, editText or charCountTextView getters
        // are used below.
        _binding = ActivityNotesCreationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.notesToolbar)

        parameters = Parameters.create(intent)
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        //setup the delete and save buttons
        binding.deleteButton.apply {
            contentDescription = getString(R.string.delete_button_desc)
            // The Delete button also handles the back navigation.
            setOnClickListener {
                BusProvider.post(ReaderTrackedEvents.createNoteDeletedEvent(this@NotesEditActivity))
                // Delete goes through the same path as Save but hands back an empty note string.
                postEvtAndFinish("", parameters?.windowId)
            }
        }
        binding.saveButton.apply {
            contentDescription = getString(R.string.save_button_desc)
            setOnClickListener {
                announceForAccessibility(getString(R.string.accessibility_note_saved))
                BusProvider.post(ReaderTrackedEvents.createNoteCreatedEvent(this@NotesEditActivity))
                val enteredNoteString = editText.text.toString()
                postEvtAndFinish(enteredNoteString, parameters?.windowId)
            }
        }

        editText.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Runs on every edit, including the setText calls this activity makes itself.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateCharacterCount()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            requestFocus()

            // Setting the existing note's text, if any, in editText
            parameters?.noteText?.let {
                if (it.isNotEmpty()) {
                    // setText fires the watcher, which updates the count for the loaded note.
                    setText(it)
                }
            }
        }
        // Needed when no note was loaded and no text change fired, so the label still starts at
        // 0/3500.
        updateCharacterCount()

        // The app bar takes the top inset, the character count the bottom inset
        edgeDelegate = EdgeToEdgeDelegateImpl(this).also {
            // Each padding rule below sets the other three sides to zero, so each view keeps only
            // its own side's inset and loses any padding set in the layout.
            it.registerInsetTarget(binding.notesAppbarLayout, 519) { view, insets -> setTopInsetPadding(view, insets) }
            it.registerInsetTarget(charCountTextView, 527) { view, insets -> setBottomInsetPadding(view, insets) }
            it.setupEdgeToEdge(binding.root)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing fires the watcher, which posts a fresh announcement; removing all callbacks
        // after it drops that one too, so nothing runs once the activity is gone.
        editText.text.clear()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // The text was loaded in onCreate, so an existing note reports EDIT_NOTE and an empty
        // editor reports ADD_NOTE, also when the user emptied the note before leaving.
        if (TextUtils.isEmpty(editText.text.toString())) {
            BusProvider.post(ScreenViewEvent(ScreenName.ADD_NOTE, this))
        } else {
            BusProvider.post(ScreenViewEvent(ScreenName.EDIT_NOTE, this))
        }
    }

    /**
     * Shared end of Save and Delete: the caller gets the note both as the activity result and as a
     * bus event, and then the activity closes.
     */
    private fun postEvtAndFinish(enteredNoteString: String, windowId: String?) {
        // Proactively hide the keyboard.
        imm?.hideSoftInputFromWindow(editText.windowToken, 0)

        // Result extras hold the note text, the window id and the selection. Only
        // annotationSelection uses the same key as the launch Intent.
        val newIntent = Intent().apply {
            val bundle = Bundle().apply {
                putString("annotationNoteKey", enteredNoteString)
                putString("annotationWindowIdKey", windowId)
                putParcelable("annotationSelection", parameters?.selection)
            }
            putExtras(bundle)
        }

        // The result is set before finish() so that it reaches the caller.
        setResult(RESULT_OK, newIntent)
        // The popup manager that opened the editor (and only that one) keeps the note.
        parameters?.let {
            BusProvider.post(SaveAndGotoNoteEvent(windowId, enteredNoteString, it.selection, it.annotationsPopupManagerIdentifier))
        }
        finish()
    }

    private fun updateCharacterCount() {
        val text = editText.text
        var charCount = text.length //counting the entered characters
        // Trimming calls setText, which re-enters this method through the watcher with exactly
        // 3500 characters. That inner call posts an announcement, and this outer call then cancels
        // and replaces it. Example: pasting 30 characters into 3490 gives 3520, so the first 3500
        // are kept and the label shows 3500/3500.
        if (charCount > MAX_CHAR_ALLOWED) { //user has entered more than allowed characters, cut off the rest of them
            editText.setText(editText.text.toString().substring(0, MAX_CHAR_ALLOWED)) //setting text to only contain first 3500 chars
            // setText resets the cursor, so it must be moved back to the end.
            editText.setSelection(editText.text.length) //setting cursor to end of the edit text view
            charCount = MAX_CHAR_ALLOWED
        }

        charCountTextView.text = "$charCount/$MAX_CHAR_ALLOWED" //updating the character count in the bottom right

        //reset any previous requester created for accessibility
        announceCharacterCountRunnable?.let {
            handler.removeCallbacks(it)
        }

        // The runnable captures charCount as it is at this point, not the text length at the time
        // it runs.
        announceCharacterCountRunnable = Runnable {
            val announcement = getString(R.string.accessibility_char_count, charCount, MAX_CHAR_ALLOWED)
            charCountTextView.announceForAccessibility(announcement)
        }
        //putting a delay for announcing the character count because we want to handle the user's typing first without blocking UI
        handler.postDelayed(announceCharacterCountRunnable!!, TYPING_DELAY_MS)
    }

    companion object {
        /**
         * One limit shared by the trim, the count label and the spoken count.
         */
        private const val MAX_CHAR_ALLOWED = 3500
        /**
         * Quiet time after the last edit before the count is announced.
         */
        private const val TYPING_DELAY_MS = 500L

        /** The app bar's rule: top padding from the inset, no other padding. */
        @JvmStatic
        fun setTopInsetPadding(view: View, insets: Insets) {
            view.setPadding(0, insets.top, 0, 0)
        }

        /** The character count's rule: bottom padding from the inset, no other padding. */
        @JvmStatic
        fun setBottomInsetPadding(view: View, insets: Insets) {
            view.setPadding(0, 0, 0, insets.bottom)
        }
    }
}
