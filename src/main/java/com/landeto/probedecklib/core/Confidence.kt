package com.landeto.probedecklib.core

/**
 * A confidence level a learner picks on a probe card: the button's title and the value reported
 * for it ("2" high, "1" low, "0" none in Avalon's mapping).
 */
open class Confidence(val title: String, val value: String) {
    override fun equals(other: Any?): Boolean =
        other is Confidence && other.title == title && other.value == value

    override fun hashCode(): Int = 31 * title.hashCode() + value.hashCode()

    override fun toString(): String = "Confidence(title=$title, value=$value)"
}
