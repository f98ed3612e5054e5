/*
 * Implements the tray listener so that choosing a learning resource in the tray hands it to the
 * launcher with the flag true and the provider's context, while dismissal and text selection do
 * nothing. The provider defaults to AvalonApplicationContextProvider.
 */
package com.landeto.avalonSdk.bottomToolbar

import com.landeto.avalonSdk.controls.learningresource.LearningResourceTray
import com.landeto.avalonSdk.controls.learningresource.LearningResourceTrayListener
import com.landeto.avalonSdk.launcher.LearningResourceLauncher
import com.landeto.avalonSdk.models.spkgv6.LearningResource
import com.landeto.avalonSdk.util.AvalonApplicationContextProvider
import com.landeto.avalonSdk.util.ContextProvider
import kotlinx.parcelize.Parcelize

@Parcelize
class BottomToolbarTrayDelegate(
    private val contextProvider: ContextProvider = AvalonApplicationContextProvider
): LearningResourceTrayListener {

    override fun onTrayDismissed() {
    }

    override fun onTextResourceSelected(tray: LearningResourceTray?) {
    }

    override fun onLearningResourceSelected(tray: LearningResourceTray?, learningResource: LearningResource?) {
        // A null resource returns early, so the launcher is never called with null from here.
        LearningResourceLauncher.launchLearningResource(learningResource ?: return, true, contextProvider.context)
    }
}
