package com.landeto.probedecklib.control.probe.matching

/**
 * The look of a choice cell on a matching card. Tapping a choice makes it Selected and every other
 * choice Highlighted (a place it can move to); tapping a highlighted choice swaps the two and all
 * return to NotHighlighted.
 */
enum class ChoiceState {
    NotHighlighted,
    Highlighted,
    Selected
}
