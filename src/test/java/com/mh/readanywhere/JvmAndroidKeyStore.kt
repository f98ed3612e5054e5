/*
 * Registers a keystore under the provider name "AndroidKeyStore" that holds nothing: lookups
 * answer null, false, zero or an empty enumeration, and load, store and delete do nothing.
 * install() must run before code asks KeyStore for "AndroidKeyStore".
 */
package com.mh.readanywhere

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.util.Collections
import java.util.Date
import java.util.Enumeration

/**
 * The "AndroidKeyStore" keystore, which the JVM under Robolectric lacks: an empty one that makes
 * no keys (Android makes them in its keystore service). SecureStorage then keeps its values in the
 * Base64 form it falls back to when the keystore gives it no certificate.
 */
class JvmAndroidKeyStore : Provider("AndroidKeyStore", "1.0", "AndroidKeyStore for JVM tests") {
    init {
        // The JCA creates Spi by reflection from this class name, so Spi must stay a public nested
        // class with a no-argument constructor.
        put("KeyStore.AndroidKeyStore", Spi::class.java.name)
    }

    class Spi : KeyStoreSpi() {
        override fun engineGetKey(alias: String?, password: CharArray?): Key? = null
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date? = null
        /**
         * Adding a key or certificate throws, so a caller learns at once that nothing was stored.
         */
        override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String?) {}
        override fun engineAliases(): Enumeration<String> = Collections.emptyEnumeration()
        override fun engineContainsAlias(alias: String?) = false
        override fun engineSize() = 0
        override fun engineIsKeyEntry(alias: String?) = false
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    companion object {
        fun install() {
            // The null check lets several tests in one JVM call install() while the provider is
            // added only once; addProvider puts it last in the provider list.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(JvmAndroidKeyStore())
        }
    }
}
