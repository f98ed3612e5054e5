/*
 * Holds a signed-in user and reads that user's access token by hand as a dot-separated token. The
 * token is split on dots, and its first two parts are Base64url-decoded into a header/body map.
 * The body JSON is then parsed either to pull the user's xid or to check the exp, iat and nbf
 * times against the current clock. Parse failures are logged and turned into null or false instead
 * of being thrown. The admin check prefers feature flags over the stored admin boolean.
 */
package com.landeto.readerShellApp.login.models

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import importer.ViewIntentImporter
import io.jsonwebtoken.JwtException
import java.io.File
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Date
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

data class RAUser constructor(
        val id: String,
        val username: String,
        val firstName: String,
        val lastName: String,
        val accessToken: String,
        private val isAdmin: Boolean,
        val featureFlags: List<FeatureFlagsType?>?) {

	/**
	 * A non-null flag list overrides isAdmin entirely: only an AddBooks flag grants admin, so an
	 * empty list gives false even for an admin.
	 */
	fun doesUserHaveAdminPrivileges(): Boolean {
		if (featureFlags == null) {
			return isAdmin
		}
		return featureFlags.any { it?.name == FeatureFlagsType.AddBooks.name }
	}

	fun getUserPersistenceDirectory(context: Context): File {
		// Each user gets a subdirectory named by id under the importer's directory; nothing is
		// created on disk here.
		return File(ViewIntentImporter.getDirectory(context), id)
	}

	fun getUserXID(): String? {
		try {
			if (!TextUtils.isEmpty(accessToken)) {
				val claims = getClaims(accessToken)
				// A missing body becomes "", which JSONObject rejects with a JSONException that is
				// caught below, so the result is null.
				val body = JSONObject(claims[BODY_CLAIM_KEY] ?: "").get("user") as JSONObject
				return body.get("xid") as String
			}
		} catch (e: JwtException) {
			Log.e(TAG, "Error unparse the JWT", e)
		} catch (e: JSONException) {
			Log.e(TAG, "JSonException error", e)
		}

		return null
	}

	fun hasValidToken(): Boolean {
		try {
			if (!TextUtils.isEmpty(accessToken)) {
				val claims = getClaims(accessToken)
				val body = claims[BODY_CLAIM_KEY] ?: ""
				val json = JSONObject(body)

				// True here means exp is still in the future, that is, the token is not expired.
				val isAccessTokenExpired = validateClaimExpiry(json)
				val isAccessTokenIssuedAtValid = validateClaimIssuedAt(json)
				val isAccessTokenNotBeforeValid = validateNotBefore(json)

				// Valid only when exp lies ahead, iat lies behind and nbf lies behind or is
				// absent.
				return isAccessTokenExpired && isAccessTokenIssuedAtValid && isAccessTokenNotBeforeValid
			}
		} catch (e: JwtException) {
			Log.e(TAG, "Error unparse the JWT", e)
		} catch (e: JSONException) {
			Log.e(TAG, "JSonException error", e)
		}

		return false
	}

	companion object {
		private val TAG: String = RAUser::class.java.name
		private const val BODY_CLAIM_KEY = "Body"
		private const val HEADER_CLAIM_KEY = "Header"
		private const val EXPIRY_CLAIM_KEY = "exp"
		private const val ISSUED_AT_CLAIM_KEY = "iat"
		private const val NOT_BEFORE_CLAIM_KEY = "nbf"

		@Throws(JSONException::class)
		private fun claimDate(claimName: String, jsonClaims: JSONObject): Date? {
			return when {
				jsonClaims.has(claimName) -> {
					// Claims are in seconds; Date wants milliseconds, so exp 1700 becomes
					// 1,700,000 ms.
					val timeLong: Long = jsonClaims.getLong(claimName) * 1000
					Date(timeLong)
				}
				else -> null
			}
		}


		@Throws(UnsupportedEncodingException::class)
		private fun decodeClaim(encodedClaim: String): String {
			// URL_SAFE decodes the '-' and '_' alphabet that token parts use.
			val decodedBytes = Base64.decode(encodedClaim, Base64.URL_SAFE)
			val charset = Charset.forName("UTF-8")
			return String(decodedBytes, charset)
		}

		private fun getClaims(token: String): Map<String, String> {
			val claims: MutableMap<String, String> = HashMap()
			// A token with no dot yields one part, so only Header is stored and callers see no
			// Body; any third part is never decoded.
			val token_parts = token.split(".").toTypedArray()
			if (!token_parts.isEmpty()) {
				try {
					claims.put(HEADER_CLAIM_KEY, decodeClaim(token_parts[0]))
				} catch (ex: UnsupportedEncodingException) {
					Log.e(TAG, "Error getting the claim", ex)
				}
			}
			if (token_parts.size > 1) {
				try {
					claims.put(BODY_CLAIM_KEY, decodeClaim(token_parts[1]))
				} catch (ex: UnsupportedEncodingException) {
					Log.e(TAG, "Error getting the body", ex)
				}
			}
			return claims
		}

		@Throws(JSONException::class)
		private fun validateClaimExpiry(jsonClaims: JSONObject): Boolean {
			// A token without exp is treated as invalid.
			val targetDate = claimDate(EXPIRY_CLAIM_KEY, jsonClaims) ?: return false
			val now = Date()
			return now.before(targetDate)
		}

		@Throws(JSONException::class)
		private fun validateClaimIssuedAt(jsonClaims: JSONObject): Boolean {
			val targetDate = claimDate(ISSUED_AT_CLAIM_KEY, jsonClaims) ?: return false
			val now = Date()
			return now.after(targetDate)
		}

		@Throws(JSONException::class)
		private fun validateNotBefore(jsonClaims: JSONObject): Boolean {
			val targetDate = claimDate(NOT_BEFORE_CLAIM_KEY, jsonClaims)
					?: return true
			val now = Date()
			return now.after(targetDate)
		}
	}
}
