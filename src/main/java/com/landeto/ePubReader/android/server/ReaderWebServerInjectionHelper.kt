/*
 * Builds the HTML text served for one book content file by reading and optionally decrypting the
 * file, parsing it once to capture the body element's attributes, rewriting parts of the markup,
 * and then inserting a block of stylesheet, script and icon tags just before the closing head tag.
 * Two shared StringBuilders hold the state for each request: one holds the document text and the
 * other collects the tags. init empties both, getStringFromFile calls init first, and
 * getStringFromFile is synchronized so that concurrent requests do not mix their text in these
 * buffers. setBook has to be called before getStringFromFile, because the body rewrite reads the
 * book's user role through a !! access. The rewrites run in a fixed order (video URLs,
 * long-description links, body class, dfn anchors), and only after all of them is the tag block
 * inserted.
 */
package com.landeto.ePubReader.android.server

import android.content.Context
import android.text.TextUtils
import com.example.readerlib.R
import com.landeto.ePubReader.android.dataprovider.AuthenticatedVideoUrlsHandler
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.server.decryption.Decryption
import com.landeto.ePubReader.android.server.decryption.DecryptionException
import com.landeto.ePubReader.android.utils.Constants
import com.landeto.ePubReader.android.viewRenderer.injectable.InjectableScript
import com.landeto.ePubReader.android.viewRenderer.utils.StringUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.StringReader
import java.nio.charset.StandardCharsets
import java.util.Locale
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.NamedNodeMap
import org.xml.sax.InputSource
import org.xml.sax.SAXException

/**
 * The port is used only to build assetMainDirectory, the localhost base URL from which every
 * injected CSS and JS href is formed.
 */
class ReaderWebServerInjectionHelper(portNumber: Int) {

    private val assetMainDirectory: String
    private var videoUrlsHandler: AuthenticatedVideoUrlsHandler? = null
    /**
     * Holds the document text during one request; each modify step returns a builder that is
     * stored back here for the next step.
     */
    private var inputFileStringBuilder: StringBuilder? = null
    /**
     * Collects the tags to inject, one per line, in the order they are appended; that order is the
     * order in which they appear inside the head.
     */
    private var toBeInjectedTagsBuilder: StringBuilder? = null
    /**
     * Attributes of the first body element from the DOM parse. The value is null when parsing
     * failed, and modifyBodyTag then falls back to inserting a class attribute as plain text.
     */
    private var bodyTagAttributes: NamedNodeMap? = null
    private var book: Book? = null
    /**
     * Empty by default, so no extra tags are added unless setInjectables supplies some.
     */
    private var injectables: Array<InjectableScript> = arrayOf()

    /**
     * These literals include the surrounding quotes, so they match only a whole quoted style value
     * such as style="display: none;".
     */
    private val noDisplayLiteral = "\"display: none;\""
    private val blockDisplayLiteral = "\"display: block;\""
    /**
     * Matches a quoted value that holds a single display declaration with any lowercase keyword,
     * with optional whitespace after the colon.
     */
    private val displayPropertyRegEx = "\"display:\\s*[a-z]+;\""

    init {
        init()
        assetMainDirectory = Constants.getLocalHostWithPort(portNumber) + "hardcoded_assets_path/"
        init()
    }

