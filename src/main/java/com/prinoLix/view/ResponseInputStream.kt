/*
 * Passes every read, skip, mark and availability call straight to the wrapped body stream. On
 * close, it shuts the stream and then the OkHttp response the stream belongs to.
 */
package com.prinoLix.view

import java.io.InputStream

// Custom InputStream wrapper to ensure response is closed
class ResponseInputStream(
    private val stream: InputStream,
    private val response: okhttp3.Response
) : InputStream() {

    override fun read(): Int = stream.read()

    override fun read(b: ByteArray, off: Int, len: Int): Int =
        stream.read(b, off, len)

    override fun read(b: ByteArray): Int = stream.read(b)

    override fun available(): Int = stream.available()

    /**
     * The finally block makes the response close even when closing the stream throws, and the
     * stream's exception is still rethrown.
     */
    override fun close() {
        try {
            stream.close()
        } finally {
            response.close()
        }
    }

    override fun mark(readlimit: Int) = stream.mark(readlimit)

    override fun markSupported(): Boolean = stream.markSupported()

    override fun reset() = stream.reset()

    override fun skip(n: Long): Long = stream.skip(n)
}
