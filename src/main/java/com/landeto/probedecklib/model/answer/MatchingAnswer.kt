package com.landeto.probedecklib.model.answer

/**
 * One row of a matching or ranking probe: the fixed prompt (null for a distractor row) and the
 * choices, key to text, that belong to it.
 */
interface MatchingAnswer : Answer {
    val prompt: String?
    val choices: Map<String, String>
}
