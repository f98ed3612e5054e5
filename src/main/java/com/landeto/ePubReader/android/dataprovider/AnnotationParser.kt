package com.landeto.ePubReader.android.dataprovider

import android.util.Log
import com.landeto.ePubReader.android.models.gson.Annotation
import com.landeto.ePubReader.android.models.gson.AnnotationColor
import com.landeto.ePubReader.android.models.gson.AnnotationShape
import com.landeto.sync.persistence.JSONSyncableData
import com.landeto.sync.persistence.StringSyncableData
import com.landeto.sync.persistence.SyncableValue
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns annotations into the JSON the reader stores and syncs, and back. The keys are those of
 * [AnnotationFields]; dates are ISO 8601 strings in UTC, colour and shape their class names.
 */
object AnnotationParser {

    private const val TAG = "AnnotationParser"

    @JvmStatic
    fun toJson(annotation: Annotation): String = toJSONObject(annotation).toString()

    @JvmStatic
    fun toJSONObject(annotation: Annotation): JSONObject =
        JSONObject()
            .put(AnnotationFields.ID.jsonKey, annotation.id)
            .put(AnnotationFields.CFI.jsonKey, annotation.cfiStringRep)
            .put(AnnotationFields.TEXT.jsonKey, annotation.text)
            .put(AnnotationFields.CREATED_BY.jsonKey, annotation.createdBy)
            .put(AnnotationFields.CREATED_DATE.jsonKey, dateToString(annotation.createdDate))
            .put(AnnotationFields.MODIFIED_BY.jsonKey, annotation.modifiedBy)
            .put(AnnotationFields.MODIFIED_DATE.jsonKey, dateToString(annotation.modifiedDate))
            .put(AnnotationFields.HIGHLIGHTED.jsonKey, annotation.highlight)
            .putOpt(AnnotationFields.NOTE.jsonKey, annotation.note)
            .putOpt(AnnotationFields.PLACEMARK.jsonKey, annotation.placemarkText)
            .putOpt(AnnotationFields.COLOR.jsonKey, annotation.color?.className)
            .putOpt(AnnotationFields.SHAPE.jsonKey, annotation.shape?.className)
            .putOpt(AnnotationFields.DETACHED.jsonKey, annotation.detached)

    /**
     * The annotation in [json], or null when it is not an annotation (a required field missing,
     * or a date that cannot be read).
     */
    @JvmStatic
    fun fromJson(json: String): Annotation? {
        return try {
            fromJSONObject(JSONObject(json))
        } catch (e: JSONException) {
            Log.e(TAG, "Not an annotation: ${e.message}")
            null
        }
    }

    private fun fromJSONObject(json: JSONObject): Annotation? {
        val createdDate = json.getDate(AnnotationFields.CREATED_DATE.jsonKey) ?: return null
        val modifiedDate = json.getDate(AnnotationFields.MODIFIED_DATE.jsonKey) ?: return null
        val id = if (json.has(AnnotationFields.ID.jsonKey)) {
            json.getString(AnnotationFields.ID.jsonKey)
        } else {
            json.getString(AnnotationFields.ID.columnName)
        }
        return Annotation(
            id,
            json.getString(AnnotationFields.CFI.jsonKey),
            json.getString(AnnotationFields.TEXT.jsonKey),
            json.getString(AnnotationFields.CREATED_BY.jsonKey),
            createdDate,
            json.getString(AnnotationFields.MODIFIED_BY.jsonKey),
            modifiedDate,
            json.optBoolean(AnnotationFields.HIGHLIGHTED.jsonKey, false),
            json.getStringOrNull(AnnotationFields.NOTE.jsonKey),
            json.getStringOrNull(AnnotationFields.PLACEMARK.jsonKey),
            json.getStringOrNull(AnnotationFields.COLOR.jsonKey)?.let { AnnotationColor.fromClassName(it) },
            json.getStringOrNull(AnnotationFields.SHAPE.jsonKey)?.let { AnnotationShape.fromClassName(it) },
            if (json.isNull(AnnotationFields.DETACHED.jsonKey)) null else json.getBoolean(AnnotationFields.DETACHED.jsonKey)
        )
    }

    private fun dateToString(date: Date): String = Instant.ofEpochMilli(date.time).toString()

    /**
     * Reads an ISO 8601 string (with Z or an offset) or a number of milliseconds since the epoch.
     */
    private fun JSONObject.getDate(key: String): Date? {
        return when (val raw = opt(key)) {
            is Number -> Date(raw.toLong())
            is String -> try {
                Date(OffsetDateTime.parse(raw).toInstant().toEpochMilli())
            } catch (e: DateTimeParseException) {
                null
            }
            else -> null
        }
    }

    private fun JSONObject.getStringOrNull(key: String): String? =
        if (isNull(key)) null else getString(key)
}

/**
 * The annotation as a syncable value: keyed by its id, grouped by the spine item it is in, and
 * dated by its last modification.
 */
internal fun Annotation.toSyncableValue(): SyncableValue =
    SyncableValue(
        id,
        cfi.spineId,
        StringSyncableData(AnnotationParser.toJson(this)),
        modifiedDate
    )

/**
 * The annotation a syncable value holds, or null when it holds none.
 */
internal fun SyncableValue.toAnnotation(): Annotation? =
    when (val data = getDataCopy()) {
        is JSONSyncableData -> AnnotationParser.fromJson(data.data.toString())
        is StringSyncableData -> AnnotationParser.fromJson(data.data)
    }
