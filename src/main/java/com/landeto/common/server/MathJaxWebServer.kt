package com.landeto.common.server

import android.content.res.AssetManager

/**
 * The server that math content (MathML/TeX rendered by MathJax) loads its scripts from.
 */
class MathJaxWebServer private constructor(assets: AssetManager) : AssetWebServer(assets) {
    companion object {
        private var instance: MathJaxWebServer? = null

        /**
         * One server per process; the first caller's asset manager is used.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(assets: AssetManager): MathJaxWebServer =
            instance ?: MathJaxWebServer(assets).also { instance = it }
    }
}
