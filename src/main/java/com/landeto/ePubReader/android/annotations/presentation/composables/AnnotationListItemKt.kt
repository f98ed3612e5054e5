/*
 * Renders one annotation as a tappable entry: a bold date prefix followed by the annotation text,
 * an optional leading bitmap, and an info icon when the annotation is detached. The text starts
 * collapsed to two lines. Each text layout is written into a shared state, and a derived overflow
 * flag built from that state decides whether the show more/less toggle appears and whether the
 * spoken description ends with a collapsed hint. The toggle flips a remembered expanded flag,
 * which lifts the line limit and turns the toggle label into show less. The top-level helpers flip
 * a Boolean state and read the overflow of a stored layout, and the previews show the icon,
 * no-icon and detached variants.
 */
@file:JvmName("AnnotationListItemKt")

package com.landeto.ePubReader.android.annotations.presentation.composables

import android.graphics.Bitmap
import androidx.annotation.ColorRes
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.readerlib.R
import com.landeto.ePubReader.android.composables.loadXmlDrawable
import com.landeto.ePubReader.android.models.gson.AnnotationShape
import com.landeto.ePubReader.android.models.gson.getIconBitmap

@Composable
fun AnnotationListItem(
    date: String,
    text: AnnotatedString,
    onAnnotationClick: () -> Unit,
    modifier: Modifier = Modifier,
    isDetached: Boolean = false,
    icon: Bitmap? = null,
    @ColorRes highlightColor: Int = R.color.reader_primary_color,
    contentDescriptionPrefix: String = "",
) {
    val context = LocalContext.current
    val interactionSource = remember { MutableInteractionSource() }
    // The layout is kept as a MutableState so the same holder can be passed to
    // AnnotationListItemAction; it stays null until the Text below reports its first layout.
    val textLayoutState: MutableState<TextLayoutResult?> = remember { mutableStateOf(null) }
    var textLayoutResult: TextLayoutResult? by textLayoutState

    @Suppress("UNCHECKED_CAST")
    val hasOverflow by remember {
        // AnnotationListItemAction gets the layout state and 2, and its result is cast to a
        // Boolean-returning function; remember keeps one derived state for the item's lifetime.
        derivedStateOf(AnnotationListItemAction(textLayoutState, 2) as () -> Boolean)
    }

    val expandedState: MutableState<Boolean> = remember { mutableStateOf(false) }
    var isExpanded by expandedState

    val showToggle by remember {
        // Once expanded, the line limit is lifted and the text no longer overflows, so isExpanded
        // keeps the show less button visible.
        derivedStateOf { hasOverflow || isExpanded }
    }

    // Collapsed text shows SHORT_COLLAPSED_MAX_LINES, which is 2 lines.
    val maxLines = if (isExpanded) Int.MAX_VALUE else SHORT_COLLAPSED_MAX_LINES

    // The date span is bold and separated from the body by ": ", and the whole string is rebuilt
    // on every composition.
    val annotatedText = buildAnnotatedString {
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            append("$date: ")
        }
        append(text)
    }

    // While collapsed, only the visible lines are read out, followed by a "collapsed" hint on overflow.
    val visibleText = remember(annotatedText, textLayoutResult, maxLines) {
        // Until the first layout arrives, the full string is used as the spoken text.
        val layoutResult = textLayoutResult
        var result = annotatedText.text
        if (layoutResult != null && !isExpanded) {
            // With 5 laid-out lines and maxLines 2, this gives min(1, 4) = 1; a one-line text
            // gives min(1, 0) = 0, so getLineEnd is never asked for a line that does not exist.
            val lastVisibleLine = (maxLines - 1).coerceAtMost(layoutResult.lineCount - 1)
            // visibleEnd = true ends the cut at the last visible character, and the length clamp
            // keeps substring inside the string.
            result = result.substring(
                0,
                layoutResult.getLineEnd(lineIndex = lastVisibleLine, visibleEnd = true).coerceAtMost(result.length)
            )
            // The hint is appended only when lines were actually cut off, so a short annotation is
            // read out plainly.
            if (hasOverflow) {
                result = "$result. ${context.getString(R.string.accessibility_annotation_content_collapsed)}"
            }
        }
        result
    }

    // With the default empty prefix, the description is just the visible text.
    val contentDescription = contentDescriptionPrefix + visibleText

    // The clickable has no indication, so a tap shows no ripple; the semantics click gives screen
    // readers a navigate label and returns true to mark the action as handled.
    Column(
        modifier = modifier
            .padding(16.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onAnnotationClick
            )
            .semantics {
                this.contentDescription = contentDescription
                this.onClick(
                    label = context.getString(R.string.accessibility_navigate_to_location),
                    action = { onAnnotationClick(); true }
                )
            }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (icon != null) {
                Image(
                    bitmap = icon.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.padding(end = 8.dp)
                )
            }
            // weight(1f) makes the text column take the remaining row width, which keeps the
            // detached icon pinned at the end.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // clearAndSetSemantics removes the Text's own semantics, so the parent's trimmed
                // description is the only copy of the text that gets spoken; each onTextLayout
                // result updates the layout state that feeds visibleText and the overflow flag.
                Text(
                    text = annotatedText,
                    style = TextStyle(
                        color = colorResource(highlightColor),
                        fontSize = 17.sp
                    ),
                    modifier = Modifier
                        .background(Color.White)
                        .animateContentSize()
                        .clearAndSetSemantics { },
                    maxLines = maxLines,
                    onTextLayout = { result ->
                        textLayoutResult = result
                    }
                )

                if (showToggle) {
                    // A visual tap passes the expanded state and 0 to AnnotationListItemAction,
                    // while the accessibility action passes 1 and casts the result to the Boolean
                    // that semantics onClick requires.
                    TextButton(
                        onClick = { AnnotationListItemAction(expandedState, 0).invoke() },
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier.semantics(mergeDescendants = true) {
                            // A polite live region lets a screen reader announce the label change
                            // after a toggle without interrupting current speech.
                            this.liveRegion = LiveRegionMode.Polite
                            this.role = Role.Button
                            // The action label names what the next click does: collapse when
                            // expanded, expand otherwise.
                            val clickActionLabel = if (isExpanded) {
                                context.getString(R.string.show_less_button_hint)
                            } else {
                                context.getString(R.string.show_more_button_hint)
                            }
                            this.onClick(
                                label = clickActionLabel,
                                action = { AnnotationListItemAction(expandedState, 1).invoke() as Boolean }
                            )
                        }
                    ) {
                        val expandedText = if (isExpanded) {
                            stringResource(R.string.show_less)
                        } else {
                            stringResource(R.string.show_more)
                        }
                        Text(
                            expandedText,
                            style = TextStyle(
                                color = colorResource(R.color.reader_spec_c6),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.SemiBold
                            ),
                        )
                    }
                }
            }

            // The detached marker carries its own content description because it sits outside the
            // cleared text semantics.
            if (isDetached) {
                val infoIcon = loadXmlDrawable(R.drawable.info_icon)
                val imageTitle = stringResource(R.string.detached_annotation_notification)
                Icon(
                    bitmap = infoIcon,
                    contentDescription = imageTitle,
                    modifier = Modifier
                        .size(24.dp)
                        .padding(end = 8.dp)
                )
            }
        }
    }
}

