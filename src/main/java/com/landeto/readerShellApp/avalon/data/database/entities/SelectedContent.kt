/*
 * Holds a selected content's id and location and converts both non-null fields to and from the SDK
 * AvalonSelectedContent, field for field.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import com.landeto.avalonSdk.models.spkgv6.AvalonSelectedContent

data class SelectedContent(
    val id: String,
    val location: String
) {
    fun toAvalonSelectedContent() = AvalonSelectedContent(id = id, location = location)

    companion object {
        fun fromAvalonSelectedContent(avalonSelectedContent: AvalonSelectedContent): SelectedContent {
            return SelectedContent(
                id = avalonSelectedContent.id,
                location = avalonSelectedContent.location,
            )
        }
    }

}