    @Synchronized
    fun getStringFromFile(inputFile: File,
                          relativePath: String,
                          containerRef: Long,
                          decryption: Decryption?,
                          context: Context): String {
        // Clears any text and tags left over from the previous request before new content is
        // appended.
        init()
        try {
            // The stream is closed by use once the bytes have been read.
            val encodedFileData = FileInputStream(inputFile).use { fileInputStream ->
                val fileData = ByteArray(fileInputStream.available())
                fileInputStream.read(fileData)
                fileData
            }
            val decodedFileData =
                decryptBytes(encodedFileData, containerRef, relativePath, decryption)

            // The bytes are decoded as UTF-8 whatever encoding the document declares; a null
            // result from the decryption step makes the !! throw.
            val xmlString = String(decodedFileData!!, StandardCharsets.UTF_8)
            // The parse runs before the text is buffered; its failures are only logged and leave
            // bodyTagAttributes null.
            extractXmlBodyTagAttributes(xmlString)
            inputFileStringBuilder!!.append(xmlString)

        } catch (e: DecryptionException) {
            // The server answers with its "content not available" page.
            e.printStackTrace()
            // The exception is rethrown after logging so the caller receives the failure; no tags
            // are built in that case.
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }

        // Append order sets the order of the tags in the head: stylesheets first, then the
        // generated accessibility CSS, then the inline mark rule and icon, and then the scripts.
        createAndAppendCSSTagUsingHref(assetMainDirectory + "css/annotations.css")
        createAndAppendCSSTagUsingHref(assetMainDirectory + "css/brokenImage.css")
        createAndAppendCSSTagUsingHref(assetMainDirectory + "css/teacherNotes.css")
        createAndAppendCSSTagUsingHref(assetMainDirectory + "css/assetCredits.css")
        createAndAppendCSSTagUsingHref(assetMainDirectory + "css/textToSpeech.css")
        createAndAppendCSSTagUsingHref(assetMainDirectory + "css/lexileLevels.css")
        createAndAppendAccessibilityHighlightsCSSString(context)
        createAndAppendCSSTagUsingString("mark { outline-color: transparent; }")
        createAndAppendTransparentFavIcon()
        // The vendor MathJax script, with its config query, precedes the inline x-mathjax-config
        // block and the local scripts.
        createAndAppendJSTag(assetMainDirectory + ASSET_FOLDER_JS_TAG + VENDOR_TAG + CDN_MATH_JAX_PATH)
        createAndAppendMathJaxConfigScriptTag()
        createAndAppendJSTag(assetMainDirectory + ASSET_FOLDER_JS_TAG + LOCAL_JS_FILE_PATH)
        createAndAppendJSTag(assetMainDirectory + ASSET_FOLDER_JS_TAG + LOCAL_TEACHER_NOTES_JS_FILE_PATH)

        // Tags from injectables go after all of the fixed tags.
        injectables.forEach { injectable ->
            appendTag(injectable.getDomNode())
        }

        // Each step works on the output of the step before it; the body step relies on
        // bodyTagAttributes captured during the parse above.
        inputFileStringBuilder = modifyVideoUrls(inputFileStringBuilder!!)
        inputFileStringBuilder = modifyForLongDescription(inputFileStringBuilder!!)
        inputFileStringBuilder = modifyBodyTag(inputFileStringBuilder!!)
        inputFileStringBuilder = modifyDFNTag(inputFileStringBuilder!!)
        // The tag block is read only after every append has been made.
        val tagsToBeInjected = toBeInjectedTagsBuilder!!.toString()
        return injectScriptTagsIntoFileString(inputFileStringBuilder!!, tagsToBeInjected)
    }

    private fun appendTag(tag: String) {
        toBeInjectedTagsBuilder!!.append(tag)
        toBeInjectedTagsBuilder!!.append("\n")
    }

