/*
 * Reads one XHTML page from disk on every call, parses it into a namespace-aware DOM, and finds
 * the first element, in document order, whose id attribute equals wordId. languages and
 * glossaryItem both go through definitions, which resolves the term element and gathers the dd run
 * after it, while footNoteItem uses the found element itself. The chosen element's children are
 * serialized back to markup. A page that fails to parse or lacks the id gives an empty array or
 * null, never an exception.
 */
package com.landeto.ePubReader.android.nativeGlue

import com.landeto.ePubReader.android.models.FootNoteItem
import com.landeto.ePubReader.android.models.GlossaryItem
import org.w3c.dom.Element
import org.w3c.dom.Node
import java.io.File
import java.io.StringReader
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.xml.sax.InputSource

/**
 * Reads glossary entries and footnotes out of a book's XHTML pages. A glossary entry is the
 * element with the word's id (a dt, or a dfn inside one) and the dd elements that follow it; a
 * multi-language glossary gives each dd a lang attribute. A footnote is the element with the id.
 */
internal object GlossaryReader {

    fun languages(path: String, wordId: String): Array<String> =
        definitions(path, wordId)?.second?.map { lang(it) }?.filter { it.isNotEmpty() }?.toTypedArray() ?: emptyArray()

    fun glossaryItem(path: String, wordId: String, preferredLanguage: String?): GlossaryItem? {
        val (term, defs) = definitions(path, wordId) ?: return null
        // The lang attribute is lowercased but preferredLanguage is not, so only a lowercase
        // preference can match. For example, "en" matches lang="EN", but "EN" matches nothing.
        // Without a match the first dd is used; with no dd at all, the definition and language are
        // both empty.
        val chosen = defs.firstOrNull { preferredLanguage != null && lang(it).lowercase() == preferredLanguage }
            ?: defs.firstOrNull()
        return GlossaryItem(term.textContent.trim(), chosen?.let { innerMarkup(it) } ?: "", chosen?.let { lang(it) } ?: "")
    }

    fun footNoteItem(path: String, wordId: String): FootNoteItem? {
        val element = load(path)?.let { findById(it.documentElement, wordId) } ?: return null
        return FootNoteItem(innerMarkup(element))
    }

    /** The term element and its definitions, or null when the page has no such id. */
    private fun definitions(path: String, wordId: String): Pair<Element, List<Element>>? {
        val found = load(path)?.let { findById(it.documentElement, wordId) } ?: return null
        // Climbs one level only for a non-dt element directly inside a dt, as in <dt><dfn
        // id="w">word</dfn></dt>, so the sibling walk below starts from the dt.
        val term = if (localName(found) != "dt" && (found.parentNode as? Element)?.let { localName(it) } == "dt") {
            found.parentNode as Element
        } else {
            found
        }
        val defs = mutableListOf<Element>()
        var next: Node? = term.nextSibling
        while (next != null) {
            if (next is Element) {
                // Text and comment nodes are stepped over. A dt met before any dd is skipped, so
                // terms listed together (dt, dt, dd) share the definitions. A dt after a dd, or
                // any other element, ends the run.
                when (localName(next)) {
                    "dd" -> defs.add(next)
                    "dt" -> if (defs.isNotEmpty()) break
                    else -> break
                }
            }
            next = next.nextSibling
        }
        return term to defs
    }

    private fun load(path: String) = try {
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        factory.isExpandEntityReferences = false
        val builder = factory.newDocumentBuilder()
        // Every external entity, such as the DTD of an XHTML doctype, resolves to empty input, so
        // parsing never fetches it.
        builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
        File(path).inputStream().use { builder.parse(it) }
    } catch (e: Exception) {
        null
    }

    private fun findById(element: Element, id: String): Element? {
        if (element.getAttribute("id") == id) return element
        var child: Node? = element.firstChild
        while (child != null) {
            // Depth-first pre-order search: the first match in document order wins.
            if (child is Element) findById(child, id)?.let { return it }
            child = child.nextSibling
        }
        return null
    }

    /**
     * localName is null for nodes built without namespace awareness; the fallback drops any prefix
     * from the qualified name.
     */
    private fun localName(e: Element) = e.localName ?: e.nodeName.substringAfter(':')

    private fun lang(e: Element): String =
        e.getAttribute("lang").ifEmpty { e.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang") }

    private fun innerMarkup(element: Element): String {
        val transformer = TransformerFactory.newInstance().newTransformer().apply {
            setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
        }
        val out = StringWriter()
        var child: Node? = element.firstChild
        while (child != null) {
            // Each child node, text or element, is serialized on its own into one shared writer.
            // Omitting the XML declaration keeps a prolog from being written before every child.
            transformer.transform(DOMSource(child), StreamResult(out))
            child = child.nextSibling
        }
        return out.toString().trim()
    }
}
