package com.landeto.epubreader.models

/**
 * A widget's saved data as the Dart side returns it: the widget instance's id, when a client
 * last modified it (ISO 8601) and the data itself (a JSON string).
 */
data class WidgetModel(
    val id: String,
    val clientModifiedAt: String,
    val data: String
)
