package com.landeto.avalonSdk.models

/**
 * The kinds of Avalon assignment. apiValue is the type as the assignment service writes it in an
 * assignment entry ("smartbook", "a2"); the constant names are the same text uppercased.
 */
enum class AVAssignmentType(val apiValue: String) {
    /** A SmartBook assignment: adaptive practice tied to a book's reading. */
    SMARTBOOK("smartbook"),

    /** An A2 (adaptive learning) assignment, which may come without a book. */
    A2("a2");

    companion object {
        /** The type whose name is the given text in any case; null for null or an unknown name. */
        @JvmStatic
        fun byNameIgnoreCaseOrNull(name: String?): AVAssignmentType? =
            name?.let { n -> entries.firstOrNull { it.name.equals(n, ignoreCase = true) } }
    }
}
