package com.landeto.ePubReader.android.customViews

/** A direction the fixed-layout spread pager can be swiped in (toward the previous or next spread). */
enum class ScrollDirection {
    LEFT,
    RIGHT
}
