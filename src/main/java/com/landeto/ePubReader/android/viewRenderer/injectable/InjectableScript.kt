package com.landeto.ePubReader.android.viewRenderer.injectable

/** Markup a host adds to the head of every page the reader serves (a style or script tag). */
interface InjectableScript {
    fun getDomNode(): String
}
