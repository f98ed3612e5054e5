package com.landeto.ePubReader.android.events

/** A page script module finished initializing. */
class ModuleInitializedEvent(private val moduleName: String) {
    /** The module's name, e.g. "smartbookModule". */
    fun name(): String = moduleName
}
