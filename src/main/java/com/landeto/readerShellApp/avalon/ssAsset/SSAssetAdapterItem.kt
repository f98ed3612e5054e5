/*
 * Wraps a data value with an integer view type; T is covariant.
 */
package com.landeto.readerShellApp.avalon.ssAsset

data class SSAssetAdapterItem<out T>(val data: T, val viewType: Int)
