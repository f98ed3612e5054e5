/*
 * Saves an assignment's downloaded content to the Room database and removes it again, deleting the
 * matching files on disk. On save, persistAssignmentContent runs in one transaction. It inserts
 * the content row, then its assets, publish row, learning objectives with their assessment items,
 * and learning resources with their publish rows, each linked to the content id by cross-reference
 * rows. On removal, removeAssignmentContent loads the stored content and removes dependants only
 * when the caller reports one remaining content. Each dependant row is deleted only when a
 * reference-count query returns exactly one, and the content's cross-reference rows are dropped
 * afterwards.
 */
package com.landeto.readerShellApp.avalon.data.database

import android.util.Log

import androidx.room.withTransaction

import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentInfoDao
import com.landeto.readerShellApp.avalon.data.database.entities.AssessmentItemEntity
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentAssetEntity
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentEntryEntity
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentPublishEntity
import com.landeto.readerShellApp.avalon.data.database.entities.UserEntity
import com.landeto.readerShellApp.avalon.data.database.relationships.AssignmentContent
import com.landeto.readerShellApp.avalon.data.database.relationships.ContentAssetsCrossRef
import com.landeto.readerShellApp.avalon.data.database.relationships.ContentLearningObjectiveCrossRef
import com.landeto.readerShellApp.avalon.data.database.relationships.ContentLearningResourceCrossRef
import com.landeto.readerShellApp.avalon.data.database.relationships.LearningObjectiveAssessmentItemCrossRef
import com.landeto.readerShellApp.avalon.data.database.relationships.LearningObjectiveDetails
import com.landeto.readerShellApp.avalon.data.database.relationships.LearningResourceDetails
import com.landeto.readerShellApp.avalon.data.database.relationships.LearningResourcePublishCrossRef
import com.landeto.readerShellApp.avalon.data.database.relationships.UserIdAssignmentCrossRef
import com.landeto.readerShellApp.avalon.data.repository.AssignmentRepositoryImpl
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo

import storage.StorageManager

import assignment.AssignmentHolder

import java.io.File

import assets.AssetFiles

import files.FileDeleter

object AssignmentDatabasePersistence {
    private const val TAG = "AssignmentDatabasePersi"
    /**
     * Compared with reference counts: exactly 1 means the row being removed is the last one still
     * pointing at the shared item; 0 or anything above 1 skips deletion.
     */
    private const val READY_TO_DELETE = 1

    /**
     * Folder named after the content id directly under the app's files directory, e.g. content
     * "abc" maps to "<filesDir>/abc"; removeAssignmentPublish hands it to FileDeleter.
     */
    private fun getAssignmentContentFolder(contentId: String) =
        File(ReaderApplication.getAppContext().filesDir.toString().plus("/").plus(contentId))

    /**
     * Publish folders live under the entitlements directory rather than filesDir, named by publish
     * id.
     */
    private fun getLearningResourcePublishFolder(publishId: String) =
        File(retrieveChunkFilePath().plus("/").plus(publishId))

    /**
     * Retrieve AssignmentInfo from local database
     *
     * @param assignment
     * @param assignmentInfoDao
     */
    internal suspend fun getLocalAssignmentInfo(
        assignment: AssignmentHolder,
        assignmentInfoDao: AssignmentInfoDao
    ): AssignmentInfo? {
        // Caches the lookup on the holder: the first call queries by assignment entry id and
        // stores the result, and later calls return the stored value. A null result is stored as
        // null, so the next call queries again.
        if (assignment.assignmentInfo == null) {
            assignment.assignmentInfo = assignmentInfoDao.getAssignmentInfoByAssignmentEntryId(
                assignment.assignmentEntry.id
            )?.toAssignmentInfo()
        } else {
            return assignment.assignmentInfo
        }
        return assignment.assignmentInfo
    }

