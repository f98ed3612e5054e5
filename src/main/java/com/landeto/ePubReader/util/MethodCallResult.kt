package com.landeto.epubreader.util

import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * One call to the Dart side over [methodChannel], whose answer is turned into a [Resource] by
 * [parseResult]. Flutter channels are used from the main thread, so the method is invoked there;
 * the caller suspends until Dart answers.
 */
abstract class MethodCallResult<T>(private val methodChannel: MethodChannel?) {

    /**
     * Turns Dart's answer to [method] into a [Resource]: the parsed value, or an error saying why
     * the answer could not be used.
     */
    abstract fun parseResult(result: Any?, method: String): Resource<T>

    /**
     * Invokes [method] with [arguments] and returns the parsed answer. An error or a
     * not-implemented answer from Dart becomes a [Resource.Error]. Throws
     * [IllegalStateException] when there is no channel (the plugin is not attached).
     */
    suspend fun invokeMethodWithArguments(method: String, arguments: Any?): Resource<T> {
        val channel = methodChannel
            ?: throw IllegalStateException("No method channel to invoke $method")

        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                channel.invokeMethod(method, arguments, object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        if (continuation.isActive) {
                            continuation.resume(parseResult(result, method))
                        }
                    }

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                        if (continuation.isActive) {
                            continuation.resume(
                                Resource.error("$method failed: $errorCode ${errorMessage ?: ""}".trim())
                            )
                        }
                    }

                    override fun notImplemented() {
                        if (continuation.isActive) {
                            continuation.resume(Resource.error("$method is not implemented"))
                        }
                    }
                })
            }
        }
    }
}
