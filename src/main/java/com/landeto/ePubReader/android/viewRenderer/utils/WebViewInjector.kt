package com.landeto.ePubReader.android.viewRenderer.utils

import android.webkit.WebView

import com.landeto.ePubReader.android.utils.Constants

/**
 * Asset URLs are built from the local server host and the given port plus a fixed asset path, with
 * stylesheets under css/ and scripts under js/.
 */
internal class WebViewInjector(webServerPortNumber: Int) {

    /*Static Injectable Resources*/

    val assetMainDirectory: String = Constants.getLocalHostWithPort(webServerPortNumber) + "hardcoded_assets_path/"

    /**
     * Injects the enhanced glossary stylesheet into the given WebView.
     */
    fun injectEnhancedGlossaryCSS(glossaryWebView: WebView) {
        // The path replaces the placeholder in CSS_TEMPLATE. The "javascript:" prefix makes
        // loadUrl run the text as script, which appends a stylesheet link to the page body.
        val enhancedGlossaryCSSPath = assetMainDirectory + "css/" + "enhancedGlossary.css"
        val enhancedGlossaryCssScript = CssWords.CSS_TEMPLATE.replace(CssWords.PATH_TOKEN, enhancedGlossaryCSSPath)
        val jsScript = JsWords.JS_PREFIX + enhancedGlossaryCssScript
        // Posted so that loadUrl runs on the view's message queue, after any work already queued
        // there.
        glossaryWebView.post {
            glossaryWebView.loadUrl(jsScript)
        }
    }

    /***
     * This method generates the html content as a String.
     * Adds the style sheets and js files provided in parameters.
     * epubHtml is inserted inside the <body> tag.
     * Method returns the prepared html content.
     */
    fun prepareEpubHtml(term: String, epubHtml: String, cssFiles: List<String>?, jsFiles: List<String>?): String {

        // The parameter is read-only, so the patched copy is kept here.
        var epubHtmlRef = epubHtml

        // Insert controlList to hide video download button
        val controlList = " controlsList=\"nodownload\" "

        val regexMatcher = "video controls=\"true\""
        // Only the first exact match is patched, double quotes included. When it is absent,
        // indexOf gives -1 and the markup is left as is. For example, <video controls="true">
        // becomes <video controls="true" controlsList="nodownload" >.
        val buttonInsertionAt = epubHtmlRef.indexOf(regexMatcher, 0)

        if (buttonInsertionAt >= 0) {
            // Insert controlList text after the controls=true string
            epubHtmlRef = epubHtmlRef.substring(
                    0,
                    buttonInsertionAt + regexMatcher.length
                    ) + controlList + epubHtmlRef.substring(buttonInsertionAt + regexMatcher.length, epubHtmlRef.length)
        }

        // Stylesheets go in the head. Scripts go after the content and the hidden term span, so
        // they run once both are parsed.
        val htmlScroll = StringBuilder()
        htmlScroll.append("<?xml version='1.0' encoding='UTF-8' ?>")
        htmlScroll.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">")
        htmlScroll.append("<head>")

        // Inject static CSS files
        cssFiles?.let {
            // A null or empty list adds no link tags.
            it.forEach {
                htmlScroll.append("<link type=\"text/css\" rel=\"stylesheet\" title=\"default\" href=\"")
                        .append(assetMainDirectory + "css/" + it)
                        .append("\"/>")
            }
        }
        htmlScroll.append("</head><body>")
        htmlScroll.append(epubHtmlRef)
        htmlScroll.append("<span id=\"headerTerm\" hidden>" + term + "</span>")

        // Inject static JS files
        jsFiles?.let {
            it.forEach {
                htmlScroll.append("<script src=\"")
                        .append(assetMainDirectory + "js/" + it.toString())
                        .append("\"></script>")
            }
        }
        htmlScroll.append("</body></html>")
        return htmlScroll.toString()
    }

    /***
     * This method generates the html content as a String for a long description.
     * Adds the style sheets and js files from parameters.
     * The title and epubHtml are inserted inside the <body> tag.
     * Method returns the prepared html content.
     */

    fun prepareLongDescription(title: String, epubHtml: String, cssFiles: List<String>?, jsFiles: List<String>?): String {

        // Same layout as prepareEpubHtml, but with a title heading instead of the hidden term
        // span, and no video patch.
        val htmlScroll = StringBuilder()

        htmlScroll.append("<?xml version='1.0' encoding='UTF-8' ?>")
        htmlScroll.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">")
        htmlScroll.append("<head>")

        // Inject static CSS files
        if(cssFiles != null && cssFiles.isNotEmpty()) {
            cssFiles.forEach {
                htmlScroll.append("<link type=\"text/css\" rel=\"stylesheet\" title=\"default\" href=\"")
                        .append(assetMainDirectory + "css/" + it)
                        .append("\"/>")
            }
        }
        htmlScroll.append("</head><body>")
        htmlScroll.append("<h3>"+title+"</h3>")
        htmlScroll.append(epubHtml)

        // Inject static JS files
        if(jsFiles != null && jsFiles.isNotEmpty()) {
            jsFiles.forEach {
                htmlScroll.append("<script src=\"")
                        .append(assetMainDirectory + "js/" + it)
                        .append("\"></script>")
            }
        }
        htmlScroll.append("</body></html>")
        return htmlScroll.toString()
    }

    /**
     * PATH_TOKEN must match the placeholder text in SCRIPT_SOURCE, or replace leaves the path
     * unset.
     */
    object JsWords {
        const val JS_PREFIX = "javascript:"
        const val CREATE_ELEMENT = "var script_tag = document.createElement('script');"
        const val SCRIPT_SOURCE = "script_tag.src = \"<path>\";"
        const val APPEND_ELEMENT = "document.body.appendChild(script_tag);"
        const val SCRIPT_TEMPLATE = CREATE_ELEMENT + SCRIPT_SOURCE + APPEND_ELEMENT
        const val PATH_TOKEN = "<path>"
    }

    /**
     * PATH_TOKEN must match the placeholder in CSS_HREF, or replace leaves the href unset.
     */
    object CssWords {
        const val CREATE_ELEMENT = "var link = document.createElement('link');"
        const val CSS_META_INFO = "link.rel=\"stylesheet\";link.type=\"text/css\";"
        const val CSS_HREF = "link.href = \"<path>\";"
        const val APPEND_ELEMENT = "document.body.appendChild(link);"
        const val CSS_TEMPLATE = CREATE_ELEMENT + CSS_META_INFO + CSS_HREF + APPEND_ELEMENT
        const val PATH_TOKEN = "<path>"
    }
}
