package com.landeto.ePubReader.android.dataprovider

/**
 * A client the reader syncs the last read location of a book through; handed to the renderer
 * customization's last-read-location manager.
 */
interface LastLocationSyncClient
