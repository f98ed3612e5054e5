/*
 * Groups an assignment's content entity with its publish details, assets, learning objectives and
 * learning resources, and converts the group to and from the SDK SmartPackage. fromSmartPackage
 * splits a package into per-part entities, and toSmartPackage rebuilds a package by converting
 * each part back. Learning resources are a map keyed by resource id in the package and a list
 * here. toAssignmentDownloadStepData wraps the rebuilt package with the chunk cache directory, the
 * bookless flag and the session token for the download step.
 */
package com.landeto.readerShellApp.avalon.data.database.relationships

import com.landeto.avalonSdk.models.spkgv6.SmartPackage
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentAssetEntity
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentContentEntity
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentPublishEntity
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadStepData
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import storage.StorageManager

/**
 * The defaults let a caller build it from the content entity alone, with no publish details and
 * empty child lists.
 */
class AssignmentContent(
    val assignmentContent: AssignmentContentEntity,
    val publishDetails: AssignmentPublishEntity? = null,
    val assignmentAssets: List<AssignmentAssetEntity> = emptyList(),
    val learningObjectives: List<LearningObjectiveDetails> = emptyList(),
    val learningResources: List<LearningResourceDetails> = emptyList()
) {
    /**
     * The locals learningObjectives and learningResources shadow the properties of the same name,
     * so their right-hand sides read the properties while the SmartPackage call reads the
     * converted values.
     */
    fun toSmartPackage(): SmartPackage {
        val id = assignmentContent.id
        val assignmentMode = assignmentContent.assignmentMode
        val learningObjectives = learningObjectives.map { it.toLearningObjective() }
        val assets = assignmentAssets.map { it.toAsset() }
        // Null when no publish details are held, so the rebuilt package then has no publish.
        val publish = publishDetails?.toAvalonPublish()
        val assetsAuthURL = assignmentContent.assetsAuthURL
        // Resources that share an id collapse to one map entry, the last in list order, so two
        // details with id "a" yield one entry.
        val learningResources = learningResources.toLearningResourceMap()
        // Null values become empty strings while a null map stays null; {"t1": null} becomes
        // {"t1": ""}.
        val topicOverviewMap = assignmentContent.topicOverviewMap?.mapValues { it.value.orEmpty() }
        val specialCharacterPaletteLanguage = assignmentContent.specialCharacterPaletteLanguage
        val isBookless = assignmentContent.isBookless
        val assignmentType = assignmentContent.assignmentType

        return SmartPackage(
            id = id,
            assignmentMode = assignmentMode,
            learningObjectives = learningObjectives,
            assets = assets,
            publish = publish,
            assetsAuthURL = assetsAuthURL,
            learningResources = learningResources,
            topicOverviewMap = topicOverviewMap,
            specialCharacterPaletteLanguage = specialCharacterPaletteLanguage,
            isBookless = isBookless,
            assignmentType = assignmentType,
            ignoreSpelling = assignmentContent.ignoreSpelling
        )
    }

    /**
     * assignmentEntry may be null, and avalonToken is passed on unchanged as the session id.
     */
    fun toAssignmentDownloadStepData(
        assignmentInfo: AssignmentInfo,
        assignmentEntry: AssignmentEntry? = null,
        avalonToken: String = ""
    ): AssignmentDownloadStepData {
        val data = AssignmentDownloadStepData(assignmentEntry, assignmentInfo)
        data.smartPackage = toSmartPackage()
        // getChunksCacheDir takes no assignment argument, so every assignment's step data gets the
        // same chunk directory.
        data.chunkFilePath = StorageManager.getChunksCacheDir().absolutePath
        // Copied from the content entity, the same value that toSmartPackage puts into the
        // package's isBookless.
        data.setIsBookless(assignmentContent.isBookless)
        data.setSessionId(avalonToken)
        return data
    }

    companion object {
        /**
         * assignmentEntryId goes only to the content entity; publish, asset, objective and
         * resource entities are built from the package alone.
         */
        fun fromSmartPackage(
            smartPackage: SmartPackage,
            assignmentEntryId: String
        ): AssignmentContent {
            // AssignmentContent
            val assignmentContentEntity =
                AssignmentContentEntity.fromSmartPackage(
                    smartPackage,
                    assignmentEntryId
                )

            // Publish details
            val publishDetails =
                smartPackage.publish?.let {
                    // Stays null when the package has no publish, matching the null handling in
                    // toSmartPackage.
                    AssignmentPublishEntity.fromAvalonPublish(it)
                }

            // Assets
            val assignmentAssets =
                smartPackage.assets.map {
                    // One asset entity per package asset, in the package's order.
                    AssignmentAssetEntity.fromAsset(it)
                }

            // Learning objectives
            val learningObjectives =
                smartPackage.learningObjectives.map {
                    LearningObjectiveDetails.fromLearningObjective(it)
                }

            // Learning resources
            val learningResources =
                smartPackage.learningResources?.toLearningResourceList()?.map { learningResource ->
                    LearningResourceDetails.fromLearningResource(learningResource)
                } ?: emptyList()

            // A package with a null learning resources map yields an empty list here, so a later
            // toSmartPackage gives an empty map rather than null.
            return AssignmentContent(
                assignmentContent = assignmentContentEntity,
                publishDetails = publishDetails,
                assignmentAssets = assignmentAssets,
                learningObjectives = learningObjectives,
                learningResources = learningResources
            )
        }
    }
}
