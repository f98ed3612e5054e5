/*
 * Builds a RendererViewModel from the SavedStateHandle and RendererInitData given up front, so the
 * ViewModel framework can create it with constructor arguments.
 */
package com.landeto.ePubReader.android.viewRenderer.viewController

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class RendererViewModelFactory(
    private val savedStateHandle: SavedStateHandle,
    private val rendererInitData: RendererInitData
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true when modelClass is RendererViewModel or one of its supertypes, such as
        // ViewModel, so the cast to T holds.
        return if (modelClass.isAssignableFrom(RendererViewModel::class.java)) {
            RendererViewModel(
                savedStateHandle,
                rendererInitData
            ) as T

        } else {
            // Any other requested class fails at once.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