/** Flips the show more / show less state of an item. */
fun toggleExpanded(expanded: MutableState<Boolean>) {
    expanded.value = !expanded.value
}

/** Flips the state for the accessibility click action, which reports the click as handled. */
fun toggleExpandedAndConsume(expanded: MutableState<Boolean>): Boolean {
    toggleExpanded(expanded)
    // The true result tells the accessibility framework the action was consumed.
    return true
}

/** Whether the last text layout was cut off; false before the first layout. */
fun hasTextOverflow(textLayout: MutableState<TextLayoutResult?>): Boolean =
    textLayout.value?.hasVisualOverflow ?: false

private const val COLLAPSED_MAX_LINES = 3
/**
 * 3 - 1 = 2 lines are shown while collapsed.
 */
private const val SHORT_COLLAPSED_MAX_LINES = COLLAPSED_MAX_LINES - 1

@Preview
@Composable
private fun AnnotationListItemPreview() {
    val context = LocalContext.current
    val content = buildAnnotatedString { append("Life Is Organized Life can be organized in a hierarchy of levels ( Fig. 1.2 ). Note that, at the very base of this organization, atoms join together to form the molecules, which in turn make up a cell.") }
    val bitmap = getIconBitmap(
        shape = AnnotationShape.SQUARE_OUTLINE,
        context = context,
        colorRes = R.color.reader_acs_note_blue,
    )
    AnnotationListItem(
        date = "10/23/24",
        text = content,
        onAnnotationClick = {},
        icon = bitmap,
    )
}

@Preview
@Composable
private fun AnnotationListItemNoIconPreview() {
    val content = buildAnnotatedString { append("Life Is Organized Life can be organized in a hierarchy of levels ( Fig. 1.2 ). Note that, at the very base of this organization, atoms join together to form the molecules, which in turn make up a cell.") }
    AnnotationListItem(
        date = "10/23/24",
        text = content,
        onAnnotationClick = {},
    )
}

@Preview
@Composable
private fun AnnotationListItemDetachedPreview() {
    val content = buildAnnotatedString { append("Life Is Organized Life can be organized in a hierarchy of levels ( Fig. 1.2 ). Note that, at the very base of this organization, atoms join together to form the molecules, which in turn make up a cell.") }
    AnnotationListItem(
        date = "10/23/24",
        text = content,
        onAnnotationClick = {},
        isDetached = true,
    )
}
