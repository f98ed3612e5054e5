/*
 * Reads an expanded EPUB package from its folder into memory. open() makes an instance and runs
 * load() once, which fills the metadata, manifest, spine, encrypted paths, table of contents and
 * page list. It returns null only when no package document is found or it fails to parse. The
 * collections are filled only during load, so callers read them after open returns. Spine, TOC,
 * page-list and encrypted paths are all resolved and normalized to root-relative form, so they can
 * be compared with each other directly.
 */
package com.landeto.ePubReader.android.nativeGlue

import org.w3c.dom.Element
import org.w3c.dom.Node
import java.io.File
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

/**
 * One expanded EPUB package on disk: its package document (found through
 * META-INF/container.xml, or the first .opf file), metadata, manifest, spine and table of
 * contents. Paths are relative to the expanded folder, with '/' separators.
 */
internal class EpubPackage private constructor(val root: File) {

    /**
     * properties holds the space-separated words of the attribute. mediaOverlay is the manifest id
     * of the item's SMIL file, or null when the attribute is empty.
     */
    class ManifestItem(val id: String, val href: String, val mediaType: String,
                       val properties: Set<String>, val mediaOverlay: String?)

    /**
     * href is already resolved against root, and is null when idref names no manifest item. linear
     * is false only for linear="no".
     */
    class SpineItem(val idRef: String, val href: String?, val linear: Boolean, val properties: Set<String>)

    /**
     * Used for both toc and pageList. href is root-relative with any fragment kept, or null when
     * the entry links nowhere.
     */
    class TocEntry(val title: String, val href: String?, val children: List<TocEntry>)

    /**
     * This stays "" until load sets it. resolve depends on it through opfDir, so it must be set
     * before any href is resolved.
     */
    var opfPath: String = ""
        private set
    var title: String = ""
        private set
    var creator: String = ""
        private set
    var language: String = ""
        private set
    var layout: String = "reflowable"
        private set
    var mediaActiveClass: String? = null
        private set
    /**
     * Keeping insertion order makes the firstOrNull lookups for nav and NCX follow manifest order.
     */
    val manifest = LinkedHashMap<String, ManifestItem>()
    val spine = mutableListOf<SpineItem>()
    val toc = mutableListOf<TocEntry>()
    /** The print pages the book marks (nav page-list or NCX pageList): label and href. */
    val pageList = mutableListOf<TocEntry>()
    /** Resources that META-INF/encryption.xml lists, relative to root. */
    val encryptedPaths = mutableSetOf<String>()

    /** The folder of the package document, relative to root ("" at the top). */
    val opfDir: String get() = opfPath.substringBeforeLast('/', "")

    /**
     * Manifest hrefs are relative to the package document. For example, with opfPath
     * "OEBPS/content.opf", href "../Text/c1.xhtml" becomes "Text/c1.xhtml".
     */
    fun resolve(href: String): String {
        val joined = if (opfDir.isEmpty()) href else "$opfDir/$href"
        return normalize(joined)
    }

    /**
     * True when any manifest item names an overlay, whether or not that item is in the spine.
     */
    fun hasMediaOverlay(): Boolean = manifest.values.any { it.mediaOverlay != null }

    /**
     * The media overlay of the spine item at localIndex: its SMIL par elements in document order,
     * each as the text element's id, the audio file's path in this package folder and the clip in
     * milliseconds; null when the item has no media overlay or its SMIL file can't be read.
     */
    fun mediaSequence(localIndex: Int): List<MediaPar>? {
        // Follows spine item, then manifest item, then the overlay's manifest item, then the SMIL
        // path. A break at any link gives null.
        val item = manifest[spine.getOrNull(localIndex)?.idRef ?: return null] ?: return null
        val smilPath = resolve(manifest[item.mediaOverlay ?: return null]?.href ?: return null)
        val doc = parse(File(root, smilPath)) ?: return null
        // Audio src values are relative to the SMIL file's own folder, not the package document's.
        val smilDir = smilPath.substringBeforeLast('/', "")
        // Matches par in any namespace. Descendants come back in document order, including pars
        // nested inside seq elements.
        val pars = doc.getElementsByTagNameNS("*", "par")
        return (0 until pars.length).mapNotNull { i ->
            val par = pars.item(i) as Element
            // A par that lacks a text or audio child is skipped. "c1.xhtml#p3" gives "p3", and a
            // src without '#' gives "".
            val textSrc = child(par, "text")?.getAttribute("src") ?: return@mapNotNull null
            val audio = child(par, "audio") ?: return@mapNotNull null
            // audioPath includes root itself, unlike the other paths here. A missing clipBegin
            // means 0 and a missing clipEnd means Long.MAX_VALUE, so the clip plays to the end.
            MediaPar(
                textSrc.substringAfter('#', ""),
                File(root, relativeTo(smilDir, audio.getAttribute("src"))).path,
                clockMs(audio.getAttribute("clipBegin")) ?: 0L,
                clockMs(audio.getAttribute("clipEnd")) ?: Long.MAX_VALUE
            )
        }
    }

