package com.landeto.ePubReader.android.models.gson

/** The page script's message for the credits of a widget's assets. */
class MultiAssetCreditDTO(val credits: ArrayList<Credit>? = null)
