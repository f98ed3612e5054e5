/*
 * Describes an event for trackEvent: category, action, optional label, value and extra params.
 */
package com.landeto.common.analytics

data class TrackedEvent @JvmOverloads constructor(val category: String, val action: String, val label: String? = null, val value: Long? = null, val params: Map<String, String>? = null)
