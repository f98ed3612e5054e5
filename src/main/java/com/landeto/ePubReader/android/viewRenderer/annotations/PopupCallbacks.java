package com.landeto.ePubReader.android.viewRenderer.annotations;

import android.content.DialogInterface;
import android.view.View;

/**
 * What the annotation popup needs from the screen that shows it: where it may be placed, the web
 * view it sits over, and the actions it starts.
 */
public interface PopupCallbacks {

    /** Width of the popup's arrow, in pixels. */
    float getPopupArrowWidth();

    /** Corner radius of the popup's frame, in pixels; the arrow stays clear of the corners. */
    float getPopUpCornerRadius();

    /** The view the popup is shown over, or null when the page is gone. */
    View getContentView();

    /** Highest screen y the popup may take (below the toolbar). */
    int display_getTopEdge();

    /** Lowest screen y the popup may reach (above the bottom toolbar). */
    int display_getBottomEdge();

    /** Height of a display cutout above the content, subtracted from page coordinates. */
    int display_getCutoutOffset();

    /** Sets the page web view's importantForAccessibility mode. */
    void webView_setImportantForAccessibility(int mode);

    boolean isTalkbackOn();

    /**
     * Asks whether annotations that failed to load are removed or detached; each listener runs for
     * its button.
     */
    void showAlertDeleteBadAnnotations(DialogInterface.OnClickListener onRemove, DialogInterface.OnClickListener onDetach);

    /** Reads the text aloud. */
    void launchTTS(String text);
}
