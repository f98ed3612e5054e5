package result

/**
 * The outcome of updating local data (e.g. the stored assignment list) from the service: done,
 * with the value the update gave, or the failure that stopped it.
 */
sealed class UpdateResult<out T> {
    data class Success<out T>(val data: T) : UpdateResult<T>()
    data class Failure(val error: Throwable) : UpdateResult<Nothing>()
}
