/*
 * Converts learning resources between the package's map keyed by id and a list.
 * toLearningResourceMap reverses toLearningResourceList, and iteration order survives because
 * toMap keeps insertion order.
 */
@file:JvmName("AssignmentContentKt")

package com.landeto.readerShellApp.avalon.data.database.relationships

import com.landeto.avalonSdk.models.spkgv6.LearningResource
import com.landeto.avalonSdk.models.spkgv6.Publish

/**
 * Each entry becomes one LearningResource, and its key becomes the id.
 */
fun Map<String, Publish>.toLearningResourceList(): List<LearningResource> {
    return this.map { (key, value) ->
        LearningResource(id = key, epub = value)
    }
}

/**
 * On duplicate ids toMap keeps the last pair, so earlier details with that id are dropped.
 */
fun List<LearningResourceDetails>.toLearningResourceMap(): Map<String, Publish> {
    return this.map {
        it.learningResourceEntity.learningResourceId to
            it.publishDetails.toAvalonPublish()
    }
        .toMap()
}
