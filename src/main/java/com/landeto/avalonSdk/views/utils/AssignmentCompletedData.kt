/*
 * Carries the results of a finished assignment to AssignmentCompletedActivity. startActivity
 * writes every field into Intent extras and starts the activity, and create rebuilds the data from
 * that same Intent on the receiving side. Both methods share the private tag constants, so
 * changing a tag or how a field is stored must be done in both at once.
 */
package com.landeto.avalonSdk.views.utils

import android.content.Context
import android.content.Intent
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.views.AssignmentCompletedActivity

data class AssignmentCompletedData(
    val numeratorRatio : Int,
    val denominatorRatio :Int,
    val accuracyAvailable : Boolean,
    val improvementLOs : List<String>,
    val assignmentType : AVAssignmentType,
    val isBookless : Boolean,
    val isProbeOnly: Boolean
) {
    companion object {
        private const val NUMERATOR_RATIO_TAG = "numeratorRatio"
        private const val DENOMINATOR_RATIO_TAG = "denominatorRatio"
        private const val ACCURACY_AVAILABLE_TAG = "accuracyAvailable"
        private const val IMPROVEMENT_LOS_TAG = "improvementLOs"

        private const val ASSIGNMENT_TYPE_TAG = "assignmentType"
        private const val ASSIGNMENT_IS_BOOKLESS_TAG = "isBookless"
        private const val ASSIGNMENT_IS_PROBE_ONLY = "isProbeOnly"
        /**
         * A missing extra falls back to a default: 0 for the numerator, 1 for the denominator,
         * true for accuracyAvailable and isProbeOnly, false for isBookless, and an empty list for
         * improvementLOs. The assignment type is looked up by constant name, and valueOf throws
         * IllegalArgumentException when the stored name matches no AVAssignmentType constant.
         */
        fun create(intent : Intent) : AssignmentCompletedData {
            return AssignmentCompletedData(
                numeratorRatio = intent.getIntExtra(NUMERATOR_RATIO_TAG, 0),
                denominatorRatio = intent.getIntExtra(DENOMINATOR_RATIO_TAG, 1),
                accuracyAvailable = intent.getBooleanExtra(ACCURACY_AVAILABLE_TAG, true),
                improvementLOs = intent.getStringArrayExtra(IMPROVEMENT_LOS_TAG)?.toList() ?: listOf(),
                assignmentType = AVAssignmentType.valueOf(intent.getStringExtra(ASSIGNMENT_TYPE_TAG) ?: ""),
                isBookless = intent.getBooleanExtra(ASSIGNMENT_IS_BOOKLESS_TAG, false),
                isProbeOnly = intent.getBooleanExtra(ASSIGNMENT_IS_PROBE_ONLY, true)
            )
        }
    }

    fun startActivity(context: Context) {
        val intent = Intent(context, AssignmentCompletedActivity::class.java)
        intent.putExtra(NUMERATOR_RATIO_TAG, numeratorRatio)
        intent.putExtra(DENOMINATOR_RATIO_TAG, denominatorRatio)
        intent.putExtra(ACCURACY_AVAILABLE_TAG, accuracyAvailable)
        intent.putExtra(ASSIGNMENT_TYPE_TAG, assignmentType.name)
        intent.putExtra(ASSIGNMENT_IS_BOOKLESS_TAG, isBookless)
        intent.putExtra(ASSIGNMENT_IS_PROBE_ONLY, isProbeOnly)
        intent.putExtra(IMPROVEMENT_LOS_TAG, improvementLOs.toTypedArray())
        // NEW_TASK lets this start the activity from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
