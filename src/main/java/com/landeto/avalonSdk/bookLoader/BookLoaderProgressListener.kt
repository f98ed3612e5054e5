package com.landeto.avalonSdk.bookLoader

/**
 * Interface for reporting smart book progress
 */
interface BookLoaderProgressListener {
    /**
     * Called when the book loader makes progress.
     * @param progress Current progress of the smart book loading process.
     */
    fun onProgress(progress: Int)
}
