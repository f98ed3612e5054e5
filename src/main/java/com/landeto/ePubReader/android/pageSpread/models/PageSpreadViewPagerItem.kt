package com.landeto.ePubReader.android.pageSpread.models

import android.os.Parcelable

/**
 * One page of the spread pager, handed to PageSpreadRendererFragment in its arguments: a
 * landscape item (two pages side by side) or a portrait item (a single page).
 */
abstract class PageSpreadViewPagerItem : Parcelable {
    override fun describeContents(): Int = 0
}
