package com.landeto.smartfactory.air.model

/**
 * Media attributes of an asset: its MIME type and, for images, its size.
 */
data class AssetAttributes(val mime: String?, val width: Double?, val height: Double?)
