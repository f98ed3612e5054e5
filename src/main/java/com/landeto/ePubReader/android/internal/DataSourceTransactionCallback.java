/*
 * Callback for a transaction's progress, completion or cancellation, each given the
 * DataSourceContainer involved.
 */
package com.landeto.ePubReader.android.internal;

import com.landeto.ePubReader.android.models.DataSourceContainer;

public interface DataSourceTransactionCallback {
    void onTransactionInProgress(DataSourceContainer dataSourceContainer);

    void onTransactionFinished(DataSourceContainer dataSourceContainer);

    void onTransactionCancelled(DataSourceContainer dataSourceContainer);
}
