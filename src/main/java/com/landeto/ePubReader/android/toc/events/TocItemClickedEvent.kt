package com.landeto.ePubReader.android.toc.events

import com.landeto.ePubReader.android.models.TocNode

/** The learner picked an entry of the table of contents (in the chapter group groupPosition). */
class TocItemClickedEvent(val tocNode: TocNode, val groupPosition: Int)
