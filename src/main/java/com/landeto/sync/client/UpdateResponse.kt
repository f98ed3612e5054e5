package com.landeto.sync.client

/**
 * The outcome of [SyncClient.sendUpdates]: the status code and, when the update failed, the
 * error.
 */
class UpdateResponse(val responseCode: Int, val error: Exception?)