    /**
     * Generates one hidden CSS rule for each combination of style selector and pseudo-element. The
     * rule's content text is made from the localized highlight, colour, note and placemark labels
     * plus a call to action, so that the webview can expose annotations as text.
     */
    private fun createAndAppendAccessibilityHighlightsCSSString(context: Context) {

        // For ePubs Accessibility Highlights for Webview should be applied using content attributes
        // e.g. content:"Purple Yellow Note Call to action"
        // highlightLabels and colorLabels are used to translate colour and highlight strings to localized human readable strings
        // Key = class name, Value = Human Readable Accessibility label
        val accessibilityHighlightLabels = AccessibilityHighlightLabels(context)
        val stringBuilder = StringBuilder()
        val highlightStyles = AccessibilityHighlightLabels.appendSuffixes(
            accessibilityHighlightLabels.highlightLabels.keys.toTypedArray(),
            accessibilityHighlightLabels.colorLabels.keys.toTypedArray()
        )
        val styles =
            AccessibilityHighlightLabels.appendSuffixes(highlightStyles, arrayOf("", ".note", ".placemark", ".note.placemark"))

        val frontBackFixes1 = arrayOf(
            ".annotation-start:before",
            ".annotation-start-end:before",
            ".annotation-start-end:after",
            ".annotation-end:after"
        )
        // The size is styles.size * 4. The outer loop runs over the pseudo-selectors, so with 10
        // styles, indices 0 to 9 end in .annotation-start:before and indices 10 to 19 end in
        // .annotation-start-end:before.
        val combinedStyles = Array(styles.size * frontBackFixes1.size) { "" }
        var offset = 0
        for (fix1 in frontBackFixes1) {

            for (style in styles) {
                combinedStyles[offset++] = style + fix1
            }
        }

        for (contentString in combinedStyles) {
            var color: String? = null
            var highlightType: String? = null
            val labels = ArrayList<String>()

            // When several keys occur in the selector, the last matching entry in map iteration
            // order wins; the same holds for colours below.
            for ((key, value) in accessibilityHighlightLabels.highlightLabels) {
                if (contentString.contains(key)) highlightType = value
            }
            for ((key, value) in accessibilityHighlightLabels.colorLabels) {
                if (contentString.contains(key)) color = value
            }
            // The combined highlight/colour label is added only when both a highlight type and a
            // colour were found.
            if (!(TextUtils.isEmpty(highlightType) || TextUtils.isEmpty(color))) {
                labels.add(
                    String.format(
                        accessibilityHighlightLabels.resources.getString(R.string.accessibility_highlight_formatter),
                        highlightType,
                        color
                    )
                )
            }
            // Each of these maps holds one entry. A selector ending in .note.placemark contains
            // both keys, so with a highlight and a colour found it yields three labels.
            val callToActions = HashMap<String, String>()
            callToActions[".note"] =
                accessibilityHighlightLabels.resources.getString(R.string.accessibility_note)
            for ((key, value) in callToActions) {
                if (contentString.contains(key)) labels.add(value)
            }
            val placemarks = HashMap<String, String>()
            placemarks[".placemark"] =
                accessibilityHighlightLabels.resources.getString(R.string.accessibility_placemark)
            for ((key, value) in placemarks) {
                if (contentString.contains(key)) labels.add(value)
            }

            val labelStrings = labels.toTypedArray()
            // Apply start/complete formatters
            var builder = StringBuilder()
            // Only the :before selectors count as beginnings, including
            // .annotation-start-end:before; every :after selector uses the complete formatters.
            val isStart = contentString.contains(":before")
            // With zero labels, or more than three, the format is empty; the builder then stays
            // empty and the content becomes just a space followed by the call to action.
            val format = when (labelStrings.size) {
                1 -> {
                    if (isStart) {
                        accessibilityHighlightLabels.resources.getString(R.string.accessibility_single_annotation_beginning_formatter)
                    } else {
                        accessibilityHighlightLabels.resources.getString(R.string.accessibility_single_annotation_complete_formatter)
                    }
                }

                2 -> {
                    if (isStart) {
                        accessibilityHighlightLabels.resources.getString(R.string.accessibility_two_annotation_beginning_formatter)
                    } else {
                        accessibilityHighlightLabels.resources.getString(R.string.accessibility_two_annotation_complete_formatter)
                    }
                }

                3 -> {
                    if (isStart) {
                        accessibilityHighlightLabels.resources.getString(R.string.accessibility_three_annotation_beginning_formatter)
                    } else {
                        accessibilityHighlightLabels.resources.getString(R.string.accessibility_three_annotation_complete_formatter)
                    }
                }

                else -> ""
            }

            // append returns the same builder, so this reassignment keeps the accumulated text.
            builder = when (labelStrings.size) {
                1 -> {
                    builder.append(String.format(format, labelStrings[0]))
                }

                2 -> {
                    builder.append(String.format(format, labelStrings[0], labelStrings[1]))
                }

                3 -> {
                    builder.append(
                        String.format(
                            format,
                            labelStrings[0],
                            labelStrings[1],
                            labelStrings[2]
                        )
                    )
                }

                else -> builder
            }

            val callToAction =
                accessibilityHighlightLabels.resources.getString(R.string.accessibility_call_to_action)
            // Each rule has the shape selector{ content:"labels callToAction"!important; opacity:
            // 0; font-size: 0; display:none; } and is followed by a newline.
            stringBuilder.append(contentString + "{ content:\"")
            builder.append(" ").append(callToAction)
            stringBuilder.append(builder.toString()).append("\"!important; opacity: 0; font-size: 0; display:none; } ")
            stringBuilder.append("\n")
        }
        val accessibilityCSSString = stringBuilder.toString()
        // All of the rules go into a single inline style tag.
        createAndAppendCSSTagUsingString(accessibilityCSSString)
    }

