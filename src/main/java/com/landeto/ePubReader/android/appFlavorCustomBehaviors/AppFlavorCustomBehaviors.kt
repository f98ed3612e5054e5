package com.landeto.ePubReader.android.appFlavorCustomBehaviors

/** What differs between the apps (flavors) that host the reader. */
interface AppFlavorCustomBehaviors {
    /** The port of the local web server that serves the book's pages. */
    fun createWebServerPortNumber(): Int
}
