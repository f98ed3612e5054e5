package com.landeto.epubreader.sync

import com.landeto.ePubReader.android.dataprovider.LastLocationSyncClient

/**
 * The Flutter app's last-location client. The app's Dart side has no last-location call on the
 * epub channel, so the reader keeps the last read location on the device only; this client needs
 * neither the book's service endpoint nor a token.
 */
class LastLocationClient : LastLocationSyncClient
