/*
 * Shows one type of a book's annotations (highlights, notes or placemarks) as a RecyclerView list,
 * grouped under one chapter header per chapter. setData reads the annotations from the presenter's
 * annotation manager, sorts them, groups them into a flat list of header and entry rows, and
 * submits that list. It also stores the chapter map, which getContentDescription later uses to
 * work out positions for accessibility. Tapping an entry posts navigation events on the bus, and
 * deleteItem removes the annotation through the manager and then refreshes the reader.
 */
package com.landeto.ePubReader.android.annotations.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.example.readerlib.R
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr
import com.landeto.ePubReader.android.annotations.events.AnnotationItemClickedEvent
import com.landeto.ePubReader.android.annotations.presentation.model.toAnnotationItemUi
import com.landeto.ePubReader.android.events.LoadAnnotationsEvent
import com.landeto.ePubReader.android.events.ReaderTrackedEvents
import com.landeto.ePubReader.android.models.AnnotationItem
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.models.gson.AnnotationType
import com.landeto.ePubReader.android.models.gson.getHighlightsContentDescription
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.toc.events.TocSignalEvent
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter

class AnnotationItemAdapter(
	private  val context: Context,
	private val type: AnnotationType,
	private val rendererPresenter: RendererPresenter,
	private val observer: AnnotationDataObserver
) : ListAdapter<AnnotationItemAdapter.AnnotationListItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

	/**
	 * HEADER_VIEW_TYPE and ITEM_VIEW_TYPE are carried by each AnnotationListItem subclass, and
	 * onCreateViewHolder and onBindViewHolder dispatch on them.
	 */
	companion object {
		const val CFI_REF = "cfiRef"
		private const val MIDDLE_SPACE = "  "
        const val NUMBER_OF_SHOWING_LINES_BY_DEFAULT = 2
		private const val ANNOTATION_SIZE_LIMIT = 10000
        private const val HEADER_VIEW_TYPE = 0
        private const val ITEM_VIEW_TYPE = 1

        private val DIFF_CALLBACK: DiffUtil.ItemCallback<AnnotationListItem> =
            object : DiffUtil.ItemCallback<AnnotationListItem>() {

                // Rows count as the same item when they are both headers with equal titles, or
                // both entries with equal annotation ids. A header and an entry never match.
                override fun areItemsTheSame(prevItem: AnnotationListItem, currentItem: AnnotationListItem): Boolean {
                    val result =
                        if (prevItem is AnnotationListItem.AnnotationListHeader && currentItem is AnnotationListItem.AnnotationListHeader) {
                            prevItem.header == currentItem.header
                        } else if (prevItem is AnnotationListItem.AnnotationListEntry && currentItem is AnnotationListItem.AnnotationListEntry) {
                            prevItem.item.annotation.id == currentItem.item.annotation.id
                        } else false

                    return result
                }

                // AnnotationListItem subclasses do not override equals, so == compares references
                // here. Because setData wraps every item anew, a matching row only counts as
                // unchanged when it is the very same instance.
                override fun areContentsTheSame(prevItem: AnnotationListItem, currentItem: AnnotationListItem): Boolean {
                    val result =
                        if (prevItem is AnnotationListItem.AnnotationListHeader && currentItem is AnnotationListItem.AnnotationListHeader) {
                            prevItem == currentItem
                        } else if (prevItem is AnnotationListItem.AnnotationListEntry && currentItem is AnnotationListItem.AnnotationListEntry) {
                            prevItem == currentItem
                        } else false
                    return result
                }

            }
    }

    /**
     * This is declared before the init block so that the map assigned by setData during
     * construction is not later overwritten by this initializer.
     */
    private var chapterLookupMap:  Map<String, List<AnnotationItem>> = emptyMap()

    init {
        setData(type)
    }

    /**
     * This has no backing field, so every access asks the presenter again. It throws
     * IllegalStateException when there is no manager, and since init calls setData, that makes
     * construction itself fail.
     */
    private val annotationsDataMgr: AnnotationsDataMgr
            get() {
                return rendererPresenter.annotationsDataMgr()
                    ?: throw IllegalStateException("The reader has no annotation manager")
            }

    private fun setData(annotationItemList: List<AnnotationItem>) {
        // Items are ordered by the annotation's own comparable order first, with createdDate only
        // breaking ties.
        val sortedList = annotationItemList.sortedWith(compareBy({ it.annotation }, { it.annotation.createdDate }))
        val (groupedItems, chapterMap) = processAnnotationItems(sortedList, rendererPresenter)
        chapterLookupMap = chapterMap
        this@AnnotationItemAdapter.submitList(groupedItems)

        // The observer is told about emptiness on every reload, including the first one from init.
        observer.isEmpty(groupedItems.isEmpty())
    }

    private fun setData(annotationType: AnnotationType) {
        when (annotationType) {
            AnnotationType.HIGHLIGHT -> setData(annotationsDataMgr.highlights)
            AnnotationType.NOTE -> setData(annotationsDataMgr.notes)
            AnnotationType.PLACEMARK -> setData(annotationsDataMgr.placemarks)
        }
    }

    private fun deleteAnnotation(
		clickedItem: AnnotationItem,
		annotationType: AnnotationType,
		callback: AnnotationsDataMgr.Callback
    ) {
        // The manager's type is set before removeAnnotation, on the same manager instance.
        annotationsDataMgr.setAnnotationType(annotationType)
        annotationsDataMgr.removeAnnotation(clickedItem, annotationType, context, object :
            AnnotationsDataMgr.Callback {
            // A cancellation is swallowed here, so the caller's onCancelled is never called. Only
            // success reaches the caller.
            override fun onCancelled() = Unit
            override fun onSuccess() {

                // The deletion tracking event is posted before the caller's onSuccess runs.
                when (annotationType) {
                    AnnotationType.HIGHLIGHT -> BusProvider.post(
                        ReaderTrackedEvents.createHighlightDeletedEvent(
                            context
                        )
                    )
                    AnnotationType.PLACEMARK -> BusProvider.post(
                        ReaderTrackedEvents.createPlacemarkDeletedEvent(
                            context
                        )
                    )
                    AnnotationType.NOTE -> BusProvider.post(
                        ReaderTrackedEvents.createNoteDeletedEvent(
                            context
                        )
                    )
                }
                callback.onSuccess()
            }
        })
	}

	/**
	 * Strips characters at or below ' ' from both ends, turns each run of whitespace into one
	 * space, and cuts the result to ANNOTATION_SIZE_LIMIT characters. For example, "  a\n b "
	 * trims to "a\n b" (st=2, end=5) and becomes "a b".
	 */
	private fun formatAnnotationText(text: String?): String {
        if(text.isNullOrEmpty( )) return ""
        // Trim whitespace and control characters from both ends
        var st = 0
        var end = text.length -1
        var startFound = false
        while (st <= end) {
            val index = if(startFound) end else st
            val matchesFound  = text[index] <= ' '
            if(startFound) {
                if(!matchesFound) {
                    break
                } else -- end
            } else if (!matchesFound) {
                startFound = true
            } else ++ st

        }
        val newText = text.subSequence(st, end+1).toString().replace("\\s+".toRegex(), " ")
		return if (newText.length > ANNOTATION_SIZE_LIMIT)
			newText.substring(0, ANNOTATION_SIZE_LIMIT)
		else
			newText
	}

	internal fun getContentDescription(annotationItem: AnnotationItem): String {
        val chapterTitle = annotationItem.getChapterTitle(rendererPresenter.book) ?: ""
        val itemsInChapter = chapterLookupMap[chapterTitle] ?: emptyList()
        // Section numbers follow the key order of the map built by processAnnotationItems, which
        // is the order of first appearance. If the title is missing, indexOf returns -1, so both
        // the section number and the item number become 0.
        val accSectionNumber = chapterLookupMap.keys.indexOf(chapterTitle) + 1
        val accSectionCount = chapterLookupMap.size
        // indexOf relies on AnnotationItem equality. For items [A(ch1), C(ch1)] and [B(ch2)], C is
        // described as section 1 of 2, item 2 of 2.
        val accItemNumber = itemsInChapter.indexOf(annotationItem) + 1
        val accItemCount = itemsInChapter.size

        val sectionDescription = String.format(context.getString(R.string.accessibility_list_section), accSectionNumber, accSectionCount)
        val itemDescription = String.format(context.getString(R.string.accessibility_list_item), accItemNumber, accItemCount)

        val contentDescription = StringBuilder().apply {
            append(sectionDescription)
            append(" ")
            append(chapterTitle)
            append(". ")
            append(itemDescription)
            // Highlight details are appended only when the annotation has a highlight, and they
            // are followed by ". ".
            if (annotationItem.annotation.hasHighlight()) {
                append(getHighlightsContentDescription(annotationItem.annotation, context))
                append(". ")
            }
        }.toString()

        return contentDescription
    }

    internal fun onAnnotationItemClick(annotationItem: AnnotationItem) {
        // The CFI is resolved from the annotation's spine index. The annotationHtmlId is passed
        // next to it, so the target within the spine item can be located.
        val cfi = NativeGlue.getCFIFromSpineIndex(
            rendererPresenter.book.containerRef,
            annotationItem.annotation.spineIndex
        )

        // Three events are posted in order: tracking, the click carrying the location, then a TOC
        // signal.
        BusProvider.post(ReaderTrackedEvents.createAnnotationSelectedEvent(type))
        BusProvider.post(
            AnnotationItemClickedEvent(
                CFI(
                    cfi,
                    annotationItem.annotationHtmlId,
                    null
                )
            )
        )
        BusProvider.post(TocSignalEvent())
    }

    sealed class AnnotationListItem(val viewType: Int) {
        class  AnnotationListHeader(val header: String) :AnnotationListItem(HEADER_VIEW_TYPE)
        class  AnnotationListEntry(val item: AnnotationItem):AnnotationListItem(ITEM_VIEW_TYPE)
    }



    override fun getItemViewType(position: Int): Int {
        return this.getItem(position).viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        HEADER_VIEW_TYPE -> HeaderViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.annotation_item_header, parent, false))
        ITEM_VIEW_TYPE -> ViewHolder(ComposeView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        )
        else -> throw IllegalStateException("Unexpected value: $viewType")
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both casts below assume that an item's viewType matches the holder that was created for
        // it, which getItemViewType guarantees.
        val item = getItem(position) ?: return
        when (holder.itemViewType) {
            HEADER_VIEW_TYPE -> {
                val chapterTitle = (item as AnnotationListItem.AnnotationListHeader).header
                (holder as HeaderViewHolder).bind(chapterTitle)
            }

			ITEM_VIEW_TYPE -> {
				val clickedItem = (item as AnnotationListItem.AnnotationListEntry).item

                (holder as ViewHolder).bind(clickedItem)
            }
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: AnnotationItem) {
            (view as ComposeView).setContent {
                val model = item.toAnnotationItemUi(type, context)
                com.landeto.ePubReader.android.annotations.presentation.composables.AnnotationListItem(
                    date = model.annotationDate,
                    text = model.annotationText,
                    onAnnotationClick = remember(this@AnnotationItemAdapter, item) { { onAnnotationItemClick(item) } },
                    isDetached = model.isDetached,
                    icon = model.icon,
                    highlightColor = if (model.isDetached) R.color.reader_detached_annotation_text_color else R.color.reader_primary_color,
                    contentDescriptionPrefix = getContentDescription(item)
                )
            }
        }
    }


    private fun processAnnotationItems(annotationItemList: List<AnnotationItem>, rendererPresenter: RendererPresenter): Pair<List<AnnotationListItem>, Map<String, List<AnnotationItem>>>  {
        // mutableMapOf keeps insertion order. Chapters therefore appear in the order of their
        // first item in the sorted list, and an item without a chapter title goes under "".
        val chapterNameMap: MutableMap<String, MutableList<AnnotationItem>> = mutableMapOf()
        annotationItemList.forEach { annotationItem ->
            val chapterName =
                annotationItem.getChapterTitle(rendererPresenter.book) ?: ""
            chapterNameMap.getOrPut(chapterName) {ArrayList()}.add(annotationItem)
        }
        // Each chapter adds one header followed by its entries. A(ch1), B(ch2), C(ch1) becomes
        // [header ch1, A, C, header ch2, B].
        val groupedItems = chapterNameMap.flatMap { (chapterTitle, annotationItems)  ->
            listOf(AnnotationListItem.AnnotationListHeader(chapterTitle)) + annotationItems.map {AnnotationListItem.AnnotationListEntry(it)}
        }


        return Pair(groupedItems, chapterNameMap)
    }

    inner class HeaderViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * requireViewById throws if the inflated header layout lacks these ids.
         */
        private val headerRow: LinearLayout = ViewCompat.requireViewById(item, R.id.headerRow)
        private val chapterName: TextView = ViewCompat.requireViewById(item, R.id.chapterNameView)

        fun bind(chapterName: String?) {
            val title = chapterName ?: ""
            this.chapterName.text = title
            // The title is marked as an accessibility heading, and the row announces the title as
            // its description.
            ViewCompat.setAccessibilityHeading(this.chapterName, true)
            headerRow.contentDescription = title
        }
    }


	fun deleteItem(position: Int) {
        // The position must refer to an entry row. A header position makes this cast throw
        // ClassCastException.
        val item = (getItem(position) as AnnotationListItem.AnnotationListEntry).item
        deleteAnnotation(
            item, type,
            object : AnnotationsDataMgr.Callback {
                override fun onCancelled() = Unit

				override fun onSuccess() {
					// On success only the reader is refreshed. This method does not reload the
					// list itself.
					rendererPresenter.refreshReader()
				}
			})
	}

    interface AnnotationDataObserver {
		fun isEmpty(isEmpty: Boolean)
	}


    override fun getItemCount() =
        currentList?.size ?: 0

    override fun onCurrentListChanged(previousList: List<AnnotationListItem>, currentList: List<AnnotationListItem>) {
        // This runs after every list commit. The search-term flag falls back to false when there
        // is no view model.
        val isSearchTermSelected = rendererPresenter.rendererViewModel()?.isSearchTermSelected ?: false
        BusProvider.post(LoadAnnotationsEvent(null, isSearchTermSelected))
    }

    /**
     * Rereads the adapter's annotation type from the manager and resubmits it, which also updates
     * the chapter map and tells the observer about emptiness.
     */
    fun updateData() {
        setData(type)
    }
}
