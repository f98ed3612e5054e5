/*
 * Shows a tutorial dialog inside a ProbeActivity that explains how to add a keyboard for the
 * probe's language. showLanguageTutorialDialog reads a boolean flag from the default
 * SharedPreferences. If the flag is not set, it inflates the layout, fills the title, step texts,
 * button and a tappable link, and then sets the flag so that later calls skip the dialog. The view
 * fields are assigned only while the dialog is built, so they stay null until it is first shown.
 */
package com.landeto.avalonSdk.views.utils

import android.content.Intent
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.util.AvalonTextUtils
import com.landeto.avalonSdk.util.ViewUtils
import com.landeto.avalonSdk.views.ProbeActivity

/**
 * Shows the keyboard language tutorial at most once for the app's default preferences store.
 */
class LanguageKeyboardTutorialDialog(
        val probeActivity: ProbeActivity
) {
    private var btnGotIt: Button? = null
    private var titleText: TextView? = null
    private var linkText: TextView? = null

    companion object {
        /**
         * The flag is kept in the app-wide default preferences, so every instance and every probe
         * shares it.
         */
        const val SHARED_PREF_PROBE_LANGUAGE_TUTORIAL_SHOWN_KEY: String = "WAS_LANGUAGE_TUTORIAL_MODAL_SHOWN"
        const val LANGUAGE_FRENCH_KEY: String = "french"
        const val LANGUAGE_GERMAN_KEY: String = "german"
        const val LANGUAGE_SPANISH_KEY: String = "spanish"
        const val LANGUAGE_ITALIAN_KEY: String = "italian"
    }

    private fun buildTitleString(language: String): String {
        // The branches are checked in order, and the first language key found as a substring wins,
        // so a value such as "swiss german" picks the German string. A value that matches no key
        // gets the alternative string.
        fun getTitleStringBasedOnLanguage(lang: String?): String {
            return when {
                lang?.contains(LANGUAGE_FRENCH_KEY) == true -> probeActivity.resources.getString(R.string.language_tutorial_french)
                lang?.contains(LANGUAGE_SPANISH_KEY) == true -> probeActivity.resources.getString(R.string.language_tutorial_spanish)
                lang?.contains(LANGUAGE_ITALIAN_KEY) == true -> probeActivity.resources.getString(R.string.language_tutorial_italian)
                lang?.contains(LANGUAGE_GERMAN_KEY) == true -> probeActivity.resources.getString(R.string.language_tutorial_german)
                else -> probeActivity.resources.getString(R.string.lanugage_tutorial_alternative)
            }
        }
        val lang = getTitleStringBasedOnLanguage(language)
        // The chosen language text fills the placeholder in the title format string.
        return probeActivity.resources.getString(R.string.language_tutorial_title_text, lang)
    }

    private fun wasLanguageTutorialShown(): Boolean {
        val pref = PreferenceManager.getDefaultSharedPreferences(probeActivity)
        // On first use this writes false so the key exists; the read below then returns the stored
        // value in either case.
        if (!pref.contains(SHARED_PREF_PROBE_LANGUAGE_TUTORIAL_SHOWN_KEY)) {
            pref.edit().putBoolean(SHARED_PREF_PROBE_LANGUAGE_TUTORIAL_SHOWN_KEY, false).apply()
        }
        return pref.getBoolean(SHARED_PREF_PROBE_LANGUAGE_TUTORIAL_SHOWN_KEY, false)
    }

    fun showLanguageTutorialDialog(language: String) {
        if (!wasLanguageTutorialShown()) {
            val dialog = ViewUtils.showDialogWithSingleButtonCustomLayout(probeActivity, R.layout.language_tutorial_dialog_layout)
            btnGotIt = dialog.findViewById(R.id.btn_dialog_tutorial)
            titleText = dialog.findViewById(R.id.tv_language_tutorial_title_text)
            linkText = dialog.findViewById(R.id.tv_language_tutorial_link)
            val stepTwo = dialog.findViewById<TextView>(R.id.tv_language_tutorial_step_two)
            stepTwo?.let { tv ->
                val html = probeActivity.resources.getString(R.string.language_tutorial_step_two)
                tv.text = AvalonTextUtils.getSpannableStringFromHtmlString(html)
            }
            val stepThree = dialog.findViewById<TextView>(R.id.tv_language_tutorial_step_three)
            stepThree?.let { tv ->
                val html = probeActivity.resources.getString(R.string.language_tutorial_step_three)
                tv.text = AvalonTextUtils.getSpannableStringFromHtmlString(html)
            }

            titleText?.text = buildTitleString(language)
            btnGotIt?.let { button ->
                button.isAllCaps = false
                button.text = probeActivity.getString(R.string.language_tutorial_got_it)
                button.setOnClickListener { dialog.dismiss() }
            }
            val keyboard = probeActivity.resources.getString(R.string.language_tutorial_clickable_text)
            // The keyboard word is inserted into the step-one text, and the same word becomes the
            // link. Passing null as the color keeps the default link color that ClickableSpan
            // draws.
            linkText?.setClickableText(
                    probeActivity.resources.getString(R.string.language_tutorial_step_one, keyboard),
                    keyboard,
                    null,
                    View.OnClickListener {
                        // Opens the system input-method subtype settings, where the user can add a
                        // keyboard language.
                        probeActivity.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS))
                    }
            )
            // The flag is written as soon as the dialog is built, not when Got it is tapped, so
            // closing the dialog any other way still counts as shown.
            val pref = PreferenceManager.getDefaultSharedPreferences(probeActivity)
            pref.edit().putBoolean(SHARED_PREF_PROBE_LANGUAGE_TUTORIAL_SHOWN_KEY, true).apply()
        }
    }
}
