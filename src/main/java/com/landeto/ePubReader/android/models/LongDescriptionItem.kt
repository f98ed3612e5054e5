package com.landeto.ePubReader.android.models

import java.io.Serializable

/** The long description (extended alternative text) of a figure, as its page sent it. */
class LongDescriptionItem(val description: String) : Serializable
