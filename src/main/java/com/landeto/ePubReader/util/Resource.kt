package com.landeto.epubreader.util

/**
 * The outcome of a call to the Dart side: [Success] with the parsed [data], or [Error] with a
 * [message] saying what went wrong.
 */
sealed class Resource<out T>(val data: T?, val message: String?) {

    class Success<out T>(data: T) : Resource<T>(data, null)

    class Error<out T>(message: String) : Resource<T>(null, message)

    companion object {
        fun <T> success(data: T): Resource<T> = Success(data)

        fun <T> error(message: String): Resource<T> = Error(message)
    }
}
