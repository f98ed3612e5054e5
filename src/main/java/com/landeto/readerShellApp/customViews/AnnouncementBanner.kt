/*
 * Custom banner view that inflates its own layout into itself and then styles it from XML
 * attributes: a background color, a leading icon, a tinted action icon, and the message text and
 * its color. Without an attribute set it keeps the layout's own look.
 */
package com.landeto.readerShellApp.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landeto.readerShellApp.R

class AnnouncementBanner(context: Context, private val attributes: AttributeSet?) :
    LinearLayout(context, attributes) {

    init {
        // Attaching to this view makes the message and icon views its children, which the lookups
        // in applyAttributes need.
        LayoutInflater.from(context).inflate(R.layout.announcement_banner, this, true)
        applyAttributes()
    }

    private fun applyAttributes() {
        if (attributes == null) return

        // The indices below are positions in the AnnouncementBanner styleable array. A missing
        // color falls back to the given default, and a missing drawable or string gives null.
        val a = context.obtainStyledAttributes(attributes, R.styleable.AnnouncementBanner, 0, 0)
        val background = a.getColor(
            2,
            ContextCompat.getColor(context, R.color.banner_background_color)
        )
        val actionIconColor = a.getColor(
            0,
            ContextCompat.getColor(context, android.R.color.white)
        )
        val icon = a.getDrawable(3)
        val actionIcon = a.getDrawable(1)
        actionIcon?.setTint(actionIconColor)
        val textColor = a.getColor(
            5
            , ContextCompat.getColor(context, android.R.color.white)
        )

        setBackgroundColor(background)
        // Each lookup throws if the inflated layout lacks that id.
        findViewById<TextView>(R.id.tv_banner_message)!!.also { tvBannerMessage ->
            findViewById<ImageView>(R.id.iv_banner_icon)!!.also { ivBannerIcon ->
                findViewById<ImageView>(R.id.iv_banner_action_icon)!!.also { ivBannerActionIcon ->
                    tvBannerMessage.text = a.getString(4)
                    tvBannerMessage.setTextColor(textColor)

                    ivBannerIcon.setImageDrawable(icon)
                    ivBannerActionIcon.setImageDrawable(actionIcon)
                }
            }
        }
        // The typed array is returned only after every value, the message string included, has
        // been read from it.
        a.recycle()
    }
}
