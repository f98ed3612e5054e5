package com.landeto.probedecklib.model.answer

/**
 * One answer a probe offers: its id and the remediation text shown when it is reviewed.
 */
interface Answer {
    val id: String
    val remediation: String?
}
