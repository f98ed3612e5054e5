/*
 * Reports a transaction's progress, end or cancellation, or its failure with an alert and
 * close-book flag.
 */
package com.landeto.ePubReader.android.internal;

public interface TransactionCallback {
    void onTransactionInProgress();

    void onTransactionFinished();

    void onTransactionCancelled();

    void onTransactionFailed(String userAlert, boolean shouldCloseBook);
}
