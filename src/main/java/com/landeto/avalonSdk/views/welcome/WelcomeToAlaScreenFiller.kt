/*
 * Welcome-screen filler for A2 assignments: it uses the ALA type label and hides the book button.
 */
package com.landeto.avalonSdk.views.welcome

import android.view.View
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.databinding.WelcomeActivityBinding
import com.landeto.avalonSdk.views.welcome.WelcomeToAssignmentActivity.Parameters

class WelcomeToAlaScreenFiller(binding: WelcomeActivityBinding, params: Parameters, activity: WelcomeToAssignmentActivity) : WelcomeScreenFiller(binding, params, activity) {
    override fun assignmentTypeLabelResId(): Int {
        return R.string.welcome_ala_label
    }

    /**
     * The button is hidden after super.fillScreen, which only toggles its enabled state and alpha;
     * INVISIBLE keeps the button's layout space.
     */
    override fun fillScreen() {
        super.fillScreen()
        welcomeActivityBinding.bookButton.visibility = View.INVISIBLE
    }
}
