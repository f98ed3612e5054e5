/*
 * Mutable pairing of one content id with one integer learning objective id.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

class ContentLearningObjectiveCrossRef(
    var contentId: String,
    var learningObjectiveId: Int
)
