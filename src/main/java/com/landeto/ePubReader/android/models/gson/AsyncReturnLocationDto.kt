package com.landeto.ePubReader.android.models.gson

/** The reply to a page script's location request: the spine index (-1 when unknown) and its document id. */
class AsyncReturnLocationDto(val spineIndex: Int, val documentId: String?)
