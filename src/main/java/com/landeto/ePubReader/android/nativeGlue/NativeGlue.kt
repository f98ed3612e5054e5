package com.landeto.ePubReader.android.nativeGlue

import com.landeto.ePubReader.android.audioSync.core.AudioSyncRegion
import com.landeto.ePubReader.android.models.FootNoteItem
import com.landeto.ePubReader.android.models.GlossaryItem
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadViewPort
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The reader's book logic: containers of EPUB packages, their spines and tables of contents, and
 * CFI locations. Callers hold plain long references: a container ref (one per Book), a package
 * ref (one per DataSourceContainer) and CFI refs. A ref of 0 names nothing.
 *
 * The spine of a container is the spines of its packages one after another; a package whose data
 * is not on disk yet counts as the spine items up to where the next package begins, when both
 * packages say where they begin, else as one spine item.
 */
object NativeGlue {

    private class PackageSlot(val directory: () -> File?, val firstSpineIndex: Int) {
        /** The spine items the package counts as while it is not on disk. */
        var sizeWhileAbsent = 1

        private var loadedFrom: File? = null
        private var loaded: EpubPackage? = null

        @Synchronized
        fun pkg(): EpubPackage? {
            val dir = directory()
            if (dir != loadedFrom || (loaded == null && dir != null)) {
                loadedFrom = dir
                loaded = EpubPackage.open(dir)
            }
            return loaded
        }

        fun spineSize(): Int = pkg()?.spine?.size ?: sizeWhileAbsent
    }

    private class Container(val packageRefs: List<Long>) {
        @Volatile var searchDirectory: String? = null
        @Volatile var userRole: String? = null
    }

    /** A global spine position resolved to its package. */
    private class SpinePosition(val pkgIndex: Int, val slot: PackageSlot, val localIndex: Int)

    private val nextRef = AtomicLong(1)
    private val cfis = ConcurrentHashMap<Long, EpubCfi>()
    private val packages = ConcurrentHashMap<Long, PackageSlot>()
    private val containers = ConcurrentHashMap<Long, Container>()

    // region refs

    /**
     * Registers a package whose expanded folder directory() gives (null while not on disk), whose
     * spine begins at firstSpineIndex of the book (-1: not known).
     */
    @JvmStatic
    fun createPackageRef(directory: () -> File?, firstSpineIndex: Int): Long {
        val ref = nextRef.getAndIncrement()
        packages[ref] = PackageSlot(directory, firstSpineIndex)
        return ref
    }

    /** Registers a container made of the given package refs, in spine order. */
    @JvmStatic
    fun createContainer(packageRefs: List<Long>): Long {
        val ref = nextRef.getAndIncrement()
        containers[ref] = Container(packageRefs.toList())
        packageRefs.mapNotNull { packages[it] }.zipWithNext { slot, next ->
            if (slot.firstSpineIndex >= 0 && next.firstSpineIndex > slot.firstSpineIndex) {
                slot.sizeWhileAbsent = next.firstSpineIndex - slot.firstSpineIndex
            }
        }
        return ref
    }

    private fun registerCfi(cfi: EpubCfi?): Long {
        if (cfi == null) return 0
        val ref = nextRef.getAndIncrement()
        cfis[ref] = cfi
        return ref
    }

    /** Whether a CFI ref is live (made and not disposed). */
    @JvmStatic
    fun isValidCfiRef(cfiRef: Long): Boolean = cfis.containsKey(cfiRef)

    // endregion

    // region CFI

    /** Parses a CFI string into a new CFI ref; 0 when the text is not a CFI. */
    @JvmStatic
    fun getCFIFromStringRep(cfiString: String?): Long = registerCfi(EpubCfi.parse(cfiString))

    /** The string form of a CFI ref; "" for an unknown ref. */
    @JvmStatic
    fun getStringRepCFI(cfiRef: Long): String = cfis[cfiRef]?.asString() ?: ""

