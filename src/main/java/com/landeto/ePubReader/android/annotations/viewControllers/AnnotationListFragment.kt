/*
 * Shows one annotation type of the open book in a list: subclasses supply the type, data, layout
 * and list view, and the fragment wires an AnnotationItemAdapter, a divider, a linear layout
 * manager and swipe-to-delete into it. onCreateView builds the adapter against the reader's
 * presenter, then renderUI either attaches it or shows a message in the empty view. Adapter
 * emptiness callbacks, bus events and the public event methods switch between the list and the
 * empty view. onResume moves accessibility focus to the first row or announces the empty list, and
 * posts a screen-view event.
 */
package com.landeto.ePubReader.android.annotations.viewControllers

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration

import com.example.readerlib.R
import com.landeto.ePubReader.android.annotations.adapters.AnnotationItemAdapter
import com.landeto.ePubReader.android.base.BaseSDKFragment
import com.landeto.ePubReader.android.events.OnAnnotationDataManagerRefreshEvent
import com.landeto.ePubReader.android.events.ScreenName
import com.landeto.ePubReader.android.events.ScreenViewEvent
import com.landeto.ePubReader.android.models.AnnotationItem
import com.landeto.ePubReader.android.models.gson.AnnotationType
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.utils.visibleOrGone
import com.landeto.ePubReader.android.viewRenderer.viewController.ReaderRenderController
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.landeto.ePubReader.android.annotations.events.AnnotationItemClickedEvent
import com.squareup.otto.Subscribe

@Instrumented
abstract class AnnotationListFragment: BaseSDKFragment() {

    // View Components
    private var rootView: View? = null
    private var recycler: RecyclerView? = null
    private var emptyView: LinearLayout? = null
    /**
     * The reader screen the list shows locations in, when the list lives in its own screen
     * (AnnotationsListActivity); null when the list is part of the reader screen. Set before the
     * fragment is added.
     */
    var renderController: ReaderRenderController? = null

    @Suppress("UNCHECKED_CAST")
    val rendererPresenter: RendererPresenter by lazy(AnnotationListFragmentAction(this, 0) as () -> RendererPresenter)
    abstract fun getAnnotationType(): AnnotationType
    abstract fun getAnnotations(): List<AnnotationItem>
    abstract fun getScreenName(): ScreenName
    abstract fun getTitle(): String?
    abstract fun getTitleResId(): Int
    abstract fun getLayoutId(): Int
    abstract fun getAnnotationsView(rootView: View?): RecyclerView?
    private var adapter: AnnotationItemAdapter? = null
    @Suppress("UNCHECKED_CAST")
    private val accessibilityManager: AccessibilityManager? by lazy(AnnotationListFragmentAction(this, 1) as () -> AccessibilityManager?)
    /**
     * Clearing the list's adapter as well as the field drops the list's reference to it when the
     * view is destroyed.
     */
    private fun destroyAdapter() {
        if (adapter != null) {
            adapter = null
            recycler?.setAdapter(null)
        }
    }

    companion object {
        private const val TAG = "AnnotationListFragment"

        /**
         * The presenter of the reader screen: the render controller the list was given when it is
         * one, else the hosting activity (read through rendererPresenter).
         */
        @JvmStatic
        fun resolveRendererPresenter(fragment: AnnotationListFragment): RendererPresenter =
            fragment.renderController as? RendererPresenter ?: RendererPresenter.fromContext(fragment.activity)

        /** The system accessibility manager, or null while the fragment has no context. */
        @JvmStatic
        fun lookupAccessibilityManager(fragment: AnnotationListFragment): AccessibilityManager? =
            fragment.context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager

        /** Tells accessibility users that the row at position was swiped away. */
        @JvmStatic
        fun announceItemDeleted(fragment: AnnotationListFragment, position: Int) {
            fragment.recycler?.announceForAccessibility("Annotation at position $position deleted")
        }

        /** Moves focus to the row at position, once its holder has been laid out. */
        @JvmStatic
        fun focusItemAt(fragment: AnnotationListFragment, position: Int) {
            fragment.recycler?.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
        }
    }

    private val annotationTypeMessage: String
        get() = when (getAnnotationType()) {
            AnnotationType.HIGHLIGHT -> getString(R.string.highlights)
            AnnotationType.PLACEMARK -> getString(R.string.placemarks)
            AnnotationType.NOTE -> getString(R.string.notes)
        }
    /**
     * The adapter reports emptiness here: empty shows the empty view with the type's "no
     * annotations" text, non-empty shows the list again.
     */
    private val dataObserver = object : AnnotationItemAdapter.AnnotationDataObserver {
        override fun isEmpty(isEmpty: Boolean) {
            if (isEmpty) {
                showEmptyListView(null)
            } else {
                toggleViewVisibility(false)
            }
        }
    }

