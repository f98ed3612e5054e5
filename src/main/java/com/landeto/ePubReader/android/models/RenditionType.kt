package com.landeto.ePubReader.android.models

/** How a spine item is laid out: reflowed text, or fixed pages. */
enum class RenditionType {
    REFLOWABLE,
    PRE_PAGINATED
}
