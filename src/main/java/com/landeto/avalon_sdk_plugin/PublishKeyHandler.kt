/*
 * Saves KeyInfo for each publish as JSON in a SecureStorage under a prefixed key, and reads it
 * back. The storage is built once, when the object first initializes, from the app context; if
 * that context is absent then, storage stays null, reads return null and writes do nothing.
 */
package com.landeto.avalon_sdk_plugin

import android.text.TextUtils
import android.util.Log
import com.landeto.avalon_sdk_plugin.models.KeyInfo
import com.landeto.avalon_sdk_plugin.util.SecureStorage
import org.json.JSONException
import java.io.IOException
import java.security.GeneralSecurityException

object PublishKeyHandler {
    private val secureStorage: SecureStorage? =
        AvalonSdkPlugin.appContext?.get()?.let {
            SecureStorage.defaultStorage(
                alias = PUBLISH_KEY_HANDLER_ALIAS,
                context = it
            )
        }

    /**
     * Const values are inlined at compile time, so the storage initializer above can use this
     * alias though it is declared later.
     */
    private const val PUBLISH_KEY_HANDLER_ALIAS = "com.landeto.readerShellApp.rest.models.publish.LatestPublish"
    private const val KEY_ID_PREFIX = "com.bellavel.readAnywhere.publishKey."

    /**
     * Storage key is KEY_ID_PREFIX followed by the id, so publish "abc" maps to
     * "com.bellavel.readAnywhere.publishKey.abc".
     */
    private fun keyInfoID(publishId: String): String {
        return KEY_ID_PREFIX + publishId
    }

    fun retrieveKeyInfo(publishId: String): KeyInfo? {
        val keyInfoJson: String? = secureStorage?.retrieveValue(keyInfoID(publishId))
        // A missing storage, a missing entry and an empty string all yield null; a JSONException
        // from parsing below is logged and also gives null.
        if (keyInfoJson == null || TextUtils.isEmpty(keyInfoJson)) {
            return null
        }
        try {
            return KeyInfo.fromJson(keyInfoJson)
        } catch (e: JSONException) {
            Log.e("PublishKeyHandler", "Error in retreiveKeyInfo", e)
            e.printStackTrace()
        }
        return null
    }

    fun storeKeyInfo(publishId: String, keyInfo: KeyInfo) {
        val keyInfoJson: String

        try {
            keyInfoJson = keyInfo.toJson()
            val key = keyInfoID(publishId)
            // SecureStorage.store takes the value first and the key second; security and I/O
            // errors are logged and swallowed, so callers get no sign of failure.
            secureStorage?.store(keyInfoJson, key)
        } catch (e: GeneralSecurityException) {
            Log.e("PublishKeyHandler", "Error in store Key Info", e)
            e.printStackTrace()
        }  catch (e: IOException) {
            Log.e("PublishKeyHandler", "Error in store Key Info", e)
            e.printStackTrace()
        }
    }
}
