package com.landeto.ePubReader.android.composables

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

/**
 * An XML drawable (vector, shape or layer list) drawn into a bitmap at its intrinsic size, for
 * composables that take an ImageBitmap. Drawn once per resource while in composition.
 */
@Composable
fun loadXmlDrawable(@DrawableRes id: Int): ImageBitmap {
    val context = LocalContext.current
    return remember(id) {
        val drawable = ContextCompat.getDrawable(context, id)
            ?: throw IllegalArgumentException("No drawable with id $id")
        drawable.toBitmap().asImageBitmap()
    }
}
