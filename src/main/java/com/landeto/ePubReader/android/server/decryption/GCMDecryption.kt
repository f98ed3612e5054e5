package com.landeto.ePubReader.android.server.decryption

import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES in GCM mode with the publish's key and IV (a 128-bit authentication tag at the end of
 * each encrypted resource). The key and IV are checked when the object is built, so a bad key
 * throws GeneralSecurityException here rather than on the first resource.
 */
class GCMDecryption @Throws(GeneralSecurityException::class) constructor(key: ByteArray, iv: ByteArray) : Decryption {

    private val keySpec = SecretKeySpec(key, "AES")
    private val parameterSpec = GCMParameterSpec(TAG_LENGTH_BITS, iv)

    init {
        newCipher()
    }

    @Throws(GeneralSecurityException::class)
    private fun newCipher(): Cipher = Cipher.getInstance(TRANSFORMATION).apply {
        init(Cipher.DECRYPT_MODE, keySpec, parameterSpec)
    }

    @Throws(DecryptionException::class)
    override fun decrypt(data: ByteArray): ByteArray = try {
        newCipher().doFinal(data)
    } catch (e: GeneralSecurityException) {
        throw DecryptionException("Could not decrypt resource", e)
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val TAG_LENGTH_BITS = 128
    }
}