    /** Releases a CFI ref. */
    @JvmStatic
    fun disposeCfi(cfiRef: Long) {
        cfis.remove(cfiRef)
    }

    /** Zero-based spine index that a CFI names, or -1. */
    @JvmStatic
    fun getSpineFromCfi(cfiRef: Long): Int = cfis[cfiRef]?.spineIndex ?: -1

    /** The idref of the spine item that a CFI names, or "". */
    @JvmStatic
    fun getDocumentId(cfiRef: Long): String = cfis[cfiRef]?.spineIdRef ?: ""

    // endregion

    // region container

    private fun slots(containerRef: Long): List<PackageSlot> =
        containers[containerRef]?.packageRefs?.mapNotNull { packages[it] } ?: emptyList()

    private fun position(containerRef: Long, spineIndex: Int): SpinePosition? {
        if (spineIndex < 0) return null
        var first = 0
        slots(containerRef).forEachIndexed { pkgIndex, slot ->
            val size = slot.spineSize()
            if (spineIndex < first + size) return SpinePosition(pkgIndex, slot, spineIndex - first)
            first += size
        }
        return null
    }

    /** The global spine index of the first spine item of the package at pkgIndex. */
    @JvmStatic
    fun firstSpineIndexOf(containerRef: Long, pkgIndex: Int): Int =
        slots(containerRef).take(pkgIndex).sumOf { it.spineSize() }

    private fun spineCount(containerRef: Long): Int = slots(containerRef).sumOf { it.spineSize() }

    private fun firstPackage(containerRef: Long): EpubPackage? =
        slots(containerRef).firstNotNullOfOrNull { it.pkg() }

    /** The book title, from the first package on disk; "" when none is. */
    @JvmStatic
    fun getTitle(containerRef: Long): String = firstPackage(containerRef)?.title ?: ""

    /** The book's creator, from the first package on disk; "" when none is. */
    @JvmStatic
    fun getCreator(containerRef: Long): String = firstPackage(containerRef)?.creator ?: ""

    /** A new CFI ref for the first linear spine item of a package, or 0. */
    @JvmStatic
    fun getFirstSpineItemCfi(packageRef: Long): Long {
        val slot = packages[packageRef] ?: return 0
        val pkg = slot.pkg() ?: return 0
        val index = pkg.spine.indexOfFirst { it.linear }.takeIf { it >= 0 } ?: return 0
        val containerRef = containers.entries.firstOrNull { packageRef in it.value.packageRefs }?.key
        val first = containerRef?.let { firstSpineIndexOf(it, slots(it).indexOf(slot)) } ?: 0
        return registerCfi(EpubCfi.forSpineItem(first + index, pkg.spine[index].idRef))
    }

    /** A new CFI ref for a spine index of the container, or 0 when out of range. */
    @JvmStatic
    fun getCFIFromSpineIndex(containerRef: Long, spineIndex: Int): Long {
        val pos = position(containerRef, spineIndex) ?: return 0
        val idRef = pos.slot.pkg()?.spine?.getOrNull(pos.localIndex)?.idRef
        return registerCfi(EpubCfi.forSpineItem(spineIndex, idRef))
    }

    /**
     * A new CFI ref for the spine item whose file is path (relative to its package folder, a
     * fragment after '#' ignored); 0 when no spine item has that file.
     */
    @JvmStatic
    fun getCFIFromPath(containerRef: Long, path: String?): Long {
        if (path.isNullOrEmpty()) return 0
        slots(containerRef).forEachIndexed { pkgIndex, slot ->
            val pkg = slot.pkg() ?: return@forEachIndexed
            val local = pkg.spineIndexOfPath(path)
            if (local >= 0) {
                val global = firstSpineIndexOf(containerRef, pkgIndex) + local
                return registerCfi(EpubCfi.forSpineItem(global, pkg.spine[local].idRef))
            }
        }
        return 0
    }

