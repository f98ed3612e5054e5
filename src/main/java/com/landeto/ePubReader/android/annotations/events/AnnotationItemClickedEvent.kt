/*
 * Wraps a single CFI so it can be posted as an event.
 */
package com.landeto.ePubReader.android.annotations.events

import com.landeto.ePubReader.android.models.CFI

data class AnnotationItemClickedEvent(val cfi: CFI)
