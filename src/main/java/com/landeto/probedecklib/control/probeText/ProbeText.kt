package com.landeto.probedecklib.control.probeText

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.RawRes
import com.landeto.common.server.MathJaxWebServer
import com.landeto.common.server.MusicRenderWebServer
import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.probe.matching.utils.ResourceTemplate
import com.landeto.probedecklib.model.probe.Blankable
import com.landeto.probedecklib.utils.StringUtils
import com.landeto.probedecklib.utils.renderForTextView

/**
 * The text of a probe (question, answer, explanation) shown in the place of a ViewStub. The stub
 * is inflated when the text is filled: as a plain text view, or as a web view from an HTML
 * template when the text holds math or music. Size, colour, gravity, padding and margins may be
 * set before or after the fill; they apply to whichever view the text ends up in.
 */
class ProbeText private constructor(private val stub: ViewStub, private val context: Context) {

    /**
     * The HTML template (a raw resource) used when the text needs a web view. (setHtmlTemplateRaw
     * is also a function, so the setter has another JVM name.)
     */
    @RawRes
    var htmlTemplateRaw: Int = R.raw.html_text_template
        @JvmName("assignHtmlTemplateRaw")
        set

    fun setHtmlTemplateRaw(@RawRes templateRaw: Int) {
        htmlTemplateRaw = templateRaw
    }

    /**
     * Gravity of the text in its view; Gravity.NO_GRAVITY leaves the layout's own. (setGravity is
     * also a function, so the setter has another JVM name.)
     */
    var gravity: Int = Gravity.NO_GRAVITY
        @JvmName("assignGravity")
        set(value) {
            field = value
            applyStyle()
            refillHtml()
        }

    @DimenRes
    private var textSizeRes: Int = 0

    @ColorRes
    private var textColorRes: Int = 0

    /** Typeface of a text view (italic for "no answer entered"); null leaves the layout's own. */
    private var typeface: Typeface? = null

    private var padding: IntArray? = null
    private var margin: IntArray? = null

    /** The inflated view: a TextView or a WebView; null until fillText. */
    private var view: View? = null

    /** The content last shown in a web view; null until then. */
    private var htmlContent: String? = null

    /** Whether the text went to a web view (math or music), which reads out its own page. */
    val isHtml: Boolean
        get() = view is WebView

    fun setTextSize(@DimenRes sizeRes: Int) {
        textSizeRes = sizeRes
        applyStyle()
        refillHtml()
    }

    fun setTextColor(@ColorRes colorRes: Int) {
        textColorRes = colorRes
        applyStyle()
        refillHtml()
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    fun setTypeface(typeface: Typeface?) {
        this.typeface = typeface
        applyStyle()
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
        applyStyle()
    }

    fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        margin = intArrayOf(left, top, right, bottom)
        applyStyle()
    }

    /**
     * Shows text. The blank marker's token is drawn as an underline when the marker asks for it.
     * Text holding math (MathML) or music goes to a web view; any other text, HTML markup
     * included, to a text view.
     */
    fun fillText(text: String?, blankMarker: Blankable.BlankMarker?) {
        val content = withBlanks(StringUtils.decodeNCR(text ?: "") ?: "", blankMarker)
        val mathContent = MathMLContent(MathJaxWebServer.getInstance(context.assets).url)
        val musicContent = MusicHtmlContent(MusicRenderWebServer.getInstance(context.assets).url)
        if (mathContent.containsElement(content) || musicContent.containsElement(content)) {
            fillHtml(content, mathContent, musicContent)
        } else {
            fillPlain(content)
        }
        applyStyle()
    }

    private fun fillPlain(content: String) {
        val textView = inflate(R.layout.control_question_plain_text_view, R.id.probe_plain_text) as TextView
        textView.text = renderForTextView(content)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun fillHtml(content: String, mathContent: MathMLContent, musicContent: MusicHtmlContent) {
        val webView = inflate(R.layout.control_question_html_text_view, R.id.probe_html_text) as WebView
        htmlContent = content
        // MathJax and the music renderer are scripts.
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.setBackgroundColor(Color.TRANSPARENT)

        val template = ResourceTemplate(htmlTemplateRaw, context)
        mathContent.replaceParameters(content, template)
        musicContent.replaceParameters(content, template)
        template.replacePlaceholder("mathJaxURLString", mathContent.mathJaxUrl())
        template.replacePlaceholder("textColor", cssColor())
        template.replacePlaceholder("textSize", cssTextSize())
        template.replacePlaceholder("textAlign", cssTextAlign())
        template.replacePlaceholder("content", content)
        webView.loadDataWithBaseURL(null, template.toString(), "text/html", "utf-8", null)
    }

    /** Rebuilds the web view's page so that the current style applies to it. */
    private fun refillHtml() {
        val content = htmlContent ?: return
        if (view !is WebView) return
        fillHtml(content, MathMLContent(MathJaxWebServer.getInstance(context.assets).url),
            MusicHtmlContent(MusicRenderWebServer.getInstance(context.assets).url))
    }

    /**
     * Inflates the stub with layoutRes the first time; later fills reuse the view when it is of
     * the same kind.
     */
    private fun inflate(layoutRes: Int, viewId: Int): View {
        view?.let { existing ->
            if (existing.id == viewId) return existing
            val parent = existing.parent as ViewGroup
            val index = parent.indexOfChild(existing)
            val replacement = LayoutInflater.from(context).inflate(layoutRes, parent, false)
            replacement.id = viewId
            parent.removeView(existing)
            parent.addView(replacement, index, existing.layoutParams)
            view = replacement
            return replacement
        }
        stub.layoutResource = layoutRes
        stub.inflatedId = viewId
        return stub.inflate().also { view = it }
    }

    private fun applyStyle() {
        val target = view ?: return
        padding?.let { target.setPadding(it[0], it[1], it[2], it[3]) }
        margin?.let {
            (target.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.setMargins(it[0], it[1], it[2], it[3])
                target.layoutParams = params
            }
        }
        if (target is TextView) {
            if (textSizeRes != 0) {
                target.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(textSizeRes))
            }
            if (textColorRes != 0) {
                target.setTextColor(context.getColor(textColorRes))
            }
            if (gravity != Gravity.NO_GRAVITY) {
                target.gravity = gravity
            }
            typeface?.let { target.typeface = it }
        }
    }

    /** "#rrggbb" of the text colour; "inherit" when none was set. */
    private fun cssColor(): String =
        if (textColorRes == 0) "inherit"
        else String.format("#%06X", 0xFFFFFF and context.getColor(textColorRes))

    /** The text size in CSS pixels (density-independent); "inherit" when none was set. */
    private fun cssTextSize(): String =
        if (textSizeRes == 0) "inherit"
        else (context.resources.getDimension(textSizeRes) / context.resources.displayMetrics.density).toString() + "px"

    private fun cssTextAlign(): String =
        when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.CENTER_HORIZONTAL -> "center"
            Gravity.RIGHT, Gravity.END -> "right"
            else -> "left"
        }

    companion object {
        /** Non-breaking spaces drawn underlined, standing for a blank. */
        private const val UNDERLINED_BLANK = "<u>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</u>"

        /** A ProbeText that will show its text in the place of stub. */
        @JvmStatic
        fun fillStub(stub: ViewStub, context: Context): ProbeText = ProbeText(stub, context)

        private fun withBlanks(text: String, blankMarker: Blankable.BlankMarker?): String {
            if (blankMarker == null || blankMarker.marker.isEmpty() || !blankMarker.replaceWithUnderline) {
                return text
            }
            return text.replace(blankMarker.marker, UNDERLINED_BLANK)
        }
    }
}