    /** Index of the package holding the location, or -1. */
    @JvmStatic
    fun getPkgIndexForLocation(containerRef: Long, cfiRef: Long): Int {
        val cfi = cfis[cfiRef] ?: return -1
        return position(containerRef, cfi.spineIndex)?.pkgIndex ?: -1
    }

    /**
     * The file of the location, relative to its package folder, with "#id" when the CFI names an
     * element id; null when the package is not on disk or the location is unknown.
     */
    @JvmStatic
    fun getPathFromCfi(containerRef: Long, cfiRef: Long): String? {
        val base = getBasePathFromCfi(containerRef, cfiRef) ?: return null
        val id = cfis[cfiRef]?.lastContentId
        return if (id.isNullOrEmpty()) base else "$base#$id"
    }

    /** The file of the location's spine item, relative to its package folder, or null. */
    @JvmStatic
    fun getBasePathFromCfi(containerRef: Long, cfiRef: Long): String? {
        val cfi = cfis[cfiRef] ?: return null
        val pos = position(containerRef, cfi.spineIndex) ?: return null
        return pos.slot.pkg()?.spine?.getOrNull(pos.localIndex)?.href
    }

    /**
     * A new CFI ref for the next (or previous) linear spine item after the location; 0 when there
     * is none. Packages not on disk count as linear.
     */
    @JvmStatic
    fun getLinearCfi(containerRef: Long, cfiRef: Long, isNext: Boolean): Long {
        val cfi = cfis[cfiRef] ?: return 0
        val count = spineCount(containerRef)
        var index = cfi.spineIndex
        if (index < 0) return 0
        while (true) {
            index += if (isNext) 1 else -1
            if (index < 0 || index >= count) return 0
            val pos = position(containerRef, index) ?: return 0
            val item = pos.slot.pkg()?.spine?.getOrNull(pos.localIndex)
            if (item == null || item.linear) return registerCfi(EpubCfi.forSpineItem(index, item?.idRef))
        }
    }

