package com.landeto.ePubReader.android.models.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.landeto.ePubReader.android.annotations.dataMgr.fromJSONObject
import com.landeto.ePubReader.android.dataprovider.AnnotationFields
import java.lang.reflect.Type
import org.json.JSONObject

/** What the page script sends with a selection request: the selection and where it is on the page. */
class RequestProps {
    var selection: Selection? = null
    var location: Location? = null

    /**
     * Reads a selection object ({"cfi": ..., "text": ...}) from the page script; a tapped annotation
     * comes as the page was given it (with its id), and is read as that Annotation.
     */
    class SelectionDeserializer : JsonDeserializer<Selection> {
        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Selection? {
            if (!json.isJsonObject) return null
            val obj = json.asJsonObject
            if (obj.has(AnnotationFields.ID.jsonKey)) return Annotation.fromJSONObject(JSONObject(obj.toString()))
            val cfi = obj.get("cfi")?.takeIf { !it.isJsonNull }?.asString ?: return null
            val text = obj.get("text")?.takeIf { !it.isJsonNull }?.asString ?: ""
            return Selection(cfi, text)
        }
    }
}
