/*
 * Converts assessment items between the model type and rows of assessment_item_table. The probe is
 * stored as JSON text and the type as the enum constant's name. Reading a row back therefore
 * parses both, and fails or returns null where either cannot be parsed.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.landeto.smartfactory.air.model.AirProbe
import com.landeto.smartfactory.air.model.AirType
import com.landeto.smartfactory.air.model.AssessmentItem
import com.landeto.smartfactory.air.model.AssetRef
import com.landeto.smartfactory.air.model.Schema

@Entity(tableName = "assessment_item_table")
class AssessmentItemEntity constructor(
    @PrimaryKey var assessmentItemId: String = "",
    var data: String? = null,
    var schema: Schema? = null,
    var type: String = "",
    var assets: List<AssetRef> = emptyList(),
) {
    fun toAssessmentItem(): AssessmentItem? {
        // enumValueOf throws IllegalArgumentException when the stored text names no AirType
        // constant, for example when type still holds its default.
        val finalType = enumValueOf<AirType>(type)
        // A null data column is passed to the parser as an empty string. A null parse result drops
        // the whole item rather than building one without a probe.
        val probe = AirProbe.fromJson(data ?: "", finalType) ?: return null
        return AssessmentItem(
            id = assessmentItemId,
            data = probe,
            type = finalType,
            assets = assets.toTypedArray(),
            schema = schema
        )
    }

    companion object {
        fun fromAssessmentItem(assessmentItem: AssessmentItem): AssessmentItemEntity {
            return AssessmentItemEntity(
                assessmentItemId = assessmentItem.id,
                data = assessmentItem.data.toJson(),
                schema = assessmentItem.schema,
                type = assessmentItem.type.name
            ).apply {
                // The model's asset array is copied into a list after construction, since the
                // constructor call above leaves assets at its default.
                assets = assessmentItem.assets.toMutableList()
            }
        }
    }
}
