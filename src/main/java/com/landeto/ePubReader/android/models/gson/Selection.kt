package com.landeto.ePubReader.android.models.gson

/** A range of text selected in a page: its location (a CFI string) and the text itself. */
open class Selection(open var cfiStringRep: String, open var text: String)
