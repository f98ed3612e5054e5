/*
 * Fills the smartbook variant of the welcome screen. It keeps WelcomeScreenFiller's filling as is
 * and supplies only the smartbook label resource for the assignment type.
 */
package com.landeto.avalonSdk.views.welcome

import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.databinding.WelcomeActivityBinding

class WelcomeToSmartbookScreenFiller(binding: WelcomeActivityBinding,
                                     params: WelcomeToAssignmentActivity.Parameters,
                                     activity: WelcomeToAssignmentActivity) : WelcomeScreenFiller(binding, params, activity) {

    override fun fillScreen() {

        super.fillScreen()
    }

    override fun assignmentTypeLabelResId(): Int {
        return R.string.welcome_sb_label
    }
}
