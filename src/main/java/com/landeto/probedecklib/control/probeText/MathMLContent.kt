package com.landeto.probedecklib.control.probeText

import com.landeto.probedecklib.control.probe.matching.utils.ResourceTemplate

/**
 * MathML in a probe's text, which MathJax renders in a web view. serverUrl is the root of the
 * local server that serves the MathJax scripts (MathJaxWebServer).
 */
class MathMLContent(private val serverUrl: String) : ProbeTextContent {

    override fun containsElement(text: String?): Boolean =
        text != null && MATH_ELEMENT.containsMatchIn(text)

    /** The address of the MathJax script, configured for MathML input. */
    fun mathJaxUrl(): String = serverUrl + MATHJAX_SCRIPT

    /**
     * A page with math gets the MathJax script tag in its "mathJaxScript" slot; the tag's address
     * is the "mathJaxURLString" placeholder, which the caller fills with mathJaxUrl().
     */
    override fun replaceParameters(content: String?, template: ResourceTemplate) {
        template.replacePlaceholder(
            "mathJaxScript",
            if (containsElement(content)) "<script type=\"text/javascript\" src=\"{mathJaxURLString}\"></script>" else ""
        )
    }

    private companion object {
        const val MATHJAX_SCRIPT = "mathjax/MathJax.js?config=MML_HTMLorMML"
        val MATH_ELEMENT = Regex("<(m:)?math[\\s>]", RegexOption.IGNORE_CASE)
    }
}