    /**
     * Persists a Lis of [AssignmentAssetEntity] in the [database]
     *
     * @param database
     * @param assets
     */
    internal suspend fun persistAssets(
        database: AssignmentDatabase,
        id: String,
        assets: List<AssignmentAssetEntity>
    ) {
        // One cross-ref per asset, all pointing from the given content id to that asset's id.
        val contentAssetCrossRef = assets.map { ContentAssetsCrossRef(id, it.assetId) }
        // Asset rows are written before the cross refs that reference them.
        database.assetDao.insert(assets)
        database.assignmentContentDao.insertAssignmentAssetCrossRef(contentAssetCrossRef)
    }

    /**
     * Saves LO with Assessment Items and their relationships in the DB
     *
     * @param database: the target database
     * @param learningObjectives: Learning Objectives list
     */
    internal suspend fun persistLearningObjectives(
        database: AssignmentDatabase,
        id: String,
        learningObjectives: List<LearningObjectiveDetails>
    ) {
        // One content-to-objective link per learning objective in the list.
        val contentLearningObjectiveCrossRef = learningObjectives.map {
            ContentLearningObjectiveCrossRef(id, it.learningObjectiveEntity.learningObjectiveId)
        }

        // Flattens objective/item pairs: objectives with 3 and 2 assessment items yield 5 link
        // rows.
        val loAssessmentsRefs: MutableList<LearningObjectiveAssessmentItemCrossRef> = mutableListOf()
        learningObjectives.forEach {
            val refs = it.assessmentItems.map { assessment ->
                LearningObjectiveAssessmentItemCrossRef(
                    learningObjectiveId = it.learningObjectiveEntity.learningObjectiveId,
                    assessmentItemId = assessment.assessmentItemId
                )
            }
            loAssessmentsRefs.addAll(refs)
        }

        val loDao = database.learningObjectiveDao
        val learningObjectivesEntities = learningObjectives.map { it.learningObjectiveEntity }
        // Order is objective rows, content links, then assessment items from all objectives
        // flattened into one list, then objective-to-item links. An item shared by two objectives
        // appears twice in the flattened list.
        loDao.insert(learningObjectivesEntities)
        loDao.insertAssignmentLearningObjectiveCrossRef(contentLearningObjectiveCrossRef)
        database.assessmentItemDao.insert(
            learningObjectives
                .flatMap { it.assessmentItems }
        )
        loDao.insertLearningObjectiveAssessmentItemCrossRef(
            loAssessmentsRefs
        )
    }

    /**
     * Saves Learning Resources details in the DB
     *
     * @param database
     * @param learningResources
     */
    internal suspend fun persistLearningResources(
        database: AssignmentDatabase,
        id: String,
        learningResources: List<LearningResourceDetails>
    ) {
        // Each resource yields one content link here and one resource-to-publish link below, the
        // latter taken from its publishDetails.publishID.
        val learningResourceRelationships =
            learningResources.map {
                ContentLearningResourceCrossRef(
                    contentId = id,
                    learningResourceId = it.learningResourceEntity.learningResourceId
                )
            }
        val learningResourcePublishRelationships =
            learningResources.map {
                LearningResourcePublishCrossRef(
                    learningResourceId = it.learningResourceEntity.learningResourceId,
                    publishId = it.publishDetails.publishID
                )
            }

        val loDao = database.learningResourceDao
        loDao.insert(learningResources.map { it.learningResourceEntity })
        loDao.insertAssignmentLearningResourceCrossRef(learningResourceRelationships)
        // Publish rows are inserted one by one before the resource-to-publish links that name
        // them.
        for (resources in learningResources) {
            persistPublish(database, resources.publishDetails)
        }
        loDao.insertLearningResourcePublishCrossRef(learningResourcePublishRelationships)
    }

    /**
     * Saves Assignment Publish entity in the DB
     *
     * @param database
     * @param publishDetails
     */
    internal suspend fun persistPublish(
        database: AssignmentDatabase,
        publishDetails: AssignmentPublishEntity?
    ) {
        // A null publish entity inserts nothing; the callers pass a content's optional publish and
        // each resource's publish through here.
        publishDetails?.let { database.assignmentPublishDao.insert(it) }
    }