    class MediaPar(val elementId: String, val audioPath: String, val clipBeginMs: Long, val clipEndMs: Long)

    /** Index of the spine item whose file is path (a fragment after '#' is ignored), or -1. */
    fun spineIndexOfPath(path: String): Int {
        /**
         * "/OEBPS/c1.xhtml#p2" becomes "OEBPS/c1.xhtml". It matches a spine href exactly, or as
         * the path's tail after a '/'. The first matching spine item wins.
         */
        val wanted = normalize(path.substringBefore('#').trimStart('/'))
        return spine.indexOfFirst { it.href != null && (it.href == wanted || wanted.endsWith("/" + it.href)) }
    }

    /**
     * The order matters: the manifest must be read before the spine, because spine hrefs are
     * looked up in it. The TOC must come after the manifest, because nav and NCX are found through
     * it.
     */
    private fun load(): Boolean {
        val opf = findPackageDocument() ?: return false
        opfPath = opf
        val doc = parse(File(root, opf)) ?: return false
        val pkg = doc.documentElement
        val metadata = child(pkg, "metadata")
        if (metadata != null) {
            title = text(child(metadata, "title"))
            creator = text(child(metadata, "creator"))
            language = text(child(metadata, "language"))
            for (meta in children(metadata, "meta")) {
                // If several meta elements set the same property, the last one wins.
                when (meta.getAttribute("property")) {
                    "rendition:layout" -> layout = text(meta)
                    "media:active-class" -> mediaActiveClass = text(meta)
                }
            }
        }
        child(pkg, "manifest")?.let { m ->
            for (item in children(m, "item")) {
                val id = item.getAttribute("id")
                // A repeated id replaces the earlier item but keeps its original position in the
                // map.
                manifest[id] = ManifestItem(id, item.getAttribute("href"), item.getAttribute("media-type"),
                    words(item.getAttribute("properties")), item.getAttribute("media-overlay").ifEmpty { null })
            }
        }
        val spineElement = child(pkg, "spine")
        spineElement?.let { s ->
            for (ref in children(s, "itemref")) {
                val idRef = ref.getAttribute("idref")
                val href = manifest[idRef]?.href?.let { resolve(it) }
                spine.add(SpineItem(idRef, href, ref.getAttribute("linear") != "no", words(ref.getAttribute("properties"))))
            }
        }
        readEncryption()
        // The EPUB 3 nav document comes first. The NCX is read only when the nav yields no TOC
        // entries, whether it is absent, unparsable or has no toc nav.
        val nav = manifest.values.firstOrNull { "nav" in it.properties }
        if (nav != null) {
            readNavToc(resolve(nav.href))
        }
        if (toc.isEmpty()) {
            val ncxId = spineElement?.getAttribute("toc").orEmpty()
            // The spine's toc attribute names the NCX. Without it, the first manifest item with
            // the NCX media type is used.
            val ncx = manifest[ncxId] ?: manifest.values.firstOrNull { it.mediaType == "application/x-dtbncx+xml" }
            if (ncx != null) readNcxToc(resolve(ncx.href))
        }
        // Missing metadata, manifest or spine still counts as loaded. Only a missing or unreadable
        // package document fails.
        return true
    }

