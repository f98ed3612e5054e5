package com.landeto.ePubReader.android.server.decryption

/** A resource could not be decrypted. */
class DecryptionException(message: String, cause: Throwable? = null) : Exception(message, cause)
