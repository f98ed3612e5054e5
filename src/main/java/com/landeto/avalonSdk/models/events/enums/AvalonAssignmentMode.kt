package com.landeto.avalonSdk.models.events.enums

/**
 * An enum listing the allowed assignment modes.
 * New Material specifies that the assignment is of new material.
 * Review specifies that the assignment is a review.
 */

enum class AvalonAssignmentMode(val value: String) {
    NEW_MATERIAL("newMaterial"),
    REVIEW("recharge"),
    UNKNOWN("unknown");

    companion object {
        @JvmStatic
        fun parse(value: String): AvalonAssignmentMode {
            // Matches by substring and in this order, so a value containing both "newMaterial" and
            // "recharge" parses as NEW_MATERIAL.
            if (value.contains(NEW_MATERIAL.value)) return NEW_MATERIAL
            if (value.contains(REVIEW.value)) return REVIEW
            if (value.contains(UNKNOWN.value)) return UNKNOWN
            // Matching is case-sensitive; an empty or unmatched string throws here.
            throw IllegalArgumentException("Invalid value for AvalonAssignmentMode")
        }
    }
}
