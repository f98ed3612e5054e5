package com.landeto.probedecklib.control.probeText

import com.landeto.probedecklib.control.probe.matching.utils.ResourceTemplate

/**
 * A kind of content a probe's text may hold. A kind that needs scripts in the page (math, music)
 * says whether a text holds it and fills the HTML template's parameters for it.
 */
interface ProbeTextContent {

    /** Whether text holds an element of this kind; a null text holds none. */
    fun containsElement(text: String?): Boolean

    /**
     * Fills the template's placeholders that this kind owns for a page whose body is content.
     * A page without this kind of element gets its placeholders emptied.
     */
    fun replaceParameters(content: String?, template: ResourceTemplate)
}
