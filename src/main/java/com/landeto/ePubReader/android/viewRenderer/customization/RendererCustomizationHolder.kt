package com.landeto.ePubReader.android.viewRenderer.customization

import com.landeto.ePubReader.android.utils.BaseHolder

/**
 * Customization holder, holds instance of {@link RendererCustomizationManager}
 */
object RendererCustomizationHolder: BaseHolder<RendererCustomizationManager>()