    private fun readEncryption() {
        val file = File(root, "META-INF/encryption.xml")
        if (!file.isFile) return
        // CipherReference URIs are taken as relative to root, not to the package folder.
        val refs = parse(file)?.getElementsByTagNameNS("*", "CipherReference") ?: return
        for (i in 0 until refs.length) {
            val uri = (refs.item(i) as Element).getAttribute("URI")
            // '+' is escaped before decoding so that it stays a plus instead of becoming a space.
            // For example, "a+b%20c.xhtml" becomes "a+b c.xhtml".
            if (uri.isNotEmpty()) encryptedPaths.add(normalize(java.net.URLDecoder.decode(uri.replace("+", "%2B"), "UTF-8")))
        }
    }

    private fun findPackageDocument(): String? {
        val container = File(root, "META-INF/container.xml")
        if (container.isFile) {
            parse(container)?.getElementsByTagNameNS("*", "rootfile")?.let { list ->
                for (i in 0 until list.length) {
                    // full-path is relative to root. The first rootfile that exists on disk wins.
                    val path = (list.item(i) as Element).getAttribute("full-path")
                    if (path.isNotEmpty() && File(root, path).isFile) return normalize(path)
                }
            }
        }
        // The fallback searches at most three levels below root and takes the first .opf in walk
        // order. invariantSeparatorsPath gives '/' separators on every platform.
        return root.walkTopDown().maxDepth(3).firstOrNull { it.isFile && it.name.endsWith(".opf") }
            ?.relativeTo(root)?.invariantSeparatorsPath
    }

    private fun readNavToc(navPath: String) {
        val doc = parse(File(root, navPath)) ?: return
        val navDir = navPath.substringBeforeLast('/', "")
        val navs = doc.getElementsByTagNameNS("*", "nav")
        var tocNav: Element? = null
        var pageNav: Element? = null
        for (i in 0 until navs.length) {
            val n = navs.item(i) as Element
            // epub:type is read by namespace URI first, then by its literal name in case the
            // prefix is unbound. It may list several words.
            val type = n.getAttributeNS("http://www.idpf.org/2007/ops", "type").ifEmpty { n.getAttribute("epub:type") }
            // Only the first nav of each type is used.
            if (tocNav == null && "toc" in words(type)) tocNav = n
            if (pageNav == null && "page-list" in words(type)) pageNav = n
        }
        pageNav?.let { child(it, "ol") }?.let { pageList.addAll(navList(it, navDir)) }
        // Without a toc nav, toc stays empty, which makes load fall back to the NCX.
        val ol = tocNav?.let { child(it, "ol") } ?: return
        toc.addAll(navList(ol, navDir))
    }

    private fun navList(ol: Element, dir: String): List<TocEntry> = children(ol, "li").map { li ->
        val link = child(li, "a") ?: child(li, "span")
        // Nav hrefs are relative to the nav document's folder.
        val href = link?.getAttribute("href")?.takeIf { it.isNotEmpty() }?.let { relativeTo(dir, it) }
        val sub = child(li, "ol")?.let { navList(it, dir) } ?: emptyList()
        TocEntry(text(link), href, sub)
    }

    private fun readNcxToc(ncxPath: String) {
        val doc = parse(File(root, ncxPath)) ?: return
        val dir = ncxPath.substringBeforeLast('/', "")
        (doc.getElementsByTagNameNS("*", "pageList").item(0) as? Element)?.let { list ->
            children(list, "pageTarget").forEach { target ->
                val label = child(target, "navLabel")?.let { child(it, "text") }
                // NCX src values are relative to the NCX file's folder.
                val src = child(target, "content")?.getAttribute("src")?.takeIf { it.isNotEmpty() }?.let { relativeTo(dir, it) }
                pageList.add(TocEntry(text(label), src, emptyList()))
            }
        }
        // The page list is read before this point, so an NCX with no navMap still contributes its
        // pages.
        val navMap = doc.getElementsByTagNameNS("*", "navMap").item(0) as? Element ?: return
        toc.addAll(navPoints(navMap, dir))
    }

