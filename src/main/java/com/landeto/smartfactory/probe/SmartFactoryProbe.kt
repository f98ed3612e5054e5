/*
 * Defines the shared base for the SmartFactory probe types. It fixes the blank marker and requires
 * subclasses to supply JSON serialization and the list of response values. From those values it
 * builds a bracketed response string.
 */
package com.landeto.smartfactory.probe

import com.bellavel.androidjsexecutorlib.core.JsonSerializable
import com.landeto.probedecklib.model.probe.Blankable
import com.landeto.probedecklib.model.probe.Probe
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.attachment.Attachment

import org.json.JSONObject

abstract class SmartFactoryProbe<T>(
    override val id: String,
    override val question: String,
    override val type: ProbeType,
    open val learningObjectiveId: String,
    override val attachments: Array<Attachment>
) : Probe<T>, JsonSerializable {
    /**
     * The getter builds a new BlankMarker on each access, always with "_Blank_" and false.
     */
    override val blankMarker: Blankable.BlankMarker
        get() = Blankable.BlankMarker("_Blank_", false)

    abstract override fun toJSONObject(): JSONObject

    abstract fun createJsonUserResponseValues(): List<Any?>

    /**
     * Values are joined with their toString forms, so strings are not quoted, and the separator is
     * " ,". For example [1, "a"] gives "[1 ,a]", [x] gives "[x]", and an empty list gives "[ ]".
     */
    fun createJsonUserResponse(): String {
        val values = createJsonUserResponseValues()
        if (values.isEmpty()) return "[ ]"
        return buildString {
            append("[")
            append(values[0])
            for (i in 1 until values.size) {
                append(" ,")
                append(values[i])
            }
            append("]")
        }
    }
}
