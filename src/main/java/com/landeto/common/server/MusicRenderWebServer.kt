package com.landeto.common.server

import android.content.res.AssetManager

/**
 * The server that music notation content loads its rendering scripts from.
 */
class MusicRenderWebServer private constructor(assets: AssetManager) : AssetWebServer(assets) {
    companion object {
        private var instance: MusicRenderWebServer? = null

        /**
         * One server per process; the first caller's asset manager is used.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(assets: AssetManager): MusicRenderWebServer =
            instance ?: MusicRenderWebServer(assets).also { instance = it }
    }
}