    private fun createAndAppendCSSTagUsingHref(cssHref: String) {
        // String.replace swaps every occurrence of the placeholder in the template for the href.
        val tag = CSS_TAG_TEMPLATE.replace(CSS_REPLACEMENT_TAG, cssHref)
        appendTag(tag)
    }

    private fun createAndAppendCSSTagUsingString(cssString: String) {
        val tag = "<style type=\"text/css\">$CSS_REPLACEMENT_TAG</style>".replace(CSS_REPLACEMENT_TAG, cssString)
        toBeInjectedTagsBuilder!!.append(tag)
        toBeInjectedTagsBuilder!!.append("\n")
    }

    private fun createAndAppendJSTag(jsSource: String) {
        val tag = JS_TAG_TEMPLATE.replace(JS_SOURCE_REPLACEMENT_TAG, jsSource)
        appendTag(tag)
    }

    private fun createAndAppendMathJaxConfigScriptTag() {
        val tag = MATH_JAX_CONFIG_SCRIPT_TAG
        appendTag(tag)
    }

    private fun createAndAppendTransparentFavIcon() {
        val tag = FAV_ICON
        appendTag(tag)
    }

    /**
     * The entity resolver returns an empty input, so external DTD references such as XHTML
     * doctypes resolve to nothing instead of being loaded. Only the first body element's
     * attributes are kept.
     */
    private fun extractXmlBodyTagAttributes(xmlString: String) {
        // The value is reset first so that a failed parse cannot leave the attributes from the
        // previous file in place.
        bodyTagAttributes = null
        val domBuilderFactory = DocumentBuilderFactory.newInstance()
        domBuilderFactory.isValidating = false
        var dBuilder: DocumentBuilder
        try {
            dBuilder = domBuilderFactory.newDocumentBuilder()
            dBuilder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            val inputSource = InputSource(StringReader(xmlString))
            val doc = dBuilder.parse(inputSource)
            val nodeList = doc.getElementsByTagName("body")
            bodyTagAttributes = nodeList.item(0).attributes
        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: SAXException) {
            e.printStackTrace()
        }
    }

    /**
     * The lowercased value of this role is used in the context-view class names added by
     * modifyBodyTag; it requires setBook to have supplied a book.
     */
    private val assetLang: String
        get() {
            val book = book
            val roles = book!!.userContext.role
            return roles.value
        }

    /**
     * Returns true as soon as an attribute named exactly class is found.
     */
    private fun hasClassAttribute(): Boolean {
        var hasClassAttribute = false
        val attributeCount = bodyTagAttributes!!.length
        for (index in 0 until attributeCount) {
            val attr = bodyTagAttributes!!.item(index)
            if (TextUtils.equals(attr.nodeName, "class")) {
                hasClassAttribute = true
                break
            }
        }
        return hasClassAttribute
    }

    /**
     * Returns true when the tag text contains a quoted single-declaration display value anywhere
     * in it.
     */
    private fun hasDisplayProperty(elementToCheck: String): Boolean {

        return displayPropertyRegEx.toRegex()
            .findAll(elementToCheck).toList().isNotEmpty()
    }

