/*
 * Wraps content for one-time delivery, tagged with an optional cfi id that isMine compares by
 * plain equality.
 */
package com.landeto.ePubReader.android.viewRenderer.viewController

class Event<T>(private val content: T, private val cfi: String? = null) {

    private var hasBeenHandled = false

    /**
     * The first call returns the content and marks it handled, and later calls return null;
     * peekContent still reads it.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun isMine(idToCheck: String?): Boolean = cfi == idToCheck

    fun peekContent(): T = content

    override fun toString(): String {
        return "Event[id: $cfi,\tcontent: $content]"
    }
}
