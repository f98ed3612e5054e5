/*
 * Tracks the reader's position in a book as a CFI and turns a requested CFI into a navigation
 * result holding a status, a path to load and extra URL parameters. getNavigationResult asks
 * native code for the CFI's package, checks that package's data-source state and, once the data is
 * complete, builds the path from the expanded file path's hash, the relative path, and search and
 * annotation parameters. It does not change the navigator's own fields. updateLocation calls it
 * and then records the new CFI, the previous one, the relative href and the active data source.
 * The same-path check and getAdjacentSectionCFI later read that stored state.
 */
package com.landeto.ePubReader.android.utils

import android.net.Uri
import android.text.TextUtils
import com.landeto.ePubReader.android.internal.NavigationResult
import com.landeto.ePubReader.android.internal.NavigationStatus
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.models.DataSourceContainer
import com.landeto.ePubReader.android.models.TransactionState
import com.landeto.ePubReader.android.nativeGlue.AdjacentCfiNotFound
import com.landeto.ePubReader.android.nativeGlue.SafeNative
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.io.File
import kotlin.math.max
import kotlin.math.min

class Navigator(
   val book: Book,
) {
    var currentCfi: CFI? = null
        private set
    var currentRelativeHref: String? = null
        private set

    private var previousCfi: CFI? = null

    /**
     * Falls back to INVALID_CFI_REF (0) when no position is stored. That is the value the native
     * adjacent-section lookup receives before the first updateLocation.
     */
    val currentCfiRef: Long
        get() = currentCfi?.cfiRef ?: INVALID_CFI_REF

    companion object {
        const val SEARCH_URL_PARAM_OCCURRENCE = "searchOccurrence="
        const val SEARCH_URL_PARAM_TERM = "searchTerm="
        const val ANNOTATION_URL_PARAM_STRING = "?annotation="
        const val INVALID_CFI_REF: Long = 0
        private const val TAG = "Navigator"
    }

    /**
     * Compares paths with the query and fragment stripped, so "a.xhtml#p1" matches a stored
     * "a.xhtml?x". Returns false when no href is stored yet.
     */
    private fun isSameBasePath(path: String): Boolean {
        return currentRelativeHref?.let {
            extractBasePath(it).equals(extractBasePath(path))
        } ?: false
    }

    private fun updateLocationInternal(
        oldCfi: CFI, path: String?, dataSource: DataSourceContainer?
    ) {
        val cfi = CFI(oldCfi)
        val isNew = cfi.equals(previousCfi)

        if (dataSource != null) {
            book.currentDataSrc = dataSource
        }

        // An invalid CFI leaves both the current and previous positions unchanged. A supplied data
        // source or a non-empty path is still recorded.
        if (cfi.isValid) {
            previousCfi = currentCfi
            currentCfi = cfi
        }

        if (!TextUtils.isEmpty(path)) currentRelativeHref = path
    }


    fun getAdjacentSectionCFI(isNext: Boolean): CFI? {
        return try {
            // The neighbour is found relative to the stored current CFI, so the result depends on
            // updateLocation having run. A missing neighbour is logged and yields null.
            val linearCfi = SafeNative.getLinearCfi(book.containerRef, currentCfiRef, isNext)
            CFI(linearCfi)
        } catch (cfiNotFound: AdjacentCfiNotFound) {
            LogInstrumentation.e(
                TAG,
                "Could not find adjacent section ${if (isNext) "after" else "before"} $currentCfiRef",
                cfiNotFound
            )
            null
        }
    }

    fun getNavigationResult(cfi: CFI): NavigationResult {
        if (!cfi.isValid) return NavigationResult(NavigationStatus.FAILURE_ERROR)

        val containerRef = book.containerRef
        val pkgIndex = SafeNative.getPkgIndexForLocation(containerRef, cfi.cfiRef)
        // A result of -1 from the native lookup means the CFI maps to no package.
        if (pkgIndex == -1) return NavigationResult(NavigationStatus.FAILURE_ERROR)

        var navAbsPath = ""
        var translationParams = Pair("", "")

        var navStatus = NavigationStatus.SUCCESS
        val dataSrc = book.getDataSrc(pkgIndex)

        var relativeHref: String? = null

        // A null state gives SUCCESS with an empty path and no relative href. Sources not yet
        // fetched, or still being fetched, pass the package index as the path together with a
        // failure status.
        when (dataSrc.transactionState) {
            null -> {}
            TransactionState.NOT_STARTED -> {
                navAbsPath = dataSrc.packageIndex.toString()
                navStatus = NavigationStatus.FAILURE_DATA_SOURCE_UNAVAILABLE
            }

            TransactionState.PROCESSING -> {
                navAbsPath = dataSrc.packageIndex.toString()
                navStatus = NavigationStatus.FAILURE_DATA_SOURCE_DOWNLOADING
            }

            TransactionState.COMPLETE -> {
                //Complete path
                val relPath = SafeNative.getPathFromCfi(containerRef, cfi.cfiRef)
                if (relPath.isNullOrEmpty()) return NavigationResult(NavigationStatus.FAILURE_ERROR)

                //Search Parameters
                val sb = StringBuilder()
                // For example, searchResultIdx 3 with the term "a b" gives
                // "?searchOccurrence=3&searchTerm=a%20b".
                val searchParams = cfi.searchItem?.let {
                    sb.append("?$SEARCH_URL_PARAM_OCCURRENCE")
                        .append(it.searchResultIdx)
                        .append(
                            "&${SEARCH_URL_PARAM_TERM}"
                        )
                        .append(
                            Uri.encode(it.term)
                        ).toString().also { sb.setLength(0) }
                } ?: ""

                // A null or empty annotation id adds nothing. Any other id appends "?annotation="
                // followed by the id.
                val annotationParams =
                    cfi.annotationHtmlId?.let {
                        if (it.isEmpty()) ""
                        else "$ANNOTATION_URL_PARAM_STRING$it"
                    } ?: ""
                val locParams = "$searchParams$annotationParams"

                // The first path segment is the hash code of the expanded file path, or the text
                // "null" when that path is missing.
                navAbsPath =
                    "${(dataSrc.expandedFileAbsPath?.hashCode())}${File.separator}$relPath$locParams"

                // MATCHES_CURRENT replaces SUCCESS when the base path equals the stored href's
                // base path, for example the same chapter at another anchor.
                if (isSameBasePath(relPath)) navStatus =
                    NavigationStatus.MATCHES_CURRENT

                //Fragment Identifiers
                var adjustedLocParams = ""
                // A fragment in the native path goes in front of the location parameters. For
                // example, "ch1.xhtml#sec2" with no parameters gives "#sec2".
                extractFragmentIdentifier(relPath)?.let {
                    adjustedLocParams = "#$it$locParams"
                } ?: run {
                    adjustedLocParams = locParams
                }

                // The pair holds the base path and this suffix only when there is a fragment or a
                // parameter. Otherwise both halves are empty.
                translationParams =
                    if (adjustedLocParams.isNotBlank())
                        Pair(extractBasePath(relPath), adjustedLocParams)
                    else
                        Pair(
                            "",
                            ""
                        )


                //Set Relative HREF
                relativeHref = extractBasePath(relPath)
            }
        }

        val navigationResult = NavigationResult(
            navStatus, navAbsPath, dataSrc,
            relativeHref
        )
        navigationResult.additionalParams = translationParams
        return navigationResult
    }

    /**
     * Clears the book's active data source as well as every stored position, so the next
     * updateLocation starts with no previous CFI.
     */
    fun resetNavigationState() {
        book.currentDataSrc = null
        currentCfi = null
        previousCfi = null
        currentRelativeHref = null
    }

    /**
     * The status is worked out against the href stored before this call. State is then updated
     * with the result's href and data source, each only when present.
     */
    fun updateLocation(cfi: CFI): NavigationResult {
        val navigationResult = getNavigationResult(cfi)
        updateLocationInternal(cfi, navigationResult.relativeHref, navigationResult.dataSource)
        return navigationResult
    }

}

/**
 * Cuts the path at the first "?" or "#", so "a.xhtml?x#y" gives "a.xhtml". When only one of them
 * is present, max picks its index because the other is -1.
 */
private fun extractBasePath(path: String): String {
    val initialIndexOfParams = path.indexOf("?")
    val initialIndexOfFragment = path.indexOf("#")
    val indexOfSplitter = if (initialIndexOfParams > -1 && initialIndexOfFragment > -1) {
        min(initialIndexOfParams, initialIndexOfFragment)
    } else {
        max(initialIndexOfParams, initialIndexOfFragment)
    }
    return if (indexOfSplitter > -1) {
        //Index found
        path.substring(0, indexOfSplitter)
    } else {
        path
    }
}

/**
 * Takes the text after a "#" up to a "?" or the end, so "a.xhtml#p2?q" gives "p2". Returns null
 * when no "#" is followed by such text.
 */
internal fun extractFragmentIdentifier(input: String): String? {
    // Regular expression to capture the fragment identifier
    val regex = Regex("#([^?]+)")

    // Find the match and return the captured group
    return regex.find(input)?.groupValues?.get(1) // If no match, return null
}
