package com.landeto.ePubReader.android.models

/** Where a data source is in fetching its content. */
enum class TransactionState {
    NOT_STARTED,
    PROCESSING,
    COMPLETE
}
