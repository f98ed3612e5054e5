/*
 * Exception subclass that carries only a message string, with no cause attached.
 */
package com.landeto.epubreader.exceptions

class JsonParsingException(message: String) : Exception(message)