    /**
     * Removes Assessment Items list from DB
     *
     * @param database: the target database
     * @param loId: Learning Objective id
     * @param assessmentItems
     */
    private suspend fun removeAssessmentItems(
        database: AssignmentDatabase,
        loId: Int,
        assessmentItems: List<AssessmentItemEntity>
    ) {
        // For each item, counts the learning objectives still linked to it and deletes the row
        // only when that count is 1. Example: an item linked to objectives 7 and 9 gives 2 and is
        // kept.
        for (item in assessmentItems) {
            val relatedLOCount =
                database.learningObjectiveDao.getLearningObjectiveCount(item.assessmentItemId)
            if (relatedLOCount == READY_TO_DELETE) {
                database.assessmentItemDao.delete(item)
            }
        }
        // Runs after the loop so the counts above still include this objective. It removes every
        // item link of loId, including links to items that were kept.
        database.learningObjectiveDao.deleteLearningObjectiveAssessmentItemCrossRef(loId)
    }

    /**
     * Removes asset from the database
     *
     * @param database
     * @param contentId: content id
     * @param assets
     */
    internal suspend fun removeAssets(
        database: AssignmentDatabase,
        contentId: String,
        assets: List<AssignmentAssetEntity>
    ) {
        // Counts how many contents use each asset. Only the last user removes the file and row, so
        // assets shared across contents survive.
        for (asset in assets) {
            val relatedContentCount =
                database.assetDao.getContentCount(asset.assetId)
            if (relatedContentCount == READY_TO_DELETE) {
                // Any failure while resolving the asset's path or deleting its file is only logged
                // at debug level. The row below is deleted either way, so the database and disk
                // can diverge.
                try {
                    val resolvedPath = AssetFiles.resolver.resolve(
                        asset.toAsset(), ReaderApplication.getAppContext()
                    )
                    FileDeleter(File(resolvedPath)).delete()
                } catch (exception: Throwable) {
                    Log.d(AssignmentRepositoryImpl.TAG, "removeAssets: ${exception.localizedMessage}")
                }
                database.assetDao.delete(asset)
            }
        }
        // Dropped after the loop so each count above still included this content's own link.
        database.assignmentContentDao.deleteContentAssetCrossRef(contentId)
    }

    /**
     * Removes Assignment Publish entity from DB
     *
     * @param database: the target database
     * @param contentId: content id whose folder is removed
     * @param publishDetails: AssignmentPublishEntry object
     */
    internal suspend fun removeAssignmentPublish(
        database: AssignmentDatabase,
        contentId: String,
        publishDetails: AssignmentPublishEntity
    ) {
        // Unlike the other removals, this deletes the publish row without a reference count and
        // then tries to delete the whole content folder.
        database.assignmentPublishDao.delete(publishDetails)

        // Remove directory containing Contents's data
        try {
            // A failed folder delete is logged and not rethrown, so the surrounding transaction
            // carries on.
            FileDeleter(getAssignmentContentFolder(contentId)).delete()
        } catch (exception: Throwable) {
            Log.d(AssignmentRepositoryImpl.TAG, "removeAssignment: ${exception.localizedMessage}")
        }
    }

    /**
     * Removes Learning Objectives (and their Assessment Items) from DB
     *
     * @param database: the target database
     * @param contentId: content id
     * @param learningObjectives: LearningObjectiveEntity object
     */
    internal suspend fun removeLearningObjective(
        database: AssignmentDatabase,
        contentId: String,
        learningObjectives: List<LearningObjectiveDetails>
    ) {
        // An objective is deleted only when exactly one content links to it. Its assessment items
        // are pruned first, while the objective's item links still exist for their counts.
        for (resource in learningObjectives) {
            // check to see if other assignment references same learning objective
            val item = resource.learningObjectiveEntity
            val relatedLRCount =
                database.learningObjectiveDao
                    .getAssignmentCount(item.learningObjectiveId)
            if (relatedLRCount == READY_TO_DELETE) {
                removeAssessmentItems(
                    database,
                    item.learningObjectiveId,
                    resource.assessmentItems
                )
                database.learningObjectiveDao.delete(item)
            }
        }
        // Removes this content's objective links after the loop, so every count above still saw
        // them.
        database.learningObjectiveDao.deleteContentLearningObjectiveCrossRef(contentId)
    }

