/*
 * Pairs a device registration with the user's registration state; both checks read only the device
 * registration state, and the user state is carried but not consulted here.
 */
package com.landeto.readerShellApp.login.models

import com.landeto.readerShellApp.rest.models.login.DeviceRegistration
import com.landeto.readerShellApp.rest.models.login.UserDeviceRegistrationState

class Device(
        val deviceRegistration: DeviceRegistration,
        val userDeviceRegistrationState: UserDeviceRegistrationState
	) {

		/**
		 * User is authorized to launch the app if the RegistrationState is not DEREGISTERED.
		 */
		fun isAuthorizedToLaunch(): Boolean {
			return deviceRegistration.registrationState != DeviceRegistration.RegistrationState.DEREGISTERED
		}

		/**
		 * Stricter than isAuthorizedToLaunch: every state other than REGISTERED gives false, not
		 * only DEREGISTERED.
		 */
		fun isRegistered(): Boolean {
			return deviceRegistration.registrationState == DeviceRegistration.RegistrationState.REGISTERED
		}

		companion object {
			@JvmStatic
			val platformIdentifier: String = "A"
		}
	}
