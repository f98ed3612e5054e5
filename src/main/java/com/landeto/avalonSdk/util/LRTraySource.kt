/*
 * Where the learning-resource tray was opened; value labels the tray-opened event.
 */
package com.landeto.avalonSdk.util

enum class LRTraySource(var value: String) {
    INLINE_TEXT("InlineText"),
    PROBE_QUESTION("ProbeQuestion"),
    PROBE_ANSWER("ProbeAnswer"),
    PROBE_FORCED_LEARNING("ProbeForcedLearning")
}
