/*
 * Plain holder for one text piece: an optional key, a type, text and an optional rationale.
 */
package com.landeto.smartfactory.air.model

class SelectionTextData(val key:String?, val type: String, val text:String, val rationale:String?)