    /**
     * Removes Learning Resource Publish from DB
     *
     * @param database: the target database
     * @param publishDetails: PublishDetails object
     */
    private suspend fun removeLearningResourcePublish(
        database: AssignmentDatabase,
        publishDetails: AssignmentPublishEntity
    ) {
        // check to see if other assignment references same publish
        val publishId = publishDetails.publishID
        // Counts learning resources referring to this publish id and returns early unless the
        // count is exactly 1. It then deletes the publish row and afterwards tries to delete the
        // publish folder.
        val refCount = database.learningResourceDao.getLearningResourceCount(publishId)
        if (refCount != READY_TO_DELETE) return

        database.assignmentPublishDao.delete(publishDetails)

        // Remove directory containing Publish's data
        try {
            // As elsewhere, a file-system failure is logged and not rethrown.
            FileDeleter(getLearningResourcePublishFolder(publishDetails.publishID)).delete()
        } catch (exception: Throwable) {
            Log.d(AssignmentRepositoryImpl.TAG, "removeAssignment: ${exception.localizedMessage}")
        }
    }

    /**
     * Removes Learning Resources from the database
     *
     * @param database
     * @param contentId: content id
     * @param learningResources
     */
    internal suspend fun removeLearningResources(
        database: AssignmentDatabase,
        contentId: String,
        learningResources: List<LearningResourceDetails>
    ) {
        // A resource is removed only when exactly one content links to it. Its publish is pruned,
        // then its publish link, then the resource row.
        for (resource in learningResources) {
            // check to see if other assignment references same resources
            val resourceId = resource.learningResourceEntity.learningResourceId
            val relatedLRCount = database.learningResourceDao.getAssignmentCount(resourceId)
            if (relatedLRCount == READY_TO_DELETE) {
                // Called before the resource's publish link is deleted on the next line, so the
                // links of this resource are still present when the publish's reference count is
                // read.
                removeLearningResourcePublish(database, resource.publishDetails)
                database.learningResourceDao.deleteLearningResourcePublishCrossRef(resourceId)
                database.learningResourceDao.delete(resource.learningResourceEntity)
            }
        }
        // This content's resource links go last, after all counts have been taken.
        database.learningResourceDao.deleteContentLearningResourceCrossRef(contentId)
    }

