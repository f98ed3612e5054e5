package com.landeto.probedecklib.model.probe

import com.landeto.probedecklib.control.probe.matching.utils.MatchOptionSet
import com.landeto.probedecklib.model.answer.MatchingAnswer

/**
 * A matching or ranking probe: its answers are rows, and the learner's arrangement is a
 * MatchOptionSet.
 */
interface MatchingProbe : Probe<MatchOptionSet> {
    val answers: Array<out MatchingAnswer>
}
