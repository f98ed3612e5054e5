package com.landeto.ePubReader.android.models

import com.landeto.ePubReader.android.utils.BaseHolder

/** Hands the book being opened to the reader screen (books are too large for an intent). */
object BookHolder : BaseHolder<Book>()