    /**
     * Only direct navPoint children are taken at each level, and the recursion builds the nested
     * entries.
     */
    private fun navPoints(parent: Element, dir: String): List<TocEntry> = children(parent, "navPoint").map { p ->
        val label = child(p, "navLabel")?.let { child(it, "text") }
        val src = child(p, "content")?.getAttribute("src")?.takeIf { it.isNotEmpty() }?.let { relativeTo(dir, it) }
        TocEntry(text(label), src, navPoints(p, dir))
    }

    companion object {
        /** Reads the package expanded in root; null when root holds no readable package. */
        fun open(root: File?): EpubPackage? {
            // A null root, a missing root or a plain file all give null.
            if (root == null || !root.isDirectory) return null
            val pkg = EpubPackage(root)
            return if (pkg.load()) pkg else null
        }

        /**
         * Empty and "." segments are dropped, and ".." removes the previous segment, or nothing at
         * the top. The fragment is kept. For example, "a//b/./../c#x" becomes "a/c#x", and "../x"
         * becomes "x". The result never starts with '/'.
         */
        fun normalize(path: String): String {
            val out = ArrayDeque<String>()
            val (file, fragment) = path.substringBefore('#') to path.substringAfter('#', "")
            for (part in file.split('/')) {
                when (part) {
                    "", "." -> {}
                    ".." -> out.removeLastOrNull()
                    else -> out.addLast(part)
                }
            }
            val joined = out.joinToString("/")
            return if (fragment.isEmpty()) joined else "$joined#$fragment"
        }

        /**
         * A SMIL clock value in milliseconds: "h:mm:ss.fff", "mm:ss.fff", or a count with the unit
         * h, min, s or ms (seconds when none); null when empty or not a clock value.
         */
        private fun clockMs(value: String?): Long? {
            val v = value?.trim().orEmpty()
            if (v.isEmpty()) return null
            if (':' in v) {
                // A part that is not a number makes the whole function return null, because map is
                // inline. "0:01:02.5" gives ((0·60+1)·60+2.5)·1000 = 62500.
                val parts = v.split(':').map { it.toDoubleOrNull() ?: return null }
                return (parts.fold(0.0) { acc, part -> acc * 60 + part } * 1000).toLong()
            }
            // "250ms" matches "ms" at its earlier position, before the "s" alone. "1.5min" gives
            // 90000, "2h" gives 7200000, and a bare "12" gives 12000.
            val unit = Regex("(h|min|s|ms)$").find(v)?.value ?: ""
            val number = v.removeSuffix(unit).toDoubleOrNull() ?: return null
            val factor = when (unit) { "h" -> 3_600_000.0; "min" -> 60_000.0; "ms" -> 1.0; else -> 1000.0 }
            return (number * factor).toLong()
        }

        private fun relativeTo(dir: String, href: String) = normalize(if (dir.isEmpty()) href else "$dir/$href")

        /**
         * Any failure, such as a missing file or malformed XML, gives null. Callers treat that the
         * same as an absent file.
         */
        private fun parse(file: File) = try {
            val factory = DocumentBuilderFactory.newInstance()
            factory.isNamespaceAware = true
            factory.isValidating = false
            factory.isExpandEntityReferences = false
            val builder = factory.newDocumentBuilder()
            // External DTDs and entities resolve to empty input, so nothing outside the file is
            // read.
            builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            file.inputStream().use { builder.parse(it) }
        } catch (e: Exception) {
            null
        }

        private fun children(parent: Element, localName: String): List<Element> {
            val out = mutableListOf<Element>()
            var n: Node? = parent.firstChild
            while (n != null) {
                // Only direct children are examined. localName is null for nodes made without
                // namespaces, so the prefix is stripped from nodeName instead.
                if (n is Element && (n.localName ?: n.nodeName.substringAfter(':')) == localName) out.add(n)
                n = n.nextSibling
            }
            return out
        }

        private fun child(parent: Element, localName: String) = children(parent, localName).firstOrNull()

        /**
         * Runs of whitespace collapse to one space. A null element gives "".
         */
        private fun text(e: Element?) = e?.textContent?.trim()?.replace(Regex("\\s+"), " ") ?: ""

        /**
         * Splits only on single spaces and drops the empty pieces between repeated spaces.
         */
        private fun words(s: String?) = s.orEmpty().split(' ').filter { it.isNotEmpty() }.toSet()
    }
}