    /**
     * Checks run in order, and the first one that fails shows its message and stops, so a book
     * with no chapters reports that even when its spine is unstable too. The list gets the adapter
     * only when every check passes.
     */
    private fun renderUI() {
        if (!rendererPresenter.book.isAnyChapterAvailable) {
            showError(getString(R.string.no_chapter_present_annotations_alert))
            return
        }
        if (!NativeGlue.hasStableSpine(rendererPresenter.book.containerRef)) {
            showError(getString(R.string.no_annotations_supported_alert))
            return
        }
        if (adapter == null) {
            showError(getString(R.string.sync_error_generic_message))
            return
        }

        recycler?.adapter = adapter

        // With data the adapter reloads; with none the empty view shows the type-specific text
        // without loading.
        if (getAnnotations().isNotEmpty()) {
            adapter?.updateData()
        } else {
            showEmptyListView(null)
        }
    }

    /**
     * A non-null error is logged and the user sees the generic sync message; null means the list
     * is simply empty.
     */
    private fun showEmptyListView(error: Throwable?) {
        toggleViewVisibility(true)
        emptyView!!.findViewById<TextView>(R.id.empty_msg_text_view)?.apply {
            if (error != null) {
                LogInstrumentation.e(TAG, "annotation error: ${error.message}")
                text = getString(R.string.sync_error_generic_message)
            } else {
                text = getString(R.string.empty_annotations_alert, annotationTypeMessage)
            }
        }
    }

    private fun showError(errorText: String) {
        if (emptyView == null) {
            LogInstrumentation.e(TAG, "showError() failed to display error text")
            return
        }
        toggleViewVisibility(true) // Ensure the empty/error view is visible
        emptyView!!.findViewById<TextView>(R.id.empty_msg_text_view)?.text = errorText
    }

    /**
     * Keeps exactly one of the two views visible; if either view is missing, it logs and changes
     * neither.
     */
    private fun toggleViewVisibility(showEmptyView: Boolean) {
        if (emptyView == null || recycler == null) {
            LogInstrumentation.e(TAG, "toggleViewVisibility() failed to toggle between empty and non-empty view")
            return
        }
        emptyView?.visibleOrGone(showEmptyView)
        recycler?.visibleOrGone(!showEmptyView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        emptyView = rootView?.findViewById(R.id.empty_view_container)

        // The data manager is told the annotation type before the adapter that reads through the
        // same presenter is built.
        rendererPresenter.annotationsDataMgr()?.setAnnotationType(getAnnotationType())
        adapter = AnnotationItemAdapter(requireContext(), getAnnotationType(), rendererPresenter, dataObserver)

        recycler = getAnnotationsView(rootView).also { recyclerView ->
            recyclerView?.apply {
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                layoutManager = LinearLayoutManager(context)
                itemAnimator = null
            }
        }
        // The swipe callback is built here because its drawables need an attached context.
        adapter?.also { adapter ->
            ItemTouchHelper(SwipeToDeleteCallback(adapter)).attachToRecyclerView(recycler)
        }

        // renderUI needs both the adapter and the recycler assigned, so it runs last. The bus
        // registration is undone in onDestroyView.
        renderUI()
        BusProvider.register(eventSubscriber)
        
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyAdapter()
        BusProvider.unregister(eventSubscriber)
    }

    fun onEmptyAnnotationsEventReceived(error: Throwable?) {
        if (!rendererPresenter.book.isAnyChapterAvailable) {
            showError(getString(R.string.no_chapter_present_annotations_alert))
            return
        }

        // Skips the update when the fragment is detached, since the message text is read from
        // resources.
        if (activity != null && isAdded)
            showEmptyListView(error)
    }

    fun onNewAnnotationsEventReceived() {
        if (!rendererPresenter.book.isAnyChapterAvailable) {
            showError(getString(R.string.no_chapter_present_annotations_alert))
            return
        }

        // Shows the list before reloading, so rows added to a previously empty list become
        // visible.
        if (adapter != null) {
            toggleViewVisibility(false)
            adapter!!.updateData()
        }
    }

    /**
     * Rows can only be swiped left. Up and down are passed as drag directions, but onMove refuses
     * every move.
     */
    inner class SwipeToDeleteCallback(private val adapter: AnnotationItemAdapter) : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN,
        ItemTouchHelper.LEFT
    ) {
        private val icon: Drawable? = requireContext().getDrawable(R.drawable.reader_delete)?.apply {
            setColorFilter(activity!!.getColor(R.color.reader_spec_c9), PorterDuff.Mode.MULTIPLY)
        }
        private val background: Drawable = ColorDrawable(requireContext().getColor(R.color.reader_spec_c10))

        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return when {
                // Rows of view type 0 get no swipe directions, so they cannot be deleted.
                viewHolder.itemViewType == 0 -> 0
                else -> super.getSwipeDirs(recyclerView, viewHolder)
            }
        }

