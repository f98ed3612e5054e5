package com.landeto.ePubReader.android.viewRenderer.widget

import com.landeto.ePubReader.android.annotations.dataMgr.JSExecutableDataMgr

/** Keeps the state of a book's interactive widgets and gives it back to their pages. */
abstract class WidgetDataMgr : JSExecutableDataMgr()
