/*
 * Caches byte arrays by key within a byte budget and removes the entries with the oldest access
 * time until the total fits. putEntry updates the running size and calls evict, and getEntry
 * refreshes an entry's timestamp. Every public method locks on the instance.
 */
package com.landeto.ePubReader.android.server

class SizeBasedLRUCache(private val maxSizeInBytes: Long) {

    private val cache = LinkedHashMap<String, CacheEntry>(16, 0.75f, true)
    private var currentSizeInBytes: Long = 0
    private val TAG = "FileCache"

    private fun evict() {
        // Each pass scans all entries for the smallest lastAccessTime. With a limit of 100 and
        // entries of 60 and 50 bytes, the older entry goes and 50 remain. An entry larger than the
        // limit is removed too, because the loop runs until the total fits.
        while (currentSizeInBytes > maxSizeInBytes) {
            // Find the least recently used entry
            val entryToRemove = cache.entries.minByOrNull { it.value.lastAccessTime }
            if (entryToRemove != null) {
                currentSizeInBytes -= entryToRemove.value.data.size
                val removedEntry = cache.remove(entryToRemove.key)
            } else {
                // No more entries to remove
                break
            }
        }
        printCacheSize()
    }

    private fun printCacheSize() {
    }


    fun getEntry(key: String): ByteArray? {
        synchronized(this) {
            val entry = cache.remove(key) // Remove the entry temporarily
            if (entry != null) {
                entry.lastAccessTime = System.currentTimeMillis()
                cache[key] = entry
                return entry.data
            }
            return null
        }
    }

    @Synchronized
    fun getLastAccessTime(key: String): Long? {
        return cache[key]?.lastAccessTime
    }

    @Synchronized
    fun putEntry(key: String, data: ByteArray) {
        val currentTime = System.currentTimeMillis()
        val entry = CacheEntry(data, currentTime)

        val previous = cache.put(key, entry)
        // Replacing a key subtracts the old size so it is not counted twice.
        if (previous != null) currentSizeInBytes -= previous.data.size
        currentSizeInBytes += data.size
        evict()
        printCacheSize()
    }
}