    /**
     * Removes AssignmentContent data from database
     * @param database: the target database
     * @param assignment
     * @param numberOfContents
     * @param onError
     */
    suspend fun removeAssignmentContent(
        database: AssignmentDatabase,
        assignment: AssignmentHolder,
        numberOfContents: Int,
        onError: (Throwable) -> Unit
    ) {
        // Any Throwable, including one from the transaction, is logged and passed to onError
        // instead of being thrown to the caller.
        try {
            val assignmentId = assignment.id
            // The download row is deleted before and outside the transaction, so it stays deleted
            // even if the transaction below rolls back.
            database.downloadDao.delete(assignmentId)
            database.withTransaction {
                // A missing assignment info, content id or content row ends the block early, and
                // the content row delete below is then skipped.
                val info = getLocalAssignmentInfo(assignment, database.assignmentInfoDao)
                    ?: return@withTransaction
                val id = info.contentID ?: return@withTransaction
                val assignmentContent = database.assignmentContentDao.getAssignmentContent(
                    id,
                    assignmentId
                ) ?: return@withTransaction

                // only remove dependants if this is last assignment with associated content
                if (numberOfContents == READY_TO_DELETE) {
                    // remove Assets
                    removeAssets(database, id, assignmentContent.assignmentAssets)
                    // remove Publish Details
                    assignmentContent.publishDetails?.let {
                        // Dependants are removed only when numberOfContents is 1. Any other value,
                        // including 0, skips all four removals and only deletes the content row
                        // below.
                        removeAssignmentPublish(
                            database,
                            id,
                            it
                        )
                    }
                    // remove Learning Resources
                    removeLearningResources(database, id, assignmentContent.learningResources)
                    // remove Learning Objectives(and AssessmentItems)
                    removeLearningObjective(database, id, assignmentContent.learningObjectives)
                }

                // Reached whenever the content row was found, whatever numberOfContents was; the
                // delete is keyed by assignment id, not content id.
                database.assignmentContentDao
                    .delete(assignmentId)
            }
        } catch (exception: Throwable) {
            // The exception is also handed to onError, so callers learn of the failure without
            // catching.
            Log.e(TAG, "Error removing assignment content", exception)
            onError(exception)
        }
    }

    /**
     * Persists the Assignment content into local database
     *
     * @param database
     * @param assignmentContent the assignment Content to be persisted
     * @param isUpdating whether it's an update
     */
    suspend fun persistAssignmentContent(
        database: AssignmentDatabase,
        assignmentContent: AssignmentContent,
        isUpdating: Boolean = false
    ) {
        val id = assignmentContent.assignmentContent.id
        // All inserts share one transaction: if any step throws, Room rolls back every insert and
        // rethrows to the caller, since no catch exists here.
        database.withTransaction {
            // Both branches insert the content row. The update branch also calls
            // updateContentWithPublish, with the content's publishID when that is non-null.
            if (isUpdating) {
                database.assignmentContentDao.insert(assignmentContent.assignmentContent)
                assignmentContent.assignmentContent.publishID?.let {
                    database.assignmentContentDao.updateContentWithPublish(
                        assignmentContent.assignmentContent.id,
                        it
                    )
                }
            } else {
                database.assignmentContentDao.insert(assignmentContent.assignmentContent)
            }
            // Asset, publish, objective and resource writes all use the content row's id for their
            // cross refs.
            persistAssets(
                database,
                id,
                assignmentContent.assignmentAssets
            )
            persistPublish(database, assignmentContent.publishDetails)
            persistLearningObjectives(
                database = database,
                id = id,
                assignmentContent.learningObjectives
            )
            persistLearningResources(
                database = database,
                id = id,
                assignmentContent.learningResources
            )
            // Download progress is set to 100 as the final step, so it commits only together with
            // all the inserts above.
            database.downloadDao.updateProgresses(downloadProgress = 100, contentId = id)
        }
    }

    /**
     * Persists AssignmentEntry objects and store relationship in DB
     *
     * @param database
     * @param userId
     * @param entryList
     */
    suspend fun persistAssignmentEntryList(
        database: AssignmentDatabase,
        userId: String,
        entryList: List<AssignmentEntry>
    ) {
        // Entry rows and their user links are built from the same list, one link per entry, all
        // tied to userId.
        val entries = entryList.map { AssignmentEntryEntity.fromAssignmentEntry(it) }
        val refs = entryList.map {
            UserIdAssignmentCrossRef(userId = userId, assignmentId = it.id)
        }

        // Entries, the user row and the links are written as three separate calls with no
        // enclosing transaction.
        database.assignmentEntryDao.insert(entries)
        database.userDao.insert(UserEntity(userId = userId))
        database.assignmentEntryDao.insertUserAssignmentCrossRefs(refs)
    }

    /**
     * Returns file path for Content
     * @return String
     */
    private fun retrieveChunkFilePath(): String {
        // Same base directory that getLearningResourcePublishFolder builds on.
        return StorageManager.getEntitlementsDir().absolutePath
    }
}
