package com.landeto.common.extensions

/**
 * The first entry, in the map's iteration order, that the predicate accepts; null when none does.
 */
inline fun <K, V> Map<K, V>.findFirst(predicate: (Map.Entry<K, V>) -> Boolean): Map.Entry<K, V>? =
    entries.firstOrNull(predicate)
