package com.landeto.ePubReader.android.pageSpread.utils

/** The action for a page slot that holds no page (the right side of a portrait spread): nothing to highlight. */
class EmptySearchHighlightAction : SearchHighlightAction {
    override fun perform() {
    }
}