    /**
     * Replaces every occurrence of the tag text in the document. A quoted display: block value
     * becomes display: none, and other display values are left as they are. A tag with no such
     * value gets style="display: none;" appended to its text.
     */
    private fun hideElement(stringToModify: String, elementToHide: String): String {

        return stringToModify.replace(
            elementToHide,
            if (hasDisplayProperty(elementToHide))
                elementToHide.replace(blockDisplayLiteral, noDisplayLiteral)
            else
                "$elementToHide style=$noDisplayLiteral"
        )
    }

    /**
     * The builders are reused by zeroing their length; they are created only on the first call.
     */
    private fun init() {

        inputFileStringBuilder?.setLength(0) ?: run { inputFileStringBuilder = StringBuilder() }
        toBeInjectedTagsBuilder?.setLength(0) ?: run { toBeInjectedTagsBuilder = StringBuilder() }
    }

    private fun injectScriptTagsIntoFileString(
        inputStringBuilder: StringBuilder,
        injectionText: String
    ): String {
        // The tags are inserted before every "</head>" occurrence. When there is none, the text
        // comes back without any injected tags.
        return inputStringBuilder.toString().replace(HEAD_END_TAG, injectionText + HEAD_END_TAG)
    }

    /**
     * When the parsed body has a class attribute, the tag is rebuilt from the parsed attributes
     * with the two context-view classes added to the class value, and it replaces the first
     * <body...> match. Otherwise a class attribute holding those classes is inserted right after
     * "<body", including when the body has attributes but no class.
     */
    private fun modifyBodyTag(inputStringBuilder: StringBuilder): StringBuilder {
        val assetLang = assetLang
        var builder: StringBuilder
        if (bodyTagAttributes != null && bodyTagAttributes!!.length != 0 && hasClassAttribute()) {

            builder = StringBuilder("<body ")

            for (i in 0 until bodyTagAttributes!!.length) {
                val attr = bodyTagAttributes!!.item(i)
                var value = bodyTagAttributes!!.item(i).nodeValue
                builder.append(attr.nodeName)
                builder.append("=\"")
                if (TextUtils.equals(attr.nodeName, "class")) {
                    value =
                        value + " mhe-context-view-${assetLang.lowercase(Locale.getDefault())}" + " mhe-context-view-digital"
                }
                builder.append(value)
                builder.append("\" ")
            }
            builder.append(">")

            // The rebuilt tag uses the DOM's attribute order and double quotes, so it can differ
            // in form from the source tag.
            builder = StringBuilder(
                inputStringBuilder.toString().replaceFirst("<body[^>]*>".toRegex(), builder.toString())
            )
        } else {
            val code =
                " class=\"mhe-context-view-${assetLang.lowercase(Locale.getDefault())}" + " mhe-context-view-digital\""
            val indexOfBody = inputStringBuilder.toString().indexOf(BODY_OPENING_TAG)
            // +5 is the length of "<body", so the attribute lands just before the rest of the tag.
            builder = inputStringBuilder.insert(indexOfBody + 5, code)
        }

        return builder
    }

