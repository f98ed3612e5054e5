package com.landeto.ePubReader.android.models.gson

/** The credit line of an asset (image or widget) in a page: the asset's source and its credit text. */
class Credit(val src: String? = null, val credit: String? = null)
