package api

/**
 * The answer of an asynchronous service call: a value, or the failure (which may be null when
 * the cause is unknown).
 */
interface ApiCallback<T> {
    fun onFailure(e: Throwable?)
    fun onResponse(value: T)
}
