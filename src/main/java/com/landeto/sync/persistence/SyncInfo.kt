package com.landeto.sync.persistence

/**
 * Timing of a [SyncableRepository]'s network work.
 *
 * @param retryIntervalSeconds the wait before the first retry of a failed sync. Each further
 * connectivity or conflict failure raises the wait to the power of [retryExponent], so it must be
 * above one second to grow (5, 6.9, 10.2, 16.2, ... with the defaults).
 * @param retryExponent the exponent of that backoff.
 * @param cacheAgeSeconds how long fetched values count as fresh, so no new fetch is made for them.
 */
class SyncInfo(
    val retryIntervalSeconds: TimeInterval = 5.0,
    val retryExponent: Double = 1.2,
    val cacheAgeSeconds: TimeInterval = 60.0
)
