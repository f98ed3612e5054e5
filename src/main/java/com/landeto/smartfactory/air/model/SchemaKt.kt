/*
 * Turns a map into a Schema, or null for a non-map; numbers must be Double, e.g. 2.0 becomes 2.
 */
@file:JvmName("SchemaKt")

package com.landeto.smartfactory.air.model

fun Any.toSchema(): Schema? {
  val map = this as? Map<*, *>
  return map?.let {
    val revision = (it["revision"] as Double).toInt()
    val type = it["type"] as String
    val version = (it["version"] as Double).toInt()
    Schema(revision, type, version)
  }
}
