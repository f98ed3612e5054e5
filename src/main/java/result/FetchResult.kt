package result

/**
 * The outcome of fetching one item from the service: the item (null when the service sent none)
 * or the failure.
 */
sealed class FetchResult<out T> {
    data class Success<out T>(val data: T?) : FetchResult<T>()
    data class Failure(val error: Throwable) : FetchResult<Nothing>()
}
