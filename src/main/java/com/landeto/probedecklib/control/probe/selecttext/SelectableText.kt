/*
 * Holds one selectable token of a select-text probe, with its start and end indexes and whether it
 * is selected. Each read of currentBackgroundSet picks the selected or default set from the
 * current value of selected.
 */
package com.landeto.probedecklib.control.probe.selecttext

import android.text.style.ForegroundColorSpan
import com.landeto.probedecklib.control.views.roundedbgtextview.BackgroundSet
import com.landeto.probedecklib.model.probe.SelectTextProbe

class SelectableText(
    val textToken: SelectTextProbe.SelectText,
    var selected: Boolean = false,
    val startIndex: Int,
    val endIndex: Int,
    private val defaultBackgroundSet: BackgroundSet,
    private val selectedBackgroundSet: BackgroundSet) {

    /**
     * Fixed at construction; it is null when the token has no associated answer or answer text.
     */
    val length: Int? = textToken.associatedAnswer?.answerText?.length
    var colorSpan: ForegroundColorSpan? = null

    val currentBackgroundSet get() = if (selected) selectedBackgroundSet else defaultBackgroundSet
}
