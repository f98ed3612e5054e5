package com.landeto.ePubReader.android.utils

import java.util.concurrent.atomic.AtomicReference

abstract class BaseHolder<T> {

    /*Thread-safe approach for dealing with potential
    * case of more than one thread updating holder at same time*/
    private val objectRef = AtomicReference<T?>()

    fun store(obj: T?) = objectRef.set(obj)

    /**
     * Atomic swap, so when two threads race here only one of them gets the stored object.
     */
    fun retrieveAndClear(): T? = objectRef.getAndSet(null)

    fun clear() = objectRef.set(null)
}
