package com.landeto.ePubReader.android.models.gson

/** The page script's message for one asset's credit. */
class SingleAssetCreditDTO(val credit: Credit? = null)
