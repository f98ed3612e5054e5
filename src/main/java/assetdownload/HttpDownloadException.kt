package assetdownload

import java.io.IOException

/**
 * A download the server answered with an HTTP error: responseCode is the status it sent.
 */
class HttpDownloadException(val responseCode: Int, url: String) :
    IOException("HTTP error code $responseCode for $url")