    /**
     * Rewrites each anchor that wraps a dfn. For example, <a href="#g1" epub:type="noteref"><dfn
     * class="k">Cell <b>x</b></dfn></a> becomes <a href="#g1" title="Opens in a modal"><dfn>Cell
     * x</dfn></a>. The dfn's own attributes are dropped. Because . does not match line breaks by
     * default, a dfn whose content spans lines is left as it is.
     */
    private fun modifyDFNTag(inputStringBuilder: StringBuilder): StringBuilder {

        // Pattern to match <a> tags containing <dfn> tags
        // This regex captures the content inside <dfn> tags within <a> tags
        val pattern = Regex("<a([^>]*)>\\s*<dfn[^>]*>(.*?)</dfn>\\s*</a>")
        val result = StringBuilder()
        // lastIndex marks how much of the input has already been copied; range.last is inclusive,
        // hence the +1 below.
        var lastIndex = 0

        pattern.findAll(inputStringBuilder.toString()).forEach { matchResult ->

            // Append part of the input up to the start of the current match
            result.append(inputStringBuilder.substring(lastIndex, matchResult.range.first))

            // Preserve all attributes from the anchor tag but remove epub:type and role attributes
            val innerContent = matchResult.groups[2]?.value?.trim()?.stripHtmlTags() ?: ""
            // Group 1 holds the anchor's attribute text together with its leading space, so
            // cleaned attributes can be appended straight after <a.
            val attributes = matchResult.groups[1]?.value ?: ""

            // Remove epub:type and role attributes from the anchor tag
            val cleanedAttributes = cleanAnchorAttributes(attributes)

            // Rebuild the anchor with a title
            result.append(
                "<a${cleanedAttributes} title=\"Opens in a modal\"><dfn>${innerContent}</dfn></a>"
            )

            // Update the last index to the end of the current match
            lastIndex = matchResult.range.last + 1
        }

        // Append any remaining part of the input after the last match
        result.append(inputStringBuilder.substring(lastIndex))

        return result
    }

    /**
     * Handles both quote styles, and removes any whitespace before each attribute together with
     * the attribute.
     */
    private fun cleanAnchorAttributes(attributes: String): String {
        // Remove epub:type attribute (with any spacing variations)
        var cleaned = attributes.replace(Regex("\\s*epub:type\\s*=\\s*\"[^\"]*\""), "")
        cleaned = cleaned.replace(Regex("\\s*epub:type\\s*=\\s*'[^']*'"), "")

        // Remove role attribute (with any spacing variations)
        cleaned = cleaned.replace(Regex("\\s*role\\s*=\\s*\"[^\"]*\""), "")
        cleaned = cleaned.replace(Regex("\\s*role\\s*=\\s*'[^']*'"), "")

        return cleaned
    }

    /**
     * Deletes anything from < to the next >, leaving only the text content.
     */
    private fun String.stripHtmlTags(): String {
        return this.replace(Regex("<[^>]*>"), "")
    }

    /**
     * For each long-description link tag, the tag is made visible. The id it points to is taken
     * from the first ref=" marker (which an href contains) with a leading # removed, and every
     * element carrying that id is hidden. For example, href="#ld1" hides the elements with
     * id="ld1".
     */
    private fun modifyForLongDescription(inputStringBuilder: StringBuilder): StringBuilder {

        val longDescriptionTags = StringUtils.findAllSubstringsFromInputToDelimiterUsingRegex(
            inputStringBuilder,
            "<[^<>]+(\"|\\s)mhe-[a-z]+-long-descriptions?-link(\"|\\s)",
            true,
            ">"
        )
        // With no links, the same builder is returned unchanged.
        if (longDescriptionTags.isEmpty()) return inputStringBuilder
        var stringToModify = inputStringBuilder.toString()

        longDescriptionTags.forEach { longDescriptionTag ->
            stringToModify = showElement(stringToModify, longDescriptionTag)
            val heading = StringUtils.findAllSubstringsFromInputToDelimiter(
                longDescriptionTag,
                startingMarker = "ref=\"",
                replaceMarker = false,
                endDelimiter = "\""
            )
                .first().removePrefix("#")
            // The search runs on the original input; this does not change the outcome, because
            // showElement edits only the link tags and not the id attributes.
            val descriptionHeadings = StringUtils.findAllSubstringsFromInputToDelimiter(
                inputStringBuilder,
                "id=\"$heading\"",
                true,
                ">"
            )
            descriptionHeadings.forEach { descriptionHeading ->
                stringToModify = hideElement(stringToModify, descriptionHeading)
            }
        }

        return StringBuilder(stringToModify)
    }


