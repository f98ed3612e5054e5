/*
 * Describes how a tray button looks: background drawables for its normal and selected states, plus
 * an optional text resource.
 */
package com.landeto.avalonSdk.controls.learningresource

data class TrayButtonStyle (

    val defaultBackgroundDrawableRef: Int,
    val selectedBackgroundDrawableRef: Int,
    val textRef: Int? = null

) {

    companion object {

        @JvmStatic
        val topicOverviewStyle: TrayButtonStyle = TrayButtonStyle(
            defaultBackgroundDrawableRef = com.landeto.avalonSdk.R.drawable.topic_overview_button_sides_border,
            selectedBackgroundDrawableRef = com.landeto.avalonSdk.R.drawable.topic_overview_button_sides_border_selected,
            textRef = com.landeto.avalonSdk.R.string.lr_button_topic_overview_title
        )

    }

}
