/*
 * Declares an asynchronous, serializable source of Firebase tokens that reports its result through
 * a success-or-failure callback.
 */
package com.landeto.ePubReader.android.models.gson

import com.landeto.ePubReader.android.models.FirebaseContext

import java.io.Serializable

interface FirebaseTokenProvider : Serializable {

    fun getFirebaseToken(firebaseContext: FirebaseContext, responseHandler: FirebaseTokenResponseHandler)

    interface FirebaseTokenResponseHandler {
        fun onSuccess(token: String)
        fun onFailure(t: Throwable)
    }
}
