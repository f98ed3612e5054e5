/*
 * Wraps a stored host object, a flag and a call selector into one two-argument function, so it can
 * be passed wherever a Function2 is expected.
 */
package com.landeto.probedecklib.control.flashcard

import com.landeto.probedecklib.model.probe.FlashCard
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.x
import kotlinx.coroutines.CoroutineContextKt

class FlashCardCallFunction(val callSwitcher: Boolean, val callId: Int, val hostActivity: Any) : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        // Only callId 0 takes the flash card flip action; every other value goes to the second
        // branch.
        return when (callId) {
            0 -> FlashCardFragment.invokeFlipAction(hostActivity as FlashCardFragment, callSwitcher, p1 as FlashCard, p2 as Function1<Any, Any>)
            else -> CoroutineContextKt.a(hostActivity as x, callSwitcher, p1 as CoroutineContext, p2 as CoroutineContext.Element)
        }
    }
}
