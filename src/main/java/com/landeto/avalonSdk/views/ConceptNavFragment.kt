/*
 * Shows a bottom sheet listing chapter concepts grouped under section headers and lets the user
 * pick one. The host passes a flat list through setAnnotations, which gives it to the inner
 * ConceptAdapter and also builds a section-to-items map that the adapter uses for spoken position
 * text. setCurrentSelected stores an id; once the sheet reports it is expanded, the adapter looks
 * that id up and the list scrolls to its row. Tapping a concept row calls the callback registered
 * through onConceptClicked and then dismisses the sheet. Concept text longer than two lines is cut
 * short, with a toggle to expand it.
 */
package com.landeto.avalonSdk.views

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.transition.TransitionManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.databinding.LinearLayoutViewBinding
import com.landeto.avalonSdk.models.conceptNavigation.ChapterConcept
import com.landeto.avalonSdk.models.conceptNavigation.ChapterConceptsAdapterItem
import com.landeto.common.exceptions.ViewBindingException
import com.landeto.ePubReader.android.utils.setAccessibilityAction
import com.landeto.ePubReader.android.utils.setAccessibilityRole

/**
 * A fragment that shows a list of concept.
 */
class ConceptNavFragment : BottomSheetDialogFragment() {
    /**
     * Holds the view binding only between onCreateView and onDestroyView; it is null outside that
     * window.
     */
    private var _binding: LinearLayoutViewBinding? = null
    /**
     * Any access while _binding is null throws ViewBindingException, so it may only be used while
     * the view exists.
     */
    private val binding get() = _binding ?: throw ViewBindingException("Error binding ConceptNavFragment")

    /**
     * The adapter is created lazily, so onConceptClicked and setAnnotations can be called before
     * the view is inflated and their state is kept for the RecyclerView.
     */
    private val recyclerViewAdapter: ConceptAdapter by lazy { ConceptAdapter() }
    /**
     * Compared against each concept's annotation id in getScrollToPosition; null means nothing is
     * scrolled to.
     */
    var currentSelectedId: String? = null

    override fun getTheme(): Int = R.style.ConceptNavigatorTheme

    @Suppress("DEPRECATION")
    private fun getWindowHeight(): Int {
        // Read the display height in pixels
        val displayMetrics = DisplayMetrics()
        (activity)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // If the fragment has no activity, the metrics are never filled and this returns 0.
        return displayMetrics.heightPixels
    }

    /**
     * The given callback is wrapped so the sheet is dismissed after every concept tap, even when
     * the callback is null.
     */
    fun onConceptClicked(onConceptItemClicked: ((ChapterConcept) -> Unit)?) {
        recyclerViewAdapter.onConceptClicked = {
            onConceptItemClicked?.invoke(it)
            dismiss()
        }
    }