    /**
     * The path of a book resource relative to its package folder, from a URL the reader's web
     * server serves ("http://localhost:<port>/<folder hash>/OEBPS/ch1.xhtml?x#y", or the part after
     * the folder hash): scheme, host, the folder hash of one of the container's packages, query and
     * fragment are dropped, and %-escapes decoded.
     */
    @JvmStatic
    fun getPathFromUrl(url: String, containerRef: Long): String {
        var rest = url.substringBefore('#').substringBefore('?')
        val scheme = rest.indexOf("://")
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3)
            rest = if (rest.contains('/')) rest.substring(rest.indexOf('/')) else ""
        }
        val segments = rest.split('/').filter { it.isNotEmpty() }.toMutableList()
        if (segments.isNotEmpty()) {
            val hashes = slots(containerRef).mapNotNull { it.directory()?.absolutePath?.hashCode()?.toString() }
            if (segments[0] in hashes) segments.removeAt(0)
        }
        val joined = segments.joinToString("/")
        return try {
            java.net.URLDecoder.decode(joined.replace("+", "%2B"), "UTF-8")
        } catch (e: IllegalArgumentException) {
            joined
        }
    }

    /** The table of contents of the package at pkgIndex, with hrefs relative to the package folder. */
    internal fun getToc(containerRef: Long, pkgIndex: Int): List<EpubPackage.TocEntry> =
        slots(containerRef).getOrNull(pkgIndex)?.pkg()?.toc ?: emptyList()

    /**
     * Whether the container's spine indices are final: every package is on disk, so no package
     * still counts as a single placeholder item.
     */
    @JvmStatic
    fun hasStableSpine(containerRef: Long): Boolean = slots(containerRef).all { it.pkg() != null }

    /** Records the reading user's role ("learner", "instructor") for the container. */
    @JvmStatic
    fun setUserRole(containerRef: Long, role: String?) {
        containers[containerRef]?.userRole = role
    }

    /** Records the folder holding the container's search index. */
    @JvmStatic
    fun setSearchDirectory(containerRef: Long, searchDirectory: String?) {
        containers[containerRef]?.searchDirectory = searchDirectory
    }

    /** Whether any package on disk has media overlays (read-aloud audio synchronized with text). */
    @JvmStatic
    fun hasMediaOverlay(containerRef: Long): Boolean = slots(containerRef).any { it.pkg()?.hasMediaOverlay() == true }

    /**
     * The CSS class the book gives the element being read aloud (media:active-class), or the
     * EPUB default "-epub-media-overlay-active".
     */
    @JvmStatic
    fun getMediaOverlayClass(containerRef: Long): String =
        slots(containerRef).firstNotNullOfOrNull { it.pkg()?.mediaActiveClass } ?: "-epub-media-overlay-active"

    /**
     * The read-aloud regions of the spine item at the location (its media overlay's pars, in
     * reading order); null when the location is unknown, its package is not on disk, or the item
     * has no media overlay.
     */
    @JvmStatic
    fun GetMediaSequenceForLocation(containerRef: Long, cfiRef: Long): Array<AudioSyncRegion>? {
        val cfi = cfis[cfiRef] ?: return null
        val pos = position(containerRef, cfi.spineIndex) ?: return null
        val pars = pos.slot.pkg()?.mediaSequence(pos.localIndex) ?: return null
        return pars.map { AudioSyncRegion(it.elementId, it.audioPath, it.clipBeginMs, it.clipEndMs) }.toTypedArray()
    }

    /** The book's rendition:layout ("reflowable" or "pre-paginated"), from its first package on disk. */
    @JvmStatic
    fun getPageLayout(containerRef: Long): String = firstPackage(containerRef)?.layout ?: "reflowable"

    /**
     * The layout of the spine item at the location: its own rendition:layout-* property, else its
     * package's layout; null when the location is unknown or its package is not on disk.
     */
    @JvmStatic
    fun getSpineItemLayout(containerRef: Long, cfiRef: Long): String? {
        val cfi = cfis[cfiRef] ?: return null
        val pos = position(containerRef, cfi.spineIndex) ?: return null
        val pkg = pos.slot.pkg() ?: return null
        val item = pkg.spine.getOrNull(pos.localIndex) ?: return null
        return item.properties.firstOrNull { it.startsWith("rendition:layout-") }
            ?.removePrefix("rendition:layout-") ?: pkg.layout
    }

    /**
     * Whether the resource at path (relative to its package folder) is listed as encrypted by a
     * package of the container.
     */
    @JvmStatic
    fun isResourceEncrypted(containerRef: Long, path: String): Boolean {
        val wanted = EpubPackage.normalize(path.substringBefore('#').substringBefore('?').trimStart('/'))
        return slots(containerRef).any { slot -> slot.pkg()?.encryptedPaths?.contains(wanted) == true }
    }

    // endregion

    // region search

    /** One spine document of a package on disk, as text search reads it. */
    class SpineDocument(
        /** Global spine index of the document. */
        val spineIndex: Int,
        /** Index of its package in the container. */
        val pkgIndex: Int,
        /** Path relative to the package folder. */
        val path: String,
        val file: File
    )

    /** The spine documents of every package on disk, in reading order. */
    @JvmStatic
    fun getSpineDocuments(containerRef: Long): List<SpineDocument> {
        val out = mutableListOf<SpineDocument>()
        var first = 0
        slots(containerRef).forEachIndexed { pkgIndex, slot ->
            val pkg = slot.pkg()
            if (pkg != null) {
                pkg.spine.forEachIndexed { local, item ->
                    val href = item.href
                    if (href != null) out.add(SpineDocument(first + local, pkgIndex, href, File(pkg.root, href)))
                }
            }
            first += slot.spineSize()
        }
        return out
    }

    /** A new CFI ref for a global spine index, with the idref of its item when known. */
    @JvmStatic
    fun getCFIForSpineDocument(containerRef: Long, document: SpineDocument): Long =
        getCFIFromSpineIndex(containerRef, document.spineIndex)

    /** Whether a package on disk lists the book's print pages, so a page number can be looked up. */
    @JvmStatic
    fun isPageSearchable(containerRef: Long): Boolean = slots(containerRef).any { it.pkg()?.pageList?.isNotEmpty() == true }

    /**
     * A new CFI ref for the print page whose label is pageLabel (compared ignoring case and
     * surrounding blanks), or 0 when no package on disk has such a page.
     */
    @JvmStatic
    fun getCFIFromPageLabel(containerRef: Long, pageLabel: String?): Long {
        val wanted = pageLabel?.trim().orEmpty()
        if (wanted.isEmpty()) return 0
        for (slot in slots(containerRef)) {
            val page = slot.pkg()?.pageList?.firstOrNull { it.title.trim().equals(wanted, ignoreCase = true) } ?: continue
            val ref = getCFIFromPath(containerRef, page.href)
            if (ref != 0L) return ref
        }
        return 0
    }

    /** The folder recorded for the container's search results, or null. */
    @JvmStatic
    fun getSearchDirectory(containerRef: Long): String? = containers[containerRef]?.searchDirectory

    /**
     * The idref of the spine item at the location when its package is on disk; otherwise an idref
     * made of the package index and the location's spine index ("pkg2-spine7"), which stays the
     * same until the package arrives. null for an unknown location.
     */
    @JvmStatic
    fun createSpineIDRefFromLocation(containerRef: Long, cfiRef: Long): String? {
        val cfi = cfis[cfiRef] ?: return null
        val pos = position(containerRef, cfi.spineIndex) ?: return null
        val item = pos.slot.pkg()?.spine?.getOrNull(pos.localIndex)
        return item?.idRef ?: "pkg${pos.pkgIndex}-spine${cfi.spineIndex}"
    }

    // endregion

    // region fixed layout

    private val VIEWPORT_META = Regex("<meta[^>]*name\\s*=\\s*[\"']viewport[\"'][^>]*>", RegexOption.IGNORE_CASE)
    private val CONTENT_ATTR = Regex("content\\s*=\\s*[\"']([^\"']*)[\"']", RegexOption.IGNORE_CASE)

    /**
     * The viewport a fixed-layout page declares (meta name="viewport" content="width=W,
     * height=H"), read from the page's bytes; null when it declares none.
     */
    @JvmStatic
    fun getPageSpreadViewPort(containerRef: Long, cfiRef: Long, pageBytes: ByteArray?): PageSpreadViewPort? {
        val page = pageBytes?.toString(Charsets.UTF_8) ?: return null
        val meta = VIEWPORT_META.find(page)?.value ?: return null
        val content = CONTENT_ATTR.find(meta)?.groupValues?.get(1) ?: return null
        val values = content.split(',').associate { part ->
            part.substringBefore('=').trim().lowercase() to part.substringAfter('=', "").trim()
        }
        val width = values["width"]?.toDoubleOrNull()?.toInt() ?: return null
        val height = values["height"]?.toDoubleOrNull()?.toInt() ?: return null
        return PageSpreadViewPort(width, height)
    }

    // endregion

    // region glossary

    /** The languages of the definitions of a glossary word in the page at path; empty for a one-language glossary. */
    @JvmStatic
    fun getLanguages(path: String, wordId: String): Array<String> = GlossaryReader.languages(path, wordId)

    /**
     * The glossary entry (a GlossaryItem) for a word, in the preferred language when there is
     * one; an entry with empty term and definition when the page has no such word.
     */
    @JvmStatic
    fun getGlossaryContent(path: String, wordId: String, preferredLanguage: String?): Any =
        GlossaryReader.glossaryItem(path, wordId, preferredLanguage) ?: GlossaryItem("", "", "")

    /** The footnote (a FootNoteItem) with the given id in the page at path; empty content when absent. */
    @JvmStatic
    fun getFootNoteContent(path: String, wordId: String): Any = GlossaryReader.footNoteItem(path, wordId) ?: FootNoteItem("")

    // endregion
}
