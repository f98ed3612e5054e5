package com.landeto.ePubReader.android.annotations.dataMgr

import com.landeto.common.utils.MHEDateUtils
import com.landeto.ePubReader.android.dataprovider.AnnotationFields
import com.landeto.ePubReader.android.models.gson.Annotation
import com.landeto.ePubReader.android.models.gson.AnnotationColor
import com.landeto.ePubReader.android.models.gson.AnnotationShape
import com.landeto.ePubReader.android.models.gson.Selection

import java.util.Date

import org.json.JSONObject

private fun Selection.toJSONObject(): JSONObject =
  JSONObject()
    .put(AnnotationFields.CFI.jsonKey, cfiStringRep)
    .put(AnnotationFields.TEXT.jsonKey, text)

private fun Annotation.toJSONObject(): JSONObject =
  JSONObject()
    .put(AnnotationFields.ID.jsonKey, id)
    .put(AnnotationFields.CFI.jsonKey, cfiStringRep)
    .put(AnnotationFields.TEXT.jsonKey, text)
    .put(AnnotationFields.CREATED_BY.jsonKey, createdBy)
    .put(AnnotationFields.CREATED_DATE.jsonKey, MHEDateUtils.iso8601StringFromDate(createdDate))
    .put(AnnotationFields.MODIFIED_BY.jsonKey, modifiedBy)
    .put(AnnotationFields.MODIFIED_DATE.jsonKey, MHEDateUtils.iso8601StringFromDate(modifiedDate))
    .put(AnnotationFields.HIGHLIGHTED.jsonKey, highlight)
    .putOpt(AnnotationFields.NOTE.jsonKey, note)
    .putOpt(AnnotationFields.PLACEMARK.jsonKey, placemarkText)
    .putOpt(AnnotationFields.COLOR.jsonKey, color?.className)
    .putOpt(AnnotationFields.SHAPE.jsonKey, shape?.className)
    .putOpt(AnnotationFields.DETACHED.jsonKey, detached)

/**
 * Missing required keys throw JSONException from getString, getBoolean or get. Null is returned
 * only when a date value is neither Double, Long nor String.
 */
fun Annotation.Companion.fromJSONObject(jsonObject: JSONObject): Annotation? {
  // Reads the id under its JSON key first and falls back to its column name, so objects using
  // either key parse.
  val id = if (jsonObject.has(AnnotationFields.ID.jsonKey))
    jsonObject.getString(AnnotationFields.ID.jsonKey)
  else
    jsonObject.getString(AnnotationFields.ID.columnName)
  val cfi = jsonObject.getString(AnnotationFields.CFI.jsonKey)
  val text = jsonObject.getString(AnnotationFields.TEXT.jsonKey)
  val createdBy = jsonObject.getString(AnnotationFields.CREATED_BY.jsonKey)
  val createdDate = jsonObject.getDate(AnnotationFields.CREATED_DATE.jsonKey)
  val modifiedBy = jsonObject.getString(AnnotationFields.MODIFIED_BY.jsonKey)
  val modifiedDate = jsonObject.getDate(AnnotationFields.MODIFIED_DATE.jsonKey)
  val highlightValue = jsonObject.getBoolean(AnnotationFields.HIGHLIGHTED.jsonKey)
  val noteValue = jsonObject.getStringOrNull(AnnotationFields.NOTE.jsonKey)
  val placemarkTextValue = jsonObject.getStringOrNull(AnnotationFields.PLACEMARK.jsonKey)
  val colorValue = jsonObject.optString(AnnotationFields.COLOR.jsonKey)
  val colorValueEnum = AnnotationColor.fromClassName(colorValue)
  val shapeValue = jsonObject.optString(AnnotationFields.SHAPE.jsonKey)
  val shapeValueEnum = AnnotationShape.fromClassName(shapeValue)
  val detached = jsonObject.getBooleanOrNull(AnnotationFields.DETACHED.jsonKey)
  return if (createdDate != null && modifiedDate != null)
      Annotation(id, cfi, text, createdBy, createdDate, modifiedBy, modifiedDate, highlightValue, noteValue, placemarkTextValue, colorValueEnum, shapeValueEnum, detached)
  else
    null // both dates are required to build an annotation
}

/**
 * An absent key gives null instead of the JSONException that getString would throw.
 */
private fun JSONObject.getStringOrNull(key: String): String? = if (this.has(key)) this.getString(key) else null

private fun JSONObject.getBooleanOrNull(key: String): Boolean? = if (this.has(key)) this.getBoolean(key) else null

/**
 * Double and Long are taken as epoch milliseconds, and a Double's fraction is dropped. Any other
 * type, Integer included, gives null.
 */
private fun JSONObject.getDate(key: String): Date? =
  when (val rawDate = this.get(key)) {
    is Double -> Date(rawDate.toLong()) // timestamp in milliseconds
    is Long -> Date(rawDate)
    is String -> MHEDateUtils.dateFromISO8601String(rawDate) // ISO 8601 date string
    else -> null
  }
