package com.landeto.ePubReader.android.events

import com.landeto.ePubReader.android.models.gson.EpubUtterance

/** The page script sent the text of the page to read aloud, in reading order. */
class UtteranceListEvent(utterances: List<EpubUtterance>?) {
    /** The utterances keyed by id, in the order the page sent them. */
    val texts: MutableMap<String, EpubUtterance> = LinkedHashMap<String, EpubUtterance>().apply {
        utterances?.forEach { put(it.id, it) }
    }
}
