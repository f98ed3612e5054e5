/*
 * Named codes and range tests. Each range includes both ends, so 299 counts as success while 300
 * passes none of the three tests.
 */
package httpstatus

/**
 * Classes of HTTP status codes.
 */
object HttpStatusCodes {
    const val UNAUTHORIZED = 401
    const val FORBIDDEN = 403
    const val NOT_FOUND = 404

    @JvmStatic
    fun isSuccess(statusCode: Int): Boolean = statusCode in 200..299

    @JvmStatic
    fun isClientError(statusCode: Int): Boolean = statusCode in 400..499

    @JvmStatic
    fun isServerError(statusCode: Int): Boolean = statusCode in 500..599
}
