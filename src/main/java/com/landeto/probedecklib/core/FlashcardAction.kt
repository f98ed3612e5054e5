package com.landeto.probedecklib.core

import androidx.annotation.DrawableRes
import com.landeto.probedecklib.model.probe.FlashCard

/**
 * A button under a flash card face: its title, an optional icon, and what a tap does with the card.
 * The action reports through its second argument whether it succeeded; on success the card deck
 * moves on to the next card.
 */
class FlashcardAction(
    val title: String,
    @DrawableRes val drawableRes: Int?,
    val action: (card: FlashCard, next: (success: Boolean) -> Unit) -> Unit,
)
