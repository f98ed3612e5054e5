package com.landeto.readerShellApp.login.models

/**
 * Features a user's account can have switched on (the flags sent with the user at login).
 */
enum class FeatureFlagsType {
    Assignments,
    AddBooks
}
