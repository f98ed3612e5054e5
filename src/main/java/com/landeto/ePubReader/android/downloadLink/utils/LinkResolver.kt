package com.landeto.ePubReader.android.downloadLink.utils

import android.content.Context
import android.widget.Toast
import com.example.readerlib.R
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.nativeGlue.SafeNative
import com.landeto.ePubReader.android.utils.Constants
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter
import com.newrelic.agent.android.instrumentation.LogInstrumentation

/**
 * Follows a link of a book page that leads inside the book: a URL of the book's web server
 * ("http://localhost:<port>/<folder hash>/<path>#id") or a "mheepub:" link naming a book path. The
 * target file is found in the book's spine and shown through listener; a LinkResolverListener is
 * also told of targets not downloaded yet, jumps within the page shown, links out of the book and
 * links that lead nowhere.
 */
class LinkResolver(
    private val url: String,
    private val presenter: RendererPresenter,
    private val listener: LinkNavigationListener
) {

    /** Resolves the link; context, when given, tells the learner of a link that leads nowhere. */
    fun resolve(context: Context?) {
        val book = presenter.book
        val containerRef = book.containerRef
        val target = if (url.startsWith(Constants.MHEEPUB_TAG)) {
            url.removePrefix(Constants.MHEEPUB_TAG).trimStart(':', '/')
        } else {
            url
        }
        val resolverListener = listener as? LinkResolverListener
        val path = NativeGlue.getPathFromUrl(target, containerRef)
        val cfi = if (path.isEmpty()) null else SafeNative.getCFIFromPath(containerRef, path)
        if (cfi == null) {
            if (target.startsWith("http://") || target.startsWith("https://")) {
                if (!target.startsWith(Constants.getLocalHostWithPort(presenter.webServerPortNumber()))) {
                    resolverListener?.onLaunchExternalLinkRequest(target)
                    return
                }
            }
            LogInstrumentation.e(TAG, "No page of the book for the link $url")
            resolverListener?.onThrowErrorPrompt()
            context?.let { Toast.makeText(it, R.string.link_resolver_no_target, Toast.LENGTH_SHORT).show() }
            return
        }
        val pkgIndex = SafeNative.getPkgIndexForLocation(containerRef, cfi.cfiRef)
        if (resolverListener != null && pkgIndex >= 0 && !book.isDataSourceAtIndexAvailable(pkgIndex)) {
            resolverListener.onDownloadDataSrcRequest(pkgIndex, cfi.cfiRef)
            return
        }
        val hasFragment = target.substringAfter('#', "").isNotEmpty()
        val currentCfiRef = presenter.rendererViewModel().currentCfiRef
        if (resolverListener != null && hasFragment && cfi.hasMatchingSpine(currentCfiRef)) {
            resolverListener.onReloadWebViewRequest(target)
            return
        }
        listener.onChangeLocation(cfi.cfiRef)
    }

    companion object {
        private const val TAG = "LinkResolver"
    }
}
