package com.landeto.probedecklib.control.probeText

import com.landeto.probedecklib.control.probe.matching.utils.ResourceTemplate

/**
 * Text with HTML markup but nothing that needs a script: it renders in a plain text view.
 */
class PlainProbeTextContent : ProbeTextContent {

    override fun containsElement(text: String?): Boolean =
        text != null && ELEMENT.containsMatchIn(text)

    /** Plain markup needs nothing in the page's head. */
    override fun replaceParameters(content: String?, template: ResourceTemplate) {
    }

    private companion object {
        /** An opening or closing HTML tag, e.g. "<b>", "</i>" or "<br/>". */
        val ELEMENT = Regex("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^>]*)?/?>")
    }
}
