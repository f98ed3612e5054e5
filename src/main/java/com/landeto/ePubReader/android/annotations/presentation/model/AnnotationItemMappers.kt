/*
 * Turns an AnnotationItem into the AnnotationItemUi a list row shows. The row gets the modified
 * date in short date format, text shaped by annotation type, the detached flag (false when unset),
 * and an icon from AnnotationIconRenderer for highlights only.
 */
package com.landeto.ePubReader.android.annotations.presentation.model

import android.content.Context

import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import com.landeto.ePubReader.android.models.AnnotationItem
import com.landeto.ePubReader.android.models.gson.AnnotationType
import com.landeto.ePubReader.android.utils.AnnotationIconRenderer

import java.text.DateFormat
import java.util.Date

fun Date.toAnnotationFormattedDate(): String {
  val formatter = DateFormat.SHORT
  // getDateInstance uses the default locale, so the string follows the device's settings.
  val dateFormat = DateFormat.getDateInstance(formatter)
  return dateFormat.format(this)
}

private fun formatAnnotationText(text: String?, textLengthLimit: Int): String =
  if (text.isNullOrEmpty()) {
    ""
  } else {
    // Trims characters up to and including space (control characters too), collapses each
    // whitespace run to one space, then cuts to the limit; for example "  a\n\n b " becomes "a b".
    text.trim { it <= ' ' }.replace("\\s+".toRegex(), " ").let {
      if (it.length > textLengthLimit) {
        it.substring(0, textLengthLimit)
      } else {
        it
      }
    }
  }

private fun styleAnnotationText(annotationType: AnnotationType, annotationItem: AnnotationItem, textLengthLimit: Int) =
  when (annotationType) {
    AnnotationType.HIGHLIGHT -> buildAnnotatedString {
      append(formatAnnotationText(annotationItem.annotation.text, textLengthLimit))
    }
    // A note row shows the selected text in bold, a line break, then the note, each cut to the
    // limit separately, so a row can reach twice the limit plus one characters.
    AnnotationType.NOTE -> buildAnnotatedString {
      // annotation text
      withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
        append(formatAnnotationText(annotationItem.annotation.text, textLengthLimit))
      }
      append("\n")
      // note
      append(formatAnnotationText(annotationItem.annotation.note, textLengthLimit))
    }
    AnnotationType.PLACEMARK -> buildAnnotatedString {
      append(formatAnnotationText(annotationItem.annotation.placemarkText, textLengthLimit))
    }
  }

/**
 * With the default limit of 10000, text is cut only beyond 10000 characters.
 */
fun AnnotationItem.toAnnotationItemUi(type: AnnotationType, context: Context, textLengthLimit: Int = 10000) =
  AnnotationItemUi(annotation.modifiedDate.toAnnotationFormattedDate(), styleAnnotationText(type, this, textLengthLimit), annotation.detached ?: false,
    if (type == AnnotationType.HIGHLIGHT) AnnotationIconRenderer.renderIcon(this, context, 48) else null)
