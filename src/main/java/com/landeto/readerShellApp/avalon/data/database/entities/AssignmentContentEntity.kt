/*
 * A Room row for an assignment's content, built from a SmartPackage and owned by one
 * assignment_entry row. Each content row names its parent through assignmentEntryId.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.spkgv6.SmartPackage

/**
 * Room turns on foreign key checks for tables that declare them, so the parent entry must be
 * inserted before its content. CASCADE deletes an entry's content rows along with the entry.
 */
@Entity(
    tableName = "assignment_content",
    foreignKeys = [
        ForeignKey(
            entity = AssignmentEntryEntity::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("assignmentEntryId"),
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * The ignoreSpelling column has SQL default 0, so rows that get no value for it read back as
 * false.
 */
class AssignmentContentEntity(
    @PrimaryKey var id: String,
    var assignmentMode: String,
    var assetsAuthURL: String? = null,
    var isBookless: Boolean = false,
    var topicOverviewMap: Map<String, Set<String>?>? = null,
    var specialCharacterPaletteLanguage: String? = null,
    var assignmentType: AVAssignmentType,
    var publishID: String?,
    @ColumnInfo(index = true)
    var assignmentEntryId: String, // Foreign key to AssignmentEntryEntity
    @ColumnInfo(defaultValue = "0")
    var ignoreSpelling: Boolean = false
) {

    companion object {
        fun fromSmartPackage(smartPackage: SmartPackage, assignmentEntryId: String): AssignmentContentEntity {
            // Each topic list loses its null entries and its duplicates, for example ["a", null,
            // "a"] becomes {"a"}. The palette language is always null here, and publishID is null
            // when the package has no publish.
            return AssignmentContentEntity(
                id = smartPackage.id,
                assignmentMode = smartPackage.assignmentMode,
                assetsAuthURL = smartPackage.assetsAuthURL,
                isBookless = smartPackage.isBookless,
                topicOverviewMap = smartPackage.topicOverviewMap?.mapValues { it.value.filterNotNull().toSet() },
                specialCharacterPaletteLanguage = null,
                assignmentType = smartPackage.assignmentType,
                publishID = smartPackage.publish?.publishID,
                assignmentEntryId = assignmentEntryId,
                ignoreSpelling = smartPackage.ignoreSpelling
            )
        }
    }
}
