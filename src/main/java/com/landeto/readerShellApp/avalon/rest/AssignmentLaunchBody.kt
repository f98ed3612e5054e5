/*
 * Holds an access token and an auth source; @JvmOverloads gives Java callers the "idm" default
 * too.
 */
package com.landeto.readerShellApp.avalon.rest

data class AssignmentLaunchBody @JvmOverloads constructor(
    val accessToken: String,
    val authSource: String = "idm"
)
