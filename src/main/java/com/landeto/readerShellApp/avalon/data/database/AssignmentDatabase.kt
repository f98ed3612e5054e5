/*
 * Defines the Room database for users, assignment entries, info, content, assessment items,
 * assets, learning objectives, resources, publishes and downloads, and hands out one shared
 * instance per process. Callers get it with AssignmentDatabase(context), which builds it lazily
 * under a lock and reuses it after that. When Room creates the database file, a callback starts a
 * background coroutine. That coroutine reads the user's on-disk assignment cache, opens the
 * package of each assignment recorded as downloaded, and writes its content back into the new
 * tables through AssignmentDatabasePersistence.
 */
package com.landeto.readerShellApp.avalon.data.database

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.spkgv6.SmartPackage
import com.landeto.readerShellApp.avalon.AvalonOwnershipTables
import com.landeto.readerShellApp.avalon.assignment.AssignmentDataCollection
import com.landeto.readerShellApp.avalon.assignment.cache.DiskAssignmentCache
import com.landeto.readerShellApp.avalon.data.database.daos.AssessmentItemDao
import com.landeto.readerShellApp.avalon.data.database.daos.AssetDao
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentContentDao
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentEntryDao
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentInfoDao
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentPublishDao
import com.landeto.readerShellApp.avalon.data.database.daos.DownloadDao
import com.landeto.readerShellApp.avalon.data.database.daos.LearningObjectiveDao
import com.landeto.readerShellApp.avalon.data.database.daos.LearningResourceDao
import com.landeto.readerShellApp.avalon.data.database.daos.UserDao
import com.landeto.readerShellApp.avalon.data.database.entities.*
import com.landeto.readerShellApp.avalon.data.database.relationships.*
import com.landeto.readerShellApp.avalon.data.database.relationships.AssignmentContent
import com.landeto.readerShellApp.avalon.download.AssignmentContentFolderStep
import com.landeto.readerShellApp.login.models.RAUser
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import session.SessionManager

/**
 * The schema is at version 3: from 1 to 2 (the publish's chunks embedded) and from 2 to 3 (the
 * package's ignoreSpelling kept) are Room auto-migrations, in the generated AssignmentDatabase_Impl
 * that runs. Room needs the exported schema JSON to generate them, so exportSchema must stay true.
 */
@Database(
    entities = [UserEntity::class,
        AssignmentEntryEntity::class,
        AssignmentInfoEntity::class,
        AssignmentContentEntity::class,
        AssessmentItemEntity::class,
        AssignmentAssetEntity::class,
        AssignmentLearningObjectiveEntity::class,
        AssignmentLearningResourceEntity::class,
        AssignmentPublishEntity::class,
        DownloadEntity::class],
    version = 3,
    autoMigrations = [AutoMigration(from = 1, to = 2, spec = AssignmentDatabase.EmbedChunksIntoPublish::class),
        AutoMigration(from = 2, to = 3)],
    exportSchema = true
)
/**
 * Converters turns the lists, maps, enums and value types used by the entities into strings,
 * because a column can hold only simple values.
 */
@TypeConverters(Converters::class)
abstract class AssignmentDatabase : RoomDatabase() {
    /**
     * Room generates the body of each DAO accessor, and callers reach every table through these.
     */
    abstract val assignmentInfoDao: AssignmentInfoDao
    abstract val assignmentEntryDao: AssignmentEntryDao
    abstract val learningResourceDao: LearningResourceDao
    abstract val userDao: UserDao
    abstract val learningObjectiveDao: LearningObjectiveDao
    abstract val assessmentItemDao: AssessmentItemDao
    abstract val assetDao: AssetDao
    abstract val downloadDao: DownloadDao
    abstract val assignmentPublishDao: AssignmentPublishDao
    abstract val assignmentContentDao: AssignmentContentDao

