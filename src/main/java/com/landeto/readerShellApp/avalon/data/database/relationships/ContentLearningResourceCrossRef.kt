/*
 * Mutable pairing of one content id with one learning resource id.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

class ContentLearningResourceCrossRef (
    var contentId: String,
    var learningResourceId: String
)
