/*
 * Text identified by a required key, with an optional rationale attached.
 */
package com.landeto.smartfactory.air.model

class TextKeyedText(val key:String, val rationale:String?, val text:String)
