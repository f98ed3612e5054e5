package com.landeto.ePubReader.android.events

/** A page script module finished initializing. */
class ModuleInitializedEvent(val moduleName: String?)
