/*
 * Carries one integer ping interval, with no range check.
 */
package com.landeto.readerShellApp.rest.models.login

data class UserDeviceRegistrationState(val pingInterval: Int)
