package com.landeto.ePubReader.android.events

/**
 * A glossary entry or footnote was read and can be shown: where it came from (page path), its id
 * in that page, and the item (a GlossaryItem or FootNoteItem).
 */
class ContentItemReadyEvent(val path: String?, val itemId: String?, val item: Any?)
