/*
 * Holds the activity and names that trackView turns into a screen_view event.
 */
package com.landeto.common.analytics

import android.app.Activity

data class ScreenView @JvmOverloads constructor(
    val activity: Activity?,
    val trackingName: String,
    val descriptor: String? = null,
    val overrideClassName: String? = null
)
