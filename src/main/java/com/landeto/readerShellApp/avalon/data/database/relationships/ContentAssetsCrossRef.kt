/*
 * Mutable pairing of one content id with one asset id.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

class ContentAssetsCrossRef(
    var contentId: String,
    var assetId: String
)
