package com.landeto.smartfactory.air.model

/**
 * A reference from an assessment item to one of the package's assets, by id.
 */
data class AssetRef(val id: String)
