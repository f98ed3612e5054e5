/*
 * Holds one page of AnnotationModel items together with its paging counters.
 */
package com.landeto.epubreader.models

data class AnnotationsByBookModel(
  val maxItems: Int,
  val maxPages: Int,
  val page: Int,
  val pageSize: Int,
  val items: List<AnnotationModel>
)
