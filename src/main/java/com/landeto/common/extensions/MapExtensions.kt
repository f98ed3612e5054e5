package com.landeto.common.extensions

/**
 * The first entry, in the map's iteration order, that matches [predicate]; null when none does.
 */
inline fun <K, V> Map<K, V>.findFirst(predicate: (Map.Entry<K, V>) -> Boolean): Map.Entry<K, V>? {
    for (entry in entries) {
        if (predicate(entry)) {
            return entry
        }
    }
    return null
}
