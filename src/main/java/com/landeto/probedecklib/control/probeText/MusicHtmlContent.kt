package com.landeto.probedecklib.control.probeText

import com.landeto.probedecklib.control.probe.matching.utils.ResourceTemplate

/**
 * Music notation in a probe's text (an element of class "music" holding ABC notation), which a
 * script rendered in a web view draws. serverUrl is the root of the local server that serves the
 * rendering scripts (MusicRenderWebServer).
 */
class MusicHtmlContent(private val serverUrl: String) : ProbeTextContent {

    override fun containsElement(text: String?): Boolean =
        text != null && MUSIC_ELEMENT.containsMatchIn(text)

    /** The address of the script that renders the music elements of a page. */
    fun musicScriptUrl(): String = serverUrl + MUSIC_SCRIPT

    /** A page with music gets the rendering script in its "musicScript" slot. */
    override fun replaceParameters(content: String?, template: ResourceTemplate) {
        template.replacePlaceholder(
            "musicScript",
            if (containsElement(content)) "<script type=\"text/javascript\" src=\"${musicScriptUrl()}\"></script>" else ""
        )
    }

    private companion object {
        const val MUSIC_SCRIPT = "music/render-music.js"
        val MUSIC_ELEMENT = Regex("<[a-zA-Z]+[^>]*\\sclass=\"[^\"]*\\bmusic\\b[^\"]*\"", RegexOption.IGNORE_CASE)
    }
}
