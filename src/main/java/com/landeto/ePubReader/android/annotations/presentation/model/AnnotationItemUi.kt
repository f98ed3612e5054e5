/*
 * Holds what one annotation row displays: its formatted date, styled text, whether it is detached,
 * and an optional icon.
 */
package com.landeto.ePubReader.android.annotations.presentation.model

import android.graphics.Bitmap

import androidx.compose.ui.text.AnnotatedString

data class AnnotationItemUi(val annotationDate: String,
                            val annotationText: AnnotatedString,
                            val isDetached: Boolean = false,
                            val icon: Bitmap? = null)
