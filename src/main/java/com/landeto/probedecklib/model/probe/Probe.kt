package com.landeto.probedecklib.model.probe

import com.landeto.probedecklib.model.probe.attachment.Attachment

/**
 * A question shown on a probe card. T is the kind of response the card collects; isCorrect scores
 * it.
 */
interface Probe<T> : Blankable {
    val id: String
    val question: String
    val type: ProbeType
    val attachments: Array<Attachment>

    fun isCorrect(responses: T): Boolean
}
