package com.landeto.avalonSdk.models

/**
 * The kinds of assignment the SDK plays: SmartBook (adaptive reading with probes) and A2 (ALA,
 * adaptive learning assignments). [apiValue] is how the REST API and the packages name them.
 */
enum class AVAssignmentType(val apiValue: String) {
    SMARTBOOK("smartbook"),
    A2("a2");

    companion object {
        /**
         * Matches the enum name or the API value, ignoring case; null or no match gives null.
         */
        @JvmStatic
        fun byNameIgnoreCaseOrNull(name: String?): AVAssignmentType? =
            name?.let { n -> values().firstOrNull { it.name.equals(n, true) || it.apiValue.equals(n, true) } }
    }
}
