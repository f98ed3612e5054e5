package com.landeto.avalonSdk.views

import android.os.Bundle
import androidx.lifecycle.ViewModel

class AvalonProcessDeathViewModel: ViewModel() {
    // Whether the activity finished its setup in this process
    private var isInitialized: Boolean = false

    /**
     * True only when the activity is being restored but this ViewModel was created anew, i.e.
     * after process death.
     */
    fun hasProcessDeathOccurred(savedInstanceState: Bundle?): Boolean {
        return savedInstanceState != null && !isInitialized
    }

    fun isInitialized(): Boolean {
        return isInitialized
    }

    // Set initialized state to true
    fun setInitialized() {
        isInitialized = true
    }

    // Set initialized state to the given value
    fun setIsInitialized(isInitialized: Boolean) {
        this.isInitialized = isInitialized
    }
}
