package com.landeto.smartfactory.air.model

/**
 * Metadata of an asset; the credit line shown under it.
 */
data class AssetMetadata(val credit: String?)