    /**
     * This spec declares no renames or deletions, so Room derives the 1-to-2 migration from the
     * schemas alone.
     */
    class EmbedChunksIntoPublish : AutoMigrationSpec
    companion object {

        /**
         * Volatile makes a write from the building thread visible to the first, unlocked read in
         * invoke on other threads.
         */
        @Volatile
        private var INSTANCE: AssignmentDatabase? = null

        /**
         * Uses double-checked locking. The outer read skips the lock once the instance exists. The
         * second read inside synchronized stops two threads that both saw null from each building
         * a database.
         */
        @JvmStatic
        operator fun invoke(context: Context) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        /**
         * Uses the application context so the singleton keeps no Activity alive. The file is
         * assignments.db, and the repopulating callback is attached before build.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context.applicationContext,
                AssignmentDatabase::class.java,
                "assignments.db"
            ).addCallback(getCallback(context)).build()

        private fun getCallback(context: Context): RoomDatabase.Callback {
            return object : RoomDatabase.Callback() {
                /**
                 * Room calls onCreate only when it creates the database file, not on each open.
                 * Repopulation therefore happens only for a new file, such as after the file is
                 * deleted.
                 */
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                    // Repopulate the freshly created database with the content of downloaded assignments
                    val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
                    // The work runs in its own scope on Dispatchers.Default, so onCreate returns
                    // without waiting for files to be read. SupervisorJob keeps a failure in the
                    // job from cancelling the scope itself.
                    coroutineScope.launch {
                        // INSTANCE?.let means nothing is repopulated if the singleton has not been
                        // assigned yet. The new tables start empty; they are not cleared here, as
                        // that raced the first writes (the assignment list fetched meanwhile).
                        INSTANCE?.let { database ->
                            val assignments: AssignmentDataCollection
                            // Without a logged-in user, the coroutine ends and the new tables stay
                            // empty.
                            val user: RAUser? = SessionManager.getInstance().user
                            val userId = user?.id ?: return@launch
                            val assignmentCache =
                                DiskAssignmentCache(userId = userId, context = context)
                            // Reads the JSON written by DiskAssignmentCache.saveAssignments. A
                            // user who never saved yields an empty list, and the loop does
                            // nothing.
                            val rawAssignmentCollection = assignmentCache.retrieveAssignments()
                            assignments = rawAssignmentCollection
                            for (assignment in assignments.data) {
                                // Only entries whose fullId the CONTENT ownership table lists as
                                // downloaded are rebuilt.
                                if (isContentDownloaded(assignment.entry)) {
                                    // A null info or contentID gives a null path, and that
                                    // assignment is skipped.
                                    val assignmentContentPath = assignment.info?.contentID?.let { id ->
                                        AssignmentContentFolderStep.getContentPath(id)
                                    }
                                    assignmentContentPath?.let {
                                        // The entry type is upper-cased to match the
                                        // AVAssignmentType constant names. An unknown or null
                                        // type matches no constant, and that assignment is skipped.
                                        val spkg = SmartPackage.openPackageContents(
                                            assignmentContentPath.absolutePath,
                                            AVAssignmentType.values().firstOrNull {
                                                it.name == assignment.entry.type?.uppercase(Locale.ROOT)
                                            } ?: return@let
                                        )
                                        // A null package from openPackageContents is skipped as
                                        // well.
                                        spkg?.let {
                                            // The rebuilt content is keyed by the entry id, not by
                                            // the info's contentID.
                                            val assignmentContent = AssignmentContent.fromSmartPackage(
                                                spkg,
                                                assignment.entry.id
                                            )
                                            AssignmentDatabasePersistence.persistAssignmentContent(
                                                database,
                                                assignmentContent
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }.invokeOnCompletion {
                        // invokeOnCompletion runs whether the job finished or failed. Cancelling
                        // the scope then releases it, since nothing else uses it.
                        coroutineScope.cancel()
                    }
                }
            }
        }

        /**
         * A null entry counts as not downloaded. Otherwise the CONTENT ownership table is checked
         * by the entry's fullId.
         */
        private fun isContentDownloaded(assignment: AssignmentEntry?) : Boolean {
            if(assignment == null) return false
            return AvalonOwnershipTables.getOwnershipTable(AvalonOwnershipTables.Entity.CONTENT).checkDownloadedAssignmentId(assignment.fullId)
        }
    }
}
