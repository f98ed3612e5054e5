package com.landeto.ePubReader.android.models.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/** What the page script sends with a selection request: the selection and where it is on the page. */
class RequestProps {
    var selection: Selection? = null
    var location: Location? = null

    /** Reads a selection object ({"cfi": ..., "text": ...}) from the page script. */
    class SelectionDeserializer : JsonDeserializer<Selection> {
        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Selection? {
            if (!json.isJsonObject) return null
            val obj = json.asJsonObject
            val cfi = obj.get("cfi")?.takeIf { !it.isJsonNull }?.asString ?: return null
            val text = obj.get("text")?.takeIf { !it.isJsonNull }?.asString ?: ""
            return Selection(cfi, text)
        }
    }
}
