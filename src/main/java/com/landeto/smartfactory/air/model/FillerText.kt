/*
 * A SelectionText that passes text and type through unchanged and adds no members.
 */
package com.landeto.smartfactory.air.model

class FillerText(text: String,
                 type: String) : SelectionText(text = text, type = type)
