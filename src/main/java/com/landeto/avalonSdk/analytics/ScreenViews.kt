package com.landeto.avalonSdk.analytics

/**
 * Screen names the SDK's screens report to analytics (AvalonBaseActivity.getTrackingName), in the
 * path style of the probe screen's "/probeQuestion" and the completion screen's
 * "/assignmentCompleted".
 */
object ScreenViews {
    const val ANALYTICS_SCREEN_SMARTBOOK_WELCOME = "/assignmentWelcome"
    const val ANALYTICS_SCREEN_RECHARGE_WELCOME = "/rechargeWelcome"
}