        override fun onMove(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            return false // Not handling move actions
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // Runnables posted to the recycler run on a later pass of the main loop, so the
            // announcement is posted before deleteItem but runs after it.
            val position = viewHolder.bindingAdapterPosition
            
            // Announce the item being deleted
            recycler?.post(SwipeToDeleteRunnable(this@AnnotationListFragment, position, 1))
            
            // Perform the deletion
            adapter.deleteItem(position)
    
            // Move focus to the neighbouring item, or announce the empty state
            recycler?.post {
                // Picks the row to focus after deletion. With 3 rows, deleting position 2 leaves 2
                // rows, so focus goes to 1. Deleting position 1 keeps 1, which is now the former
                // next row. Deleting the only row gives -1, and the empty message is announced
                // instead.
                val newPosition = if (position >= adapter.itemCount) {
                    if (position > 0) position - 1 else -1
                } else position

                if (newPosition != -1) {
                    recycler?.scrollToPosition(newPosition)
                    recycler?.post(SwipeToDeleteRunnable(this@AnnotationListFragment, newPosition, 0))
                } else {
                    with(rootView?.findViewById<TextView>(R.id.empty_msg_text_view)) {
                        this?.announceForAccessibility(this?.text)
                    }
                }
            }
        }

        override fun onChildDraw(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            val itemView = viewHolder.itemView

            // Raise the swiped item above its siblings
            if (isCurrentlyActive && itemView.getTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation) == null) {
                val originalElevation = ViewCompat.getElevation(itemView)
                var maxAbsElevation = 0f
                for (i in 0 until recyclerView.childCount) {
                    recyclerView.getChildAt(i).let { childView ->
                        if (childView !== itemView) {
                            val childElevation = ViewCompat.getElevation(childView)
                            if (childElevation > maxAbsElevation) {
                                maxAbsElevation = childElevation
                            }
                        }
                    }
                }
                ViewCompat.setElevation(itemView, maxAbsElevation + 1f)
                itemView.setTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation, originalElevation)
            }

            itemView.translationX = dX
            itemView.translationY = dY

            // The icon is centred vertically and inset from the row's right edge. For a row with
            // top 100 and height 80 and a 24px icon, the icon spans 128 to 152. The red area grows
            // from right + dX to right, so dX = -200 on a row ending at 1080 covers 880 to 1080.
            if (dX < 0f) { // Swiping left
                with(viewHolder.itemView) {
                    if (icon != null) {
                        val iconMargin = (this@AnnotationListFragment.resources.getDimension(R.dimen.reader_swipe_delete_icon_margin)).toInt()
                        var iconTop = top + (height - icon.intrinsicHeight) / 2
                        var iconBottom = iconTop + icon.intrinsicHeight
                        val iconLeft = right - iconMargin - icon.intrinsicWidth
                        val iconRight = right - iconMargin
                        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
                    }

                    this@SwipeToDeleteCallback.background.setBounds(right + dX.toInt(), top, right, bottom)
                }
            } else if (!(dX > 0f)) { // Not swiping
                icon?.setBounds(0, 0, 0, 0)
                background.setBounds(0, 0, 0, 0)
            }
            background.draw(canvas)
            icon?.draw(canvas)
        }

    }

    private val eventSubscriber = EventSubscriber()

    inner class EventSubscriber {
        @Subscribe
        fun onAnnotationDataManagerRefreshEvent(event: OnAnnotationDataManagerRefreshEvent) {
            adapter?.updateData()
        }

        /** In the list screen, a picked annotation is shown in the reader, and the list closes. */
        @Subscribe
        fun onAnnotationItemClicked(event: AnnotationItemClickedEvent) {
            // Without a render controller, clicks are ignored here.
            val controller = renderController ?: return
            controller.showLocation(event.cfi)
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener removes itself on its first layout pass, so focus is requested once per
        // resume. The one-second delay gives the first row's holder time to be bound.
        if (getAnnotations().isNotEmpty()) {
            recycler?.scrollToPosition(0)
            recycler?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    recycler?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                    // Request focus and selection on the first item
                    recycler?.findViewHolderForAdapterPosition(0)?.itemView?.apply {
                        postDelayed({
                            requestFocus()
                            isSelected = true
                        }, 1000)
                    }
                }
            })
        } else {
            // After half a second, when accessibility is on, the empty text is sent as a
            // window-state-changed event so screen readers speak it.
            Handler(Looper.getMainLooper()).postDelayed({
                // Announce the empty list to accessibility services
                if (accessibilityManager?.isEnabled == true) {
                    val accessibilityEvent = getString(R.string.empty_annotations_alert, annotationTypeMessage)
                    AccessibilityEvent.obtain().run {
                        eventType = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                        className = this@AnnotationListFragment.javaClass.name
                        packageName = context?.packageName
                        text.add(accessibilityEvent)
                        accessibilityManager?.sendAccessibilityEvent(this)
                    }
                }
            }, 500)
        }

        // Posted on every resume, not only the first, with this subclass's screen name.
        BusProvider
            .post(
                ScreenViewEvent(
                    getScreenName(),
                    activity
                )
            )
    }
}
