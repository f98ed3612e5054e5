/*
 * Sits between a window and its existing callback: it logs each window event and passes it on
 * unchanged, returning whatever the wrapped callback returns. Touch events are also given to a
 * gesture detector, but only after the wrapped callback has handled them, and the detector never
 * changes the result. When the window detaches, the supplied removal function is called with the
 * stored hash code before the wrapped callback is told, so the owner can drop this window from its
 * tracking.
 */
package sdk.pendo.io.viewscan

import android.view.ActionMode
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import sdk.pendo.io.logging.PendoLogger

/**
 * The wrapped callback may be null. In that case every Boolean method returns false, the methods
 * returning View or ActionMode return null, and the Unit methods do nothing. The windowHashCode is
 * used only as the argument passed to removeWindowFromList.
 */
class PendoWindowCallback(
    private val originalCallback: Window.Callback?,
    private val gestureDetector: GestureDetector,
    private val windowHashCode: Int,
    private val removeWindowFromList: (windowHashCode: Int) -> Unit,
) : Window.Callback {

    override fun onSearchRequested(): Boolean {
        PendoLogger.d(TAG, "onSearchRequested ")
        // Elvis fallback pattern used throughout: a missing wrapped callback reads as "not
        // handled" (false).
        return originalCallback?.onSearchRequested() ?: false
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        PendoLogger.d(TAG, "onWindowStartingActionMode $callback")
        return originalCallback?.onWindowStartingActionMode(callback)
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        PendoLogger.d(TAG, "onSearchRequested $searchEvent")
        return originalCallback?.onSearchRequested(searchEvent) ?: false
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        PendoLogger.d(TAG, "onWindowStartingActionMode $callback $type")
        return originalCallback?.onWindowStartingActionMode(callback, type)
    }

    /**
     * Gives callers the callback this wrapper stands in front of, which may be null.
     */
    fun getOriginalCallback(): Window.Callback? {
        return originalCallback
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchGenericMotionEvent $event")
        return originalCallback?.dispatchGenericMotionEvent(event) ?: false
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchKeyEvent $event")
        return originalCallback?.dispatchKeyEvent(event) ?: false
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchKeyShortcutEvent $event")
        return originalCallback?.dispatchKeyShortcutEvent(event) ?: false
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchPopulateAccessibilityEvent $event")
        return originalCallback?.dispatchPopulateAccessibilityEvent(event) ?: false
    }

    /**
     * The Boolean result always comes from the wrapped callback; the gesture detector only
     * observes the event.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchTouchEvent $event, originalCallback $originalCallback")

        // Handle null event
        if (event == null) {
            // A null event goes straight to the wrapped callback and skips the gesture detector,
            // since MotionEvent.obtain needs a real event to copy.
            return originalCallback?.dispatchTouchEvent(null) ?: false
        }

        // Copy taken before the original callback handles the event; the copy goes to the gesture detector
        val eventCopy = MotionEvent.obtain(event)
        // The wrapped callback runs first, so the app's own touch handling and its return value do
        // not wait on or depend on the gesture detector.
        val result = originalCallback?.dispatchTouchEvent(event) ?: false

        try {
            gestureDetector.onTouchEvent(eventCopy)
        } catch (e: Exception) {
            PendoLogger.e(TAG, "Error processing touch event in gestureDetector", e)
        }

        return result
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        PendoLogger.d(TAG, "dispatchTrackballEvent $event")
        return originalCallback?.dispatchTrackballEvent(event) ?: false
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        PendoLogger.d(TAG, "onActionModeFinished $mode")
        originalCallback?.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        PendoLogger.d(TAG, "onActionModeStarted $mode")
        originalCallback?.onActionModeStarted(mode)
    }

    override fun onAttachedToWindow() {
        PendoLogger.d(TAG, "onAttachedToWindow ")
        originalCallback?.onAttachedToWindow()
    }

    override fun onContentChanged() {
        PendoLogger.d(TAG, "onContentChanged")
        originalCallback?.onContentChanged()
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        PendoLogger.d(TAG, "onCreatePanelMenu $featureId $menu")
        return originalCallback?.onCreatePanelMenu(featureId, menu) ?: false
    }

    /**
     * Returns null when there is no wrapped callback, which leaves the window to build the panel
     * view by its own default path.
     */
    override fun onCreatePanelView(featureId: Int): View? {
        PendoLogger.d(TAG, "onCreatePanelView $featureId")
        return originalCallback?.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() {
        PendoLogger.d(TAG, "onDetachedFromWindow ")
        // Removal happens before forwarding and whether or not a wrapped callback exists. This
        // means the owner's list is updated even if the wrapped callback throws.
        removeWindowFromList(windowHashCode)
        originalCallback?.onDetachedFromWindow()
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        PendoLogger.d(TAG, "onMenuItemSelected $featureId $item")
        return originalCallback?.onMenuItemSelected(featureId, item) ?: false
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        PendoLogger.d(TAG, "onMenuOpened $featureId $menu")
        return originalCallback?.onMenuOpened(featureId, menu) ?: false
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        PendoLogger.d(TAG, "onPanelClosed $featureId $menu")
        originalCallback?.onPanelClosed(featureId, menu)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        PendoLogger.d(TAG, "onPreparePanel $featureId $view $menu")
        return originalCallback?.onPreparePanel(featureId, view, menu) ?: false
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        PendoLogger.d(TAG, "onWindowAttributesChanged $attrs")
        originalCallback?.onWindowAttributesChanged(attrs)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        PendoLogger.d(TAG, "onWindowFocusChanged $hasFocus, originalCallback $originalCallback")
        // Only logs and forwards; focus changes do not reach the gesture detector or touch the
        // window list.
        originalCallback?.onWindowFocusChanged(hasFocus)
    }

    companion object {
        /**
         * One tag shared by every log line here, so all events from this wrapper can be filtered
         * together.
         */
        private const val TAG = "PendoWindowCallback"
    }
}
