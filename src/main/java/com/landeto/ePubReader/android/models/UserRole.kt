/*
 * Lists user roles, each with a lowercase name as value.
 */
package com.landeto.ePubReader.android.models

import java.util.Locale

enum class UserRole {
    LEARNER,
    INSTRUCTOR;

    val value = name.lowercase(Locale.ROOT)
}
