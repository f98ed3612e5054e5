/*
 * Links a learning resource id to a publish id.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

class LearningResourcePublishCrossRef(
    var learningResourceId:String,
    var publishId:String
)
