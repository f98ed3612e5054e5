package com.landeto.ePubReader.android.dataprovider

import com.landeto.ePubReader.android.utils.BaseHolder

/**
 * Sync info holder, hands the {@link SyncInfo} of a launch over to the renderer activity.
 */
object SyncInfoHolder : BaseHolder<SyncInfo?>()
