package com.landeto.ePubReader.android.viewRenderer.customization

import android.view.View
import com.example.readerlib.R

/**
 * The buttons of the annotation popup (layout annotations_pop_up_menu) that a host may hide
 * (RendererCustomizationManager.setAnnotationPopupButtonsVisibility): the four highlight colours,
 * notes, placemarks, and the dividers between the popup's sections.
 */
class AnnotationPopupButtons(private val popupView: View) {

    fun yellowButton(): View = popupView.findViewById(R.id.highlight_yellow_option)

    fun greenButton(): View = popupView.findViewById(R.id.highlight_green_option)

    fun blueButton(): View = popupView.findViewById(R.id.highlight_blue_option)

    fun pinkButton(): View = popupView.findViewById(R.id.highlight_pink_option)

    fun notesButton(): View = popupView.findViewById(R.id.action_notes)

    fun placemarkButton(): View = popupView.findViewById(R.id.action_placemarks)

    /** The dividers between the popup's sections. */
    fun dividers(): List<View> =
        DIVIDER_IDS.toList().mapNotNull { popupView.findViewById<View>(it) }

    companion object {
        private val DIVIDER_IDS = intArrayOf(
            R.id.annotation_popup_divider_colors,
            R.id.annotation_popup_divider_notes,
            R.id.annotation_popup_divider_placemarks
        )
    }
}
