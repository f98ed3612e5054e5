/*
 * Base for a selectable text piece, pairing its text with a type string.
 */
package com.landeto.smartfactory.air.model

abstract class SelectionText(val text:String, val type:String)
