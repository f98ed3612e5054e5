package com.landeto.smartfactory.air.model

/**
 * The transcript of an audio asset.
 */
data class AssetTranscript(val text: String?)
