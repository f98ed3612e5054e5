/*
 * Book description whose id and starting location are recomputed from its fields on each access.
 */
package com.landeto.epubreader.models

data class EPub(
  val parentId: String = "",
  val author: String = "",
  val title: String = "",
  val shortName: String,
  val chunkId: String?,
  val latestPublish: Publish,
  val releaseUuid: String?
) {
  var mediaPath: String? = null

  /**
   * Example: shortName "abc" with releaseUuid "r1" gives "abc-r1"; null or empty releaseUuid gives
   * "abc".
   */
  val bookId: String
    get() = shortName + (if (!releaseUuid.isNullOrEmpty()) "-$releaseUuid" else "")

  val initialCfiString: String?
    get() = latestPublish.chunks.firstOrNull { chunkId?.let { id -> id in it.cfi } == true }?.cfi

  fun isInitialChunk(chunk: Chunk) = chunk.cfi == initialCfiString
}
