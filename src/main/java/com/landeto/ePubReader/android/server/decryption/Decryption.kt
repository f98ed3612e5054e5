package com.landeto.ePubReader.android.server.decryption

/** Decrypts the protected resources of a book before they are served. */
interface Decryption {
    @Throws(DecryptionException::class)
    fun decrypt(data: ByteArray): ByteArray
}
