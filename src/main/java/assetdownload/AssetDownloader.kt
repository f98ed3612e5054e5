package assetdownload

import android.content.Context
import android.util.Log
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.smartfactory.air.model.Asset
import importer.ViewIntentImporter
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the assets (images, audio, video) of an assignment package into the app's media
 * folder, where the package's asset path provider looks for them
 * (ViewIntentImporter.mediaDirectory / assetRelativePath). When the package names an assets auth
 * URL, that URL is requested first and the cookies it sets go with every asset request. An asset
 * already on the device is not downloaded again. Each asset's local path is registered with
 * AvalonCore.addAssetPath.
 */
class AssetDownloader(
    private val assets: Array<Asset>,
    private val assetsAuthURL: String?
) {

    /**
     * Runs on the calling thread (call it off the main thread). onProgress gets the share of the
     * assets done (0..1) after each one; the first failure ends the download through onError (an
     * HTTP error status as HttpDownloadException); onSuccess follows the last asset.
     */
    fun download(
        context: Context,
        onProgress: (Double) -> Unit,
        onError: (Throwable) -> Unit,
        onSuccess: () -> Unit
    ) {
        try {
            val cookies = if (assetsAuthURL.isNullOrBlank()) emptyList() else requestCookies(assetsAuthURL)
            val mediaDirectory = ViewIntentImporter.mediaDirectory(context)
            assets.forEachIndexed { index, asset ->
                downloadAsset(asset, mediaDirectory, cookies)
                onProgress((index + 1).toDouble() / assets.size)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Asset download failed", e)
            onError(e)
            return
        }
        onSuccess()
    }

    /** The Set-Cookie values the auth URL answers with; any status but 200 is a failure. */
    private fun requestCookies(authURL: String): List<String> {
        val connection = URL(authURL).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.connect()
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw HttpDownloadException(connection.responseCode, authURL)
            }
            return connection.headerFields
                .filterKeys { it != null && it.equals(SET_COOKIE, ignoreCase = true) }
                .values.flatten()
        } finally {
            connection.disconnect()
        }
    }

    private fun downloadAsset(asset: Asset, mediaDirectory: File, cookies: List<String>) {
        val assetFile = File(mediaDirectory, ViewIntentImporter.assetRelativePath(asset.id, asset.path))
        if (!assetFile.exists()) {
            assetFile.parentFile?.mkdirs()
            val connection = URL(asset.path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "GET"
                cookies.forEach { connection.addRequestProperty(COOKIE, it) }
                connection.connect()
                if (connection.responseCode !in HttpURLConnection.HTTP_OK until HttpURLConnection.HTTP_MULT_CHOICE) {
                    throw HttpDownloadException(connection.responseCode, asset.path)
                }
                // Written to a temporary file first, so a broken download never counts as present.
                val partFile = File(assetFile.parentFile, assetFile.name + PART_SUFFIX)
                connection.inputStream.use { input ->
                    partFile.outputStream().use { output -> input.copyTo(output) }
                }
                if (!partFile.renameTo(assetFile)) {
                    partFile.delete()
                    throw IOException("Could not store the asset ${asset.id} at ${assetFile.absolutePath}")
                }
            } finally {
                connection.disconnect()
            }
        }
        AvalonCore.addAssetPath(asset.id, assetFile.absolutePath)
    }

    private companion object {
        const val TAG = "AssetDownloader"
        const val SET_COOKIE = "Set-Cookie"
        const val COOKIE = "Cookie"
        const val PART_SUFFIX = ".part"
    }
}
