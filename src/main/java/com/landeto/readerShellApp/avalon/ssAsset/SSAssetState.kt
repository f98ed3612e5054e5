/*
 * Download status of an asset; SSAsset holds it as a nullable value.
 */
package com.landeto.readerShellApp.avalon.ssAsset

enum class SSAssetState { NOT_DOWNLOADED, DOWNLOADED, DOWNLOADING }