    @SuppressLint("PrivateResource")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet's behavior can only be configured once the dialog is shown, because the
        // design_bottom_sheet container exists only then.
        dialog.setOnShowListener {
            context?.let { context ->
                val bottomSheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: FrameLayout(context)
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.isFitToContents = true
                // With skipCollapsed and isHideable, a downward drag hides the sheet instead of
                // stopping at a peek height.
                behavior.skipCollapsed = true
                behavior.isHideable = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            BottomSheetBehavior.STATE_EXPANDED -> {
                            // Runs each time the sheet reports STATE_EXPANDED, so the list scrolls
                            // back to the selected concept whenever it re-expands.
                            currentSelectedId?.let { id ->
                                val scrollToPosition = recyclerViewAdapter.getScrollToPosition(id)
                                // Scroll to the item after the recycler view has finished rendering items
                                binding.recyclerView.post { binding.recyclerView.scrollToPosition(scrollToPosition) }
                            }
                        }
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                }
                behavior.addBottomSheetCallback(bottomSheetCallback)
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated root must be a LinearLayout with both child ids present; a missing id
        // throws a NullPointerException naming the resource, and any other root type fails the
        // cast.
        return inflater.inflate(R.layout.fragment_concept_navigation_list_dialog, container, false).also { view ->
            val recyclerView = view.findViewById<RecyclerView>(R.id.concept_navigation_list)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.concept_navigation_list))
            val actionButton = view.findViewById<Button>(R.id.tv_concept_nav_list_done_button)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_concept_nav_list_done_button))
            _binding = LinearLayoutViewBinding(view as LinearLayout, recyclerView, actionButton)
            // The root height is 90% of the window height. For example, a 2000 px window gives an
            // 1800 px sheet, and a window height of 0 gives a 0 px sheet.
            val rootView = binding.root.apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (getWindowHeight() * EXPANDED_RATIO).toInt()
                )
            }
            binding.root.accessibilityPaneTitle =
                    getString(R.string.accessibility_title_concept_list)
            binding.actionButton.setAccessibilityAction(getString(R.string.accessibility_action_close_concept_list))

            // Returns from onCreateView itself from inside the inline also block.
            return rootView
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the destroyed view is not kept after the view is gone.
        _binding = null
    }

    /**
     * The view parameter exists only to match the click-listener signature used through
     * ::onDoneClicked.
     */
    private fun onDoneClicked(view: View) = dismiss()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            recyclerView.run {
                layoutManager = LinearLayoutManager(context)
                adapter = recyclerViewAdapter

                // Adds a divider between every pair of rows, headers included.
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            }

            actionButton.setOnClickListener(::onDoneClicked)
        }
    }

    /**
     * The data is stored before the lookup map is built from the same list, so row positions and
     * section counts describe the same items.
     */
    fun setAnnotations(annotations: List<ChapterConceptsAdapterItem<Any>>) {
        recyclerViewAdapter.setAnnotationData(annotations)
        recyclerViewAdapter.setConceptLookupMap(setConceptLookupMap(annotations))
    }

    /**
     * Returns the concept LookupMap
     * Key: the name of the category
     * Value: list of concepts nested in the category
     */
    private fun setConceptLookupMap(concepts: List<ChapterConceptsAdapterItem<Any>>): Map<String, List<ChapterConceptsAdapterItem<Any>>> {
        // Only header rows whose value is a String become categories, in list order. Duplicate
        // header names collapse into one map key.
        val categories = concepts
            .filter { it.viewType == ADAPTER_HEADER && it.value is String }
            .map { it.value as String }

        // associateWith keeps insertion order, which sets the 1-based section numbers used in the
        // spoken text. Each category gets the concept rows whose name equals it, and a concept
        // whose name matches no header appears in no list.
        return categories.associateWith { category ->
            concepts
                .filter { it.viewType == ADAPTER_ITEM && (it.value as? ChapterConcept)?.name == category }
        }
    }

    fun setCurrentSelected(selectedId: String?) {
        currentSelectedId = selectedId
    }

    companion object {
        const val TAG = "ConceptNavigationFragment"
        /**
         * These values must match each item's viewType; onCreateViewHolder treats every value
         * other than ADAPTER_HEADER as a concept row.
         */
        const val ADAPTER_HEADER = 0
        const val ADAPTER_ITEM = 1

        /**
         * The fraction of the window height used as the sheet height.
         */
        private const val EXPANDED_RATIO = 0.90f

        /**
         * The number of lines a concept row shows before it is cut with an ellipsis and the Show
         * More toggle appears.
         */
        private const val NUM_LINES = 2

        /**
         * Creates a new fragment instance.
         */
        @JvmStatic
        fun newInstance(): ConceptNavFragment {
            return ConceptNavFragment()
        }
    }

    /**
     * Inner class so that it can read the fragment's currentSelectedId, binding and resources.
     */
    inner class ConceptAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var annotationData: List<ChapterConceptsAdapterItem<Any>> = emptyList()
        private var conceptLookupMap: Map<String, List<ChapterConceptsAdapterItem<Any>>> = mapOf()
        var onConceptClicked: ((ChapterConcept) -> Unit)? = null

        fun getAnnotationData() = annotationData
        fun getConceptLookupMap() = conceptLookupMap

        /**
         * Returns the stored viewType of each row, which onCreateViewHolder uses to choose the
         * header or concept layout.
         */
        override fun getItemViewType(position: Int): Int {
            return annotationData[position].viewType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Header
            if (viewType == ADAPTER_HEADER) {
                val headerView = inflater.inflate(R.layout.fragment_concept_navigation_list_dialog_header, parent, false)
                return HeaderViewHolder(headerView)
            }

            // Chapter Concepts
            val conceptView = inflater.inflate(R.layout.fragment_concept_navigation_list_dialog_item, parent, false)
            return ConceptViewHolder(conceptView)
        }

        /**
         * The section number is the key's 1-based index in the lookup map; a name that is not a
         * key gives 0. For example, with keys [A, B, C], section B is section 2 of 3.
         */
        fun getAccessibilityContentDescription(sectionName: String, conceptName: String?): String {
            val sectionPosition = with(getConceptLookupMap()) {
                    keys.toList().indexOf(sectionName) + 1
                }

            val totalNumberOfSections = getConceptLookupMap().size

            // If conceptName is null, this method was called to get the accessibility description for a header item.
            if (conceptName == null) {
                val accessibilityString = resources.getString(R.string.accessible_list_section)
                return String.format(
                    accessibilityString,
                    sectionPosition,
                    totalNumberOfSections,
                    sectionName
                )
            }

            // Finds the concept's 1-based place in its section by matching its note text. The
            // result is an empty string when the section or the note is not found; if two notes
            // are equal, both rows get the first match's position.
            val listItemPosition = getConceptLookupMap()[sectionName]?.let { conceptList ->
                    conceptList.indexOfFirst {
                        (it.value as ChapterConcept).concept.note == conceptName
                    }
                } ?: return ""

            return if (listItemPosition == -1) {
                ""
            } else {
                val accessibilityString = resources.getString(R.string.accessible_list_item_with_section)
                String.format(
                    accessibilityString,
                    sectionPosition,
                    listItemPosition + 1,
                    getConceptLookupMap()[sectionName]?.size,
                    conceptName
                )
            }
        }

        /**
         * Holders are recycled, so a concept row resets its font, line limit and ellipsis before
         * binding, so that truncation from an earlier item does not carry over.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderViewHolder) {
                // ItemViewType is a header at this point
                val chapterName = annotationData[position].value as String

                val contentDescription = getAccessibilityContentDescription(sectionName = chapterName, conceptName = null)

                holder.run {
                    chapter.text = chapterName
                    itemView.contentDescription = contentDescription
                }
            } else if (holder is ConceptViewHolder){
                // ItemViewType is a chapter concept at this point
                val chapterConcept = annotationData[position].value as ChapterConcept
                val associatedSectionName = chapterConcept.name
                val conceptName = chapterConcept.concept.note

                val contentDescription = getAccessibilityContentDescription(
                    sectionName = associatedSectionName,
                    conceptName = conceptName
                )

                holder.run {
                    run {
                        concept.typeface = Typeface.DEFAULT
                        concept.maxLines = Integer.MAX_VALUE
                        concept.ellipsize = null
                        concept.text = conceptName
                    }

                    // Give this holder's Concept an accessibility role
                    itemView.setAccessibilityRole(roleClass = Button::class.java, contentDescription = contentDescription)

                    // lineCount is only valid after layout, so truncation is checked on the next
                    // message after the text is set.
                    concept.post {
                        // can't call getLineCount before textView has been drawn
                        applyTruncation()
                    }
                    showMore.setOnClickListener {
                        toggleShowMore(this)
                    }
                }
            }
        }

        /**
         * For example, text that lays out on 5 lines is cut to 2 lines with an ellipsis and shows
         * Show More, while text on 2 lines hides the toggle.
         */
        private fun ConceptViewHolder.applyTruncation() {
            val truncateCondition =
                concept.lineCount > NUM_LINES

            // Has text exceeded NUM_LINES lines
            if (truncateCondition) {
                // add User visible Show More button
                showMore.visibility = View.VISIBLE
                showMore.text = resources.getString(R.string.concepts_list_show_more)

                // Configure truncation styling
                concept.ellipsize = TextUtils.TruncateAt.END
                concept.maxLines = NUM_LINES

                isCollapsed = true
            } else {
                showMore.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int {
            return annotationData.size
        }

        /**
         * Finds the first row whose ChapterConcept annotation id equals currentSelectedId. Header
         * rows never match because their value is a String. Returns -1 when no row matches.
         */
        fun getScrollToPosition(learningResourceName: String): Int {
            return annotationData.indexOfFirst {
                val conceptItem = it.value as? ChapterConcept
                val resId = conceptItem?.concept?.annotation?.id
                resId == currentSelectedId
            }
        }

        fun setAnnotationData(value: List<ChapterConceptsAdapterItem<Any>>) {
            annotationData = value
            // Redraws every row, since the whole list is replaced.
            notifyDataSetChanged()
        }

        /**
         * Replaces only the map; rows that are already bound keep their content descriptions until
         * they are bound again.
         */
        fun setConceptLookupMap(conceptLookupMap: Map<String, List<ChapterConceptsAdapterItem<Any>>>) {
            this.conceptLookupMap = conceptLookupMap
        }

        /**
         * Navigation Section Header ViewHolder
         */
        inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val chapter: TextView = itemView.findViewById(R.id.tv_concept_nav_list_header)
        }

        /**
         * Concept Navigation text ViewHolder
         */
        inner class ConceptViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val concept: TextView = itemView.findViewById(R.id.tv_concept_nav_list_concept)
            val showMore: TextView = itemView.findViewById(R.id.tv_concept_nav_list_show_more)
            /**
             * Tracks whether the row is currently cut to NUM_LINES, which decides the direction of
             * the next toggleShowMore.
             */
            var isCollapsed = false

            init {
                // Reads adapterPosition at click time, so the tapped item is taken from the
                // current data and not from the position when the row was bound.
                itemView.setOnClickListener {
                    onConceptClicked?.let { onConceptClicked ->
                        val item = annotationData[adapterPosition]
                        val chapterConcept = item.value as ChapterConcept
                        onConceptClicked(chapterConcept)
                    }
                }
            }
        }

        private fun toggleShowMore(holder: ConceptAdapter.ConceptViewHolder) {
            // Animating the RecyclerView lets the row's height change smoothly when the line limit
            // changes.
            TransitionManager.beginDelayedTransition(binding.recyclerView)
            with(holder) {
                // Switches between the full text with Show Less and NUM_LINES lines with an
                // ellipsis and Show More, flipping isCollapsed to match.
                if (isCollapsed) {
                    // expand the text and show less
                    showMore.text = resources.getString(R.string.concepts_list_show_less)
                    concept.maxLines = Integer.MAX_VALUE
                    concept.ellipsize = null
                    isCollapsed = false
                } else {
                    // collapse the text
                    showMore.text = resources.getString(R.string.concepts_list_show_more)
                    isCollapsed = true
                    concept.maxLines = NUM_LINES
                    concept.ellipsize = TextUtils.TruncateAt.END
                }
            }
        }
    }
}
