package com.landeto.ePubReader.android.events

import com.landeto.ePubReader.android.models.gson.Credit

/** Asset credits to show. */
class AssetCreditsEvent {
    @JvmField
    var credits: ArrayList<Credit>? = null
}
