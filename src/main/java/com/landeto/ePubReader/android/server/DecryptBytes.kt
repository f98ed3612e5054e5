package com.landeto.ePubReader.android.server

import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.server.decryption.Decryption
import com.landeto.ePubReader.android.server.decryption.DecryptionException

/**
 * The readable bytes of a book resource: decrypted when the book has a decryption and its
 * package lists the resource (relativePath, relative to the package folder) as encrypted;
 * otherwise the bytes as stored.
 */
@Throws(DecryptionException::class)
fun decryptBytes(data: ByteArray, containerRef: Long, relativePath: String, decryption: Decryption?): ByteArray? {
    if (decryption == null || !NativeGlue.isResourceEncrypted(containerRef, relativePath)) return data
    return decryption.decrypt(data)
}
