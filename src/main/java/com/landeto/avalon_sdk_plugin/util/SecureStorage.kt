package com.landeto.avalon_sdk_plugin.util

import android.content.Context
import android.content.SharedPreferences
import android.security.KeyPairGeneratorSpec
import android.text.TextUtils
import android.util.Base64
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.cert.CertificateException
import java.security.interfaces.RSAPublicKey
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

@Instrumented
class SecureStorage private constructor(private val alias: String, private val sharedPreferences: SharedPreferences) {

    private var keyStore: KeyStore? = null

    /**
     * Only fetches the key store without loading it; defaultStorage replaces this with a fresh
     * instance that it loads, so a failure here is just logged.
     */
    init {
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_IDENTIFIER)
        } catch (e: KeyStoreException) {
             LogInstrumentation.e(TAG, "Error initialize SecureStorage", e)
            e.printStackTrace()
        }
    }

    /**
     * An empty value is stored as-is under forKey, because encryptString returns it unchanged. A
     * null value makes encryptString return null, so the Base64 branch runs: putString with null
     * drops the prefixed entry and the extra remove drops forKey, clearing both forms.
     */
    @JvmOverloads
    @Throws(GeneralSecurityException::class, IOException::class)
    fun store(value: String?, forKey: String, forceObfuscation: Boolean = false) {
        var key = forKey
        var storedValue = encryptString(value, alias = this.alias)
        if (storedValue == null || forceObfuscation) {
            storedValue = obfuscateString(value)
            // Null from encryptString means there is no certificate for the alias; the value then
            // goes under the prefixed key, so "token" becomes "obf-token".
            key = getObfuscatedValueKey(forKey)
        }
        val editor = sharedPreferences.edit().putString(key, storedValue)
        if (value == null) editor.remove(forKey)
        editor.apply()
    }

    /**
     * Generates an RSA key pair inside the Android key store under alias, with a certificate valid
     * from now until one year later. Does nothing when the store is absent or already holds the
     * alias. Errors are only logged, so a caller can end up with no key; store then falls back to
     * Base64.
     */
    private fun createKey(alias: String, context: Context) {
        try {
            if (keyStore == null || keyStore!!.containsAlias(alias)) {
                return
            }
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            end.add(Calendar.YEAR, 1)
            val spec = KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(X500Principal("CN=Sample Name, O=Android Authority"))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.time)
                .setEndDate(end.time)
                .build()

            val kpg: KeyPairGenerator = KeyPairGenerator.getInstance("RSA", KEYSTORE_IDENTIFIER)
            kpg.initialize(spec)
            kpg.generateKeyPair()

        } catch (e: KeyStoreException) {
            LogInstrumentation.e(TAG, "Error at perform createKey", e)
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            LogInstrumentation.e(TAG, "Error at perform createKey", e)
            e.printStackTrace()
        } catch (e: NoSuchProviderException) {
            LogInstrumentation.e(TAG, "Error at perform createKey", e)
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            LogInstrumentation.e(TAG, "Error at perform createKey", e)
            e.printStackTrace()
        }
    }

    /**
     * Reverses encryptString: it Base64-decodes the text, runs it through an RSA decrypting stream
     * with the alias's private key and reads the result as UTF-8. Empty or null input is returned
     * unchanged; any security or I/O failure is logged and yields null.
     */
    private fun decryptString(cipherText: String?, alias: String): String? {
        if (TextUtils.isEmpty(cipherText)) {
            return cipherText
        }
        var finalText: String? = null
        try {
            val privateKey = keyStore?.getKey(alias, null) as? PrivateKey
            val output = Cipher.getInstance(TRANSFORMATION)
            output.init(Cipher.DECRYPT_MODE, privateKey)
            val cipherInputStream = CipherInputStream(
                ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), output)
            // Reads the decrypted stream one byte at a time until -1, then copies the collected
            // bytes into an array for UTF-8 decoding.
            val values = ArrayList<Byte>()
            var nextByte = cipherInputStream.read()
            while (nextByte != -1) {
                values.add(nextByte.toByte())
                nextByte = cipherInputStream.read()
            }
            val bytes = ByteArray(values.size)
            for (i in bytes.indices) {
                bytes[i] = values[i]
            }
            finalText = bytes.toString(Charsets.UTF_8)
        } catch (e: GeneralSecurityException) {
             LogInstrumentation.e(TAG, "Error at decryptString", e)
            e.printStackTrace()
        } catch (e: IOException) {
            LogInstrumentation.e(TAG, "Error at decryptString", e)
            e.printStackTrace()
        }
        return finalText
    }

    /**
     * Returns null only when the key store is absent or has no certificate for alias, which tells
     * store to fall back to Base64. Other crypto failures are thrown to the caller.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    private fun encryptString(clearString: String?, alias: String): String? {
        if (TextUtils.isEmpty(clearString)) {
            return clearString
        }
        val certificate = keyStore?.getCertificate(alias) ?: return null

        val publicKey: RSAPublicKey = certificate.publicKey as RSAPublicKey
        val input: Cipher = Cipher.getInstance(TRANSFORMATION, "AndroidOpenSSL")

        input.init(Cipher.ENCRYPT_MODE, publicKey)
        val outputStream = ByteArrayOutputStream()
        val cipherOutputStream = CipherOutputStream(
            outputStream, input)
        val bytes = clearString!!.toByteArray(Charset.forName("UTF-8"))
        cipherOutputStream.write(bytes)
        // Closing the cipher stream runs the final RSA step; the buffer holds the ciphertext only
        // after this.
        cipherOutputStream.close()

        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Plain Base64 of the UTF-8 bytes; empty or null input is returned unchanged.
     */
    private fun obfuscateString(clearString: String?): String? {
        if (TextUtils.isEmpty(clearString)) {
            return clearString
        }
        return Base64.encodeToString(clearString!!.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
    }

    private fun unobfuscateString(obfuscatedString: String?): String? {
        if (TextUtils.isEmpty(obfuscatedString)) {
            return obfuscatedString
        }
        return Base64.decode(obfuscatedString!!.toByteArray(Charsets.UTF_8),
            Base64.DEFAULT).toString(Charsets.UTF_8)
    }

    /**
     * Removes both the encrypted entry and its "obf-" counterpart, since store may have written
     * either one.
     */
    fun removeValue(forKey: String) {
        sharedPreferences.edit().remove(forKey).remove(getObfuscatedValueKey(forKey)).apply()
    }

    /**
     * A missing key gives null, because decryptString returns null input as-is.
     */
    fun retrieveValue(forKey: String): String? {
        val obfuscatedValue = sharedPreferences.getString(getObfuscatedValueKey(forKey), null)
        if (obfuscatedValue != null) {
            val clearString = unobfuscateString(obfuscatedValue)
            if (clearString != null) {
                return clearString
            }
        }
        return decryptString(sharedPreferences.getString(forKey, null), alias)
    }

  companion object {
    private const val TAG = "SecureStorage"

    private const val KEYSTORE_IDENTIFIER = "AndroidKeyStore"
    const val SHARED_PREFS_NAME = "SecureStorage.preferences"
    private const val OBFUSCATED_KEY_PREFIX = "obf-"
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    /**
     * The only way to build an instance. It returns null when the key store cannot be obtained or
     * loaded. Errors inside createKey are only logged, so a non-null result may still lack a key.
     */
    fun defaultStorage(alias: String, context: Context): SecureStorage? {
      val sharedPreferences =
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
      val storage = SecureStorage(alias, sharedPreferences)

      try {
        storage.keyStore = KeyStore.getInstance(KEYSTORE_IDENTIFIER)

        storage.keyStore?.let { keyStore ->
          keyStore.load(null)
          if (!keyStore.containsAlias(alias)) {
            storage.createKey(alias, context)
          }
        } ?: return null
      } catch (e: KeyStoreException) {
        LogInstrumentation.e(TAG, "Error at perform defaultStorage", e)
        e.printStackTrace()
        return null
      } catch (e: CertificateException) {
        LogInstrumentation.e(TAG, "Error at perform defaultStorage", e)
        e.printStackTrace()
        return null
      } catch (e: NoSuchAlgorithmException) {
        LogInstrumentation.e(TAG, "Error at perform defaultStorage", e)
        e.printStackTrace()
        return null
      } catch (e: IOException) {
        LogInstrumentation.e(TAG, "Error at perform defaultStorage", e)
        e.printStackTrace()
        return null
      }
      return storage
    }

    /**
     * For example, "token" gives "obf-token".
     */
    fun getObfuscatedValueKey(originalKey: String): String {
      return "$OBFUSCATED_KEY_PREFIX$originalKey"
    }
  }
}
