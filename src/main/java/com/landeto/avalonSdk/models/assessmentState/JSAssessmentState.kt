/*
 * Backs AssessmentState with a Rhino script object. Each method forwards by name through
 * JsFunctionCaller's helpers, which route the call through the ScriptableCallInvoker given at
 * construction. A missing result becomes a neutral default: 0, false, "[]", "{}" or NOT_STARTED.
 * Event bookkeeping and serialize all read and change the same script object, since this class
 * keeps no fields of its own.
 */
package com.landeto.avalonSdk.models.assessmentState

import com.bellavel.androidjsexecutorlib.core.scriptable.JsFunctionCaller
import com.bellavel.androidjsexecutorlib.core.scriptable.ScriptableCallInvoker
import com.landeto.avalonSdk.assessmentState.CompletionState
import com.landeto.avalonSdk.calculon.CalculonEngine
import org.json.JSONObject
import org.mozilla.javascript.Scriptable

/**
 * An [AssessmentState] held by the Calculon engine: each call runs the method of the same name on
 * the script's calculon.AssessmentState object, on the engine's thread. Strings come back from the
 * script as any CharSequence, so they are read with toString().
 */
class JSAssessmentState(scriptable: Scriptable, executor: ScriptableCallInvoker) :
    JsFunctionCaller(scriptable, executor), AssessmentState {

    /**
     * Rhino's Undefined, which a script function without a return value yields, becomes null, the
     * same as a missing result. The spread copies the varargs into a fresh array, so a single null
     * argument arrives as one null element.
     */
    private fun callString(functionName: String, vararg arguments: Any?): String? =
        callJSFunction(functionName, arrayOf(*arguments))?.takeUnless { it is org.mozilla.javascript.Undefined }?.toString()

    override fun getAssignmentMode(): String? = callString("getAssignmentMode")

    override fun getCompletedLearningObjectiveCount(): Int =
        callIntJSFunction("getCompletedLearningObjectiveCount") ?: 0

    override fun hasLearnerAnsweredAnyQuestion(): Boolean =
        callBooleanJSFunction("hasLearnerAnsweredAnyQuestion") ?: false

    override fun getOverallCompletionScore(): Double =
        callDoubleJSFunction("getOverallCompletionScore") ?: 0.0

    override fun getOverallProgress(): Double = callDoubleJSFunction("getOverallProgress") ?: 0.0

    /**
     * Makes two script calls, one for the state name and one for getOverallCompletionScore through
     * the overallCompletionScore property. A missing name falls back to NOT_STARTED, still paired
     * with whatever score the script reports.
     */
    override fun getCompletionState(): CompletionState =
        CompletionState(callString("getCompletionStateName") ?: CompletionState.NOT_STARTED, overallCompletionScore)

    override fun getLearningObjectiveProgress(learningObjectiveId: String): Double =
        callDoubleJSFunction("getLearningObjectiveProgress", arrayOf(learningObjectiveId)) ?: 0.0

    override fun getLearningObjectiveAnswerCount(learningObjectiveId: String): Int =
        callIntJSFunction("getLearningObjectiveAnswerCount", arrayOf(learningObjectiveId)) ?: 0

    /**
     * A null current id is passed to the script unchanged.
     */
    override fun getNextAssessmentItemId(currentAssessmentItemId: String?): String? =
        callString("getNextAssessmentItemId", currentAssessmentItemId)

    override fun getNextAssessmentItemIdOf(learningObjectiveId: String?): String? =
        callString("getNextAssessmentItemIdOf", learningObjectiveId)

    override fun getLocation(): String? = callString("getLocation")

    /**
     * The script's return value is ignored.
     */
    override fun setLocation(cfi: String?) {
        callJSFunction("setLocation", arrayOf(cfi))
    }

    override fun addEvent(encodedEvent: JSONObject) {
        // Handed over as text: the script parses it into a plain object.
        callJSFunction("addEvent", arrayOf(encodedEvent.toString()))
    }

    /**
     * Falls back to an empty array text, so a caller can parse the result without a null check.
     */
    override fun getEventsJSON(): String = callString("getEventsJSON") ?: "[]"

    override fun getEventCount(): Int = callIntJSFunction("getEventCount") ?: 0

    /**
     * Drops events from the front of the pending list. If the same count is read before a sync,
     * events added while the sync ran stay pending.
     */
    override fun removeSyncedEvents(count: Int) {
        callJSFunction("removeSyncedEvents", arrayOf(count))
    }

    override fun serialize(): String = callString("serialize") ?: "{}"

    /**
     * getInstance routes every call through the shared CalculonEngine as the invoker.
     */
    companion object {
        /**
         * Wraps a calculon.AssessmentState object that the shared engine made.
         */
        @JvmStatic
        fun getInstance(scriptable: Scriptable): JSAssessmentState =
            JSAssessmentState(scriptable, CalculonEngine.getSharedInstance())
    }
}
