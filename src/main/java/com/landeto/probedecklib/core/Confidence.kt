package com.landeto.probedecklib.core

/**
 * A confidence level a learner picks on a probe card: the button's title and the value reported
 * for it ("2" high, "1" low, "0" none in Avalon's mapping).
 */
data class Confidence(val title: String, val value: String)