    /**
     * Collects the values that follow each video-url= marker, cut at & or at a closing quote
     * according to the delimiters passed. Each value is then replaced with the URL that the
     * handler gives back.
     */
    private fun modifyVideoUrls(inputStringBuilder: StringBuilder): StringBuilder {
        val videoUrls = StringUtils.findAllSubstringsFromInputToDelimiter(
            inputStringBuilder,
            startingMarker = "video-url=",
            replaceMarker = false,
            endDelimiter = "&",
            finalDelimiter = "\""
        )
        var stringToModify = inputStringBuilder.toString()
        // Only replacements whose callback runs while this loop executes reach the returned
        // builder. With no handler, or a null secured URL, the original URL stays.
        videoUrls.forEach { url ->
            videoUrlsHandler?.authenticatedVideoUrl(url) { securedUrl ->
                if (securedUrl == null) return@authenticatedVideoUrl
                stringToModify = stringToModify.replace(url, securedUrl)
            }
        }

        return StringBuilder(stringToModify)
    }

    /**
     * The mirror of hideElement: display: none becomes display: block, and a tag without a display
     * value gets style="display: block;" appended.
     */
    private fun showElement(stringToModify: String, elementToShow: String): String {
        return stringToModify.replace(
            elementToShow,
            if (hasDisplayProperty(elementToShow))
                elementToShow.replace(noDisplayLiteral, blockDisplayLiteral)
            else
                "$elementToShow style=$blockDisplayLiteral"
        )
    }

    /**
     * Stored for assetLang, which reads it on every request during the body rewrite.
     */
    fun setBook(currentBook: Book?) {
        book = currentBook
    }

    /**
     * These scripts are added to the tag block on every later call to getStringFromFile.
     */
    fun setInjectables(injectables: Array<InjectableScript>) {
        this.injectables = injectables
    }

    /**
     * A null handler turns off the video URL rewriting.
     */
    fun setVideoUrlsHandler(videoUrlsHandler: AuthenticatedVideoUrlsHandler?) {
        this.videoUrlsHandler = videoUrlsHandler
    }

    companion object {
        private const val TAG = "ReaderWebServerInjectionHelper"
        private const val CDN_MATH_JAX_PATH = "mathjax/MathJax.js?config=TeX-MML-AM_SVG"
        private const val LOCAL_JS_FILE_PATH = "concatenatedJSAndroid.js"
        private const val LOCAL_TEACHER_NOTES_JS_FILE_PATH = "teacherNotes.js"
        /**
         * Kept inline so the MathJax configuration is in the page along with the MathJax script
         * tag.
         */
        private const val MATH_JAX_CONFIG_SCRIPT_TEXT =
            "MathJax.Hub.Config({displayAlign: 'inherit', showProcessingMessages: false, messageStyle: 'none', showMathMenu: false, showMathMenuMSIE: false, SVG: { useFontCache: false, useGlobalCache: false, font: 'STIX-Web' }});"
        private const val MATH_JAX_CONFIG_SCRIPT_TAG =
            "<script type=\"text/x-mathjax-config\">$MATH_JAX_CONFIG_SCRIPT_TEXT</script>"

        private const val FAV_ICON =
            "<link rel=\"icon\" href=\"data:image/png;base64,iVBORw0KGgo=\" type=\"image/png\"></link>"

        /**
         * The placeholders are replaced with String.replace, so every occurrence in a template is
         * substituted.
         */
        private const val CSS_REPLACEMENT_TAG = "css_replacement_tag"

        private const val JS_SOURCE_REPLACEMENT_TAG = "js_replacement_tag"

        private const val CSS_TAG_TEMPLATE =
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"$CSS_REPLACEMENT_TAG\"></link>"

        private const val JS_TAG_TEMPLATE = "<script src=\"$JS_SOURCE_REPLACEMENT_TAG\"></script>"

        private const val VENDOR_TAG = "vendor/"

        private const val ASSET_FOLDER_JS_TAG = "js/"

        private const val INSTRUCTOR_KEY = "Instructor"

        private const val BODY_OPENING_TAG = "<body"

        private const val HEAD_END_TAG = "</head>"

        private const val ROLES_KEY = "roles"

        private const val SPAN_STYLE =
            "style=\"position: absolute; width: 1px; height: 1px; margin: -1px; padding: 0; overflow: hidden; clip: rect(0, 0, 0, 0); border: 0;\""
    }
}
