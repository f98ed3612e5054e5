/*
 * Mutable pairing of one integer learning objective id with one assessment item id.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

class LearningObjectiveAssessmentItemCrossRef(
    var learningObjectiveId: Int,
    var assessmentItemId: String
)
