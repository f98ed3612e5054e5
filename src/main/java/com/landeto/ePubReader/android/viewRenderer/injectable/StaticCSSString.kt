package com.landeto.ePubReader.android.viewRenderer.injectable

/** A fixed piece of CSS, injected as a style tag. */
class StaticCSSString(private val css: String) : InjectableScript {
    override fun getDomNode(): String = "<style type=\"text/css\">$css</style>"
}
