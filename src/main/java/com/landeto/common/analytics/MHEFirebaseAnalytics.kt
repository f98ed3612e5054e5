/*
 * Sends analytics events, screen views and errors to Firebase Analytics, turning each tracked
 * object into an event name plus a Bundle of parameters and logging what was sent. Event names are
 * built by normalize, and string parameter values are cut to 100 characters by truncate.
 */
package com.landeto.common.analytics

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.util.Locale

@Instrumented
internal class MHEFirebaseAnalytics(context: Context) : Analytics {
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Upper-cases the first character and lower-cases the rest in the default locale: "sIGN" gives
     * "Sign", "a" gives "A", and empty or null gives null.
     */
    private fun capitalize(value: String?): String? {
        if (TextUtils.isEmpty(value)) {
            return null
        }

        return if (value!!.length == 1) {
            value.uppercase(Locale.getDefault())
        } else value.substring(0, 1).uppercase(Locale.getDefault()) + value.substring(1).lowercase(
            Locale.getDefault()
        )
    }

    /**
     * Splits on single spaces and joins the capitalized pieces: "add to cart" gives "AddToCart".
     * Empty pieces from repeated spaces add nothing.
     */
    private fun normalize(value: String): String {
        val pieces = value.split(" ").toTypedArray()
        val builder = StringBuilder()

        for (piece in pieces) {
            builder.append(capitalize(piece) ?: "")
        }

        return builder.toString()
    }

    /**
     * Keeps at most the first 100 characters; shorter strings are returned whole.
     */
    private fun truncate(input: String): String {
        return input.substring(0, Math.min(100, input.length))
    }

    /**
     * The event name is the normalized category, "_", then the normalized action, so "user
     * account" and "sign in" give "UserAccount_SignIn". The label and each params value are
     * truncated; params keys are used as given.
     */
    override fun trackEvent(trackedEvent: TrackedEvent) {
        val builder = StringBuilder(normalize(trackedEvent.category))
        builder.append(EVENT_NAME_DELIMITER)
        builder.append(normalize(trackedEvent.action))

        val parameters = Bundle()

        if (trackedEvent.value != null) {
            parameters.putLong("value", trackedEvent.value!!.toLong())
        }

        if (trackedEvent.label != null) {
            parameters.putString("label", truncate(trackedEvent.label))
        }

        if (trackedEvent.params != null) {
            for((key, value) in trackedEvent.params) {
                parameters.putString(key, truncate(value))
            }
        }

        firebaseAnalytics.logEvent(builder.toString(), parameters)
        LogInstrumentation.d(
            TAG,
            "trackEvent: " + builder + " parameters: " + parameters
        )
    }

    override fun trackView(screenView: ScreenView) {
        // Views without an activity are dropped, since screen_class comes from the activity's
        // class.
        if (screenView.activity == null) {
            return
        }

        // screen_name is trackingName, plus "_" and descriptor when descriptor is not empty, so
        // "Home" and "promo" give "Home_promo".
        val builder = StringBuilder(screenView.trackingName)

        if (!TextUtils.isEmpty(screenView.descriptor)) {
            builder.append(EVENT_NAME_DELIMITER)
            builder.append(screenView.descriptor)
        }

        val parameters = Bundle()
        parameters.putString("screen_name", builder.toString())
        parameters.putString("screen_class", screenView.activity.javaClass.simpleName)

        firebaseAnalytics.logEvent("screen_view", parameters)
        LogInstrumentation.d(
            TAG,
            "trackView: " + builder
        )
    }

    /**
     * Logs a fixed "Error" event with the description cut to 100 characters and severity "fatal"
     * or "nonfatal" taken from isFatal.
     */
    override fun trackError(trackedError: TrackedError) {
        val severity = if (trackedError.isFatal) "fatal" else "nonfatal"
        val parameters = Bundle()
        parameters.putString("error_description", trackedError.errorDescription?.let { truncate(it) })
        parameters.putString("error_severity", severity)
        firebaseAnalytics.logEvent("Error", parameters)
        LogInstrumentation.d(
            TAG,
            "trackError parameters: $parameters"
        )
    }

    companion object {
        private val TAG = MHEFirebaseAnalytics::class.java.name
        private const val EVENT_NAME_DELIMITER = "_"
    }
}
