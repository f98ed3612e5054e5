package com.landeto.probedecklib.control.probe.matching

/** Localized strings needed to describe one matching cell for accessibility. */
data class MatchingStrings(
    val matchedWithFormat: String,
    val notMatchedFormat: String,
    val changeMatchHint: String,
    val selectedMatchHint: String,
    val switchHintFormat: String
)
