/*
 * Builds the accessibility node for a CellShapeRight cell and leaves other views with the default
 * node. The cell's choice, its connected row and its choice state go through MatchingAccessibility
 * to produce a text and a hint. Cells that draw their own accessible content get that text as a
 * state description, and other cells get it as a content description. Resource strings are loaded
 * once per node and shared by every helper. The companion helpers also load their own strings when
 * called without a MatchingStrings.
 */
package com.landeto.probedecklib.control.probe.matching

import android.content.Context
import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import com.landeto.probedecklib.R

/**
 * Supplies accessibility information for matching cells.
 */
class MatchingCellAccessibilityDelegate : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        // The base call runs first so that this method's description, selection and click changes
        // replace the default values it fills in.
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Views that are not CellShapeRight keep only the node information the base class
        // supplied.
        if (host !is CellShapeRight) return
        // Resolve the localized strings once and reuse them for the label
        // and the hint.
        val strings = matchingStrings(host.context)
        val hint = instructionFor(host, strings)
        // Cells that render their own accessible content only describe their
        // match, and only when that description is not blank.
        if (host.rendersOwnAccessibleContent) {
            val combined = MatchingAccessibility.description(matchFor(host, strings), hint)
            if (combined.isNotBlank()) info.setStateDescription(combined)
        } else {
            val combined = MatchingAccessibility.description(labelFor(host, strings), hint)
            info.setContentDescription(combined)
        }
        // unwrap exposes the platform node, and the cell is reported as selected only while its
        // state is Selected.
        info.unwrap().isSelected = host.currentChoiceState == ChoiceState.Selected
        // Adjust the click action for cells that are not interactive.
        if (!host.isMatchingInteractive()) {
            info.setClickable(false)
            // The clickable flag and the click action are both cleared, so the node neither
            // reports nor offers a click.
            info.removeAction(AccessibilityActionCompat.ACTION_CLICK)
        }
    }

    companion object {
        /**
         * When the strings argument is left out, each call loads the strings again from the cell's
         * context.
         */
        fun instructionFor(
            cell: CellShapeRight,
            strings: MatchingStrings = matchingStrings(cell.context)
        ): String? = MatchingAccessibility.hint(
            cell.currentChoiceState,
            cell.isMatchingInteractive(),
            cell.selectedChoiceAccessibilityText,
            strings
        )

        /**
         * A cell with no connected row passes a null prompt, and isNoMatchRow is false.
         */
        fun labelFor(
            cell: CellShapeRight,
            strings: MatchingStrings = matchingStrings(cell.context)
        ): String = MatchingAccessibility.label(
            cell.choiceAccessibilityText,
            cell.connectedRow?.promptAccessibilityText,
            cell.connectedRow?.isNoMatchRow ?: false,
            cell.currentChoiceState,
            strings
        )

        /**
         * The choice text is empty, so this label comes only from the connected row's prompt, the
         * no-match flag and the cell state.
         */
        fun matchFor(
            cell: CellShapeRight,
            strings: MatchingStrings = matchingStrings(cell.context)
        ): String = MatchingAccessibility.label(
            choiceText = "",
            promptText = cell.connectedRow?.promptAccessibilityText,
            isNoMatchRow = cell.connectedRow?.isNoMatchRow ?: false,
            state = cell.currentChoiceState,
            strings = strings
        )

        /** Keeps every matching-specific announcement localized in one place. */
        fun matchingStrings(context: Context): MatchingStrings =
            MatchingStrings(
                matchedWithFormat = context.getString(R.string.accessibility_matching_matched_with),
                notMatchedFormat = context.getString(R.string.accessibility_matching_not_matched),
                changeMatchHint = context.getString(R.string.accessibility_matching_change_hint),
                selectedMatchHint = context.getString(R.string.accessibility_matching_selected_hint),
                switchHintFormat = context.getString(R.string.accessibility_matching_switch_hint)
            )
    }
}
