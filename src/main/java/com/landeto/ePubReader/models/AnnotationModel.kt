/*
 * Immutable record of one annotation at the location in cfi, with author and timestamps; the last
 * five fields default to null so callers may omit them.
 */
package com.landeto.epubreader.models

data class AnnotationModel(
  val resourceUUID: String,
  val cfi: String,
  val text: String,
  val createdBy: String,
  val clientCreatedAt: String,
  val modifiedBy: String,
  val clientModifiedAt: String,
  val highlight: Boolean,
  val note: String? = null,
  val placemarkText: String? = null,
  val color: String? = null,
  val shape: String? = null,
  val detached: Boolean? = null
)
