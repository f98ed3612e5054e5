/*
 * Saves and loads per-publish decryption KeyInfo as JSON in secure storage, keyed by the publish
 * ID with a fixed prefix.
 */
package com.landeto.epubreader

import android.text.TextUtils

import com.landeto.avalon_sdk_plugin.models.KeyInfo
import com.landeto.avalon_sdk_plugin.util.SecureStorage
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import java.io.IOException
import java.security.GeneralSecurityException

import org.json.JSONException

@Instrumented
object PublishKeyHandler {
    private const val STORAGE_ALIAS = "com.landeto.readerShellApp.rest.models.publish.LatestPublish"
    private const val KEY_ID_PREFIX = "com.bellavel.readAnywhere.publishKey."
    /**
     * Created once, when the object is first used. If the app context is null then, storage stays
     * null, reads return null and writes do nothing.
     */
    private val secureStorage: SecureStorage? = EpubreaderPlugin.appContext?.get()?.let {
        SecureStorage.defaultStorage(
            STORAGE_ALIAS,
            it
        )
    }
    /**
     * For example, publish ID p1 becomes the prefix followed by p1.
     */
    private fun keyInfoID(publishId: String) = "$KEY_ID_PREFIX$publishId"

    @Throws(IOException::class)
    fun retrieveKeyInfo(publishId: String): KeyInfo? {
        val keyInfo = secureStorage?.retrieveValue(keyInfoID(publishId))

        // A missing or empty stored value returns null without attempting to parse.
        if (!TextUtils.isEmpty(keyInfo)) {
            try {
                return KeyInfo.fromJson(keyInfo!!)
            } catch (e: JSONException) {
                LogInstrumentation.e("PublishKeyHandler", "Error in retreiveKeyInfo", e)
                e.printStackTrace()
            }
        }

        return null
    }

    fun storeKeyInfo(publishId: String, keyInfo: KeyInfo) {
        try {
            val json = keyInfo.toJson()
            val keyId = keyInfoID(publishId)
            // Storage exceptions are logged and not rethrown, so the caller cannot tell whether
            // the key was saved.
            secureStorage?.store(
                json,
                keyId
            )
        } catch (e: GeneralSecurityException) {
            LogInstrumentation.e("PublishKeyHandler", "Error in store Key Info", e)
            e.printStackTrace()
        } catch (e: IOException) {
            LogInstrumentation.e("PublishKeyHandler", "Error in store Key Info", e)
            e.printStackTrace()
        }
    }
}
