package com.landeto.common.exceptions

/**
 * Thrown when a screen's view binding is used while it does not exist (before the view is made
 * or after it is destroyed).
 */
class ViewBindingException(message: String) : IllegalStateException(message)
