/*
 * Turns a raw registration state string into a typed enum value, with UNKNOWN as the fallback.
 */
package com.landeto.readerShellApp.rest.models.login

class DeviceRegistration(private val state: String) {

    val registrationState: RegistrationState
        get() = when (state) {
            RegistrationState.REGISTERED.value -> RegistrationState.REGISTERED
            RegistrationState.DEREGISTERED.value -> RegistrationState.DEREGISTERED
            RegistrationState.NOT_ENFORCED.value -> RegistrationState.NOT_ENFORCED
            else -> RegistrationState.UNKNOWN
        }

    enum class RegistrationState(internal val value: String) {
        REGISTERED(value = "registered"),
        DEREGISTERED(value = "deregistered"),
        NOT_ENFORCED(value = "notEnforced"),
        UNKNOWN(value = "unknown")
    }
}
