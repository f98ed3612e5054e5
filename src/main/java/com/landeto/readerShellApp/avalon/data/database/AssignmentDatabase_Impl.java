/*
 * Defines the Room database behind the assignment store: it creates sixteen data tables and three
 * views on a new file, checks an existing file against the same schema, and hands out one DAO
 * object per DAO interface. Room drives it through createOpenHelper, whose delegate is called back
 * when the file is created, migrated or opened. createInvalidationTracker tells Room which tables
 * and views to watch for writes, and getAutoMigrations supplies the upgrade steps. Table names,
 * column types, nullability, key positions, defaults and view SQL appear in createAllTables,
 * onValidateSchema, dropAllTables, clearAllTables and the tracker list, and they have to agree.
 * The DAO getters share this instance's lock and its volatile cache fields.
 */
package com.landeto.readerShellApp.avalon.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.landeto.readerShellApp.avalon.data.database.daos.AssessmentItemDao;
import com.landeto.readerShellApp.avalon.data.database.daos.AssessmentItemDao_Impl;
import com.landeto.readerShellApp.avalon.data.database.daos.AssetDao;
import com.landeto.readerShellApp.avalon.data.database.daos.AssetDao_Impl;
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentContentDao;
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentContentDao_Impl;
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentEntryDao;
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentEntryDao_Impl;
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentInfoDao;
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentInfoDao_Impl;
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentPublishDao;
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentPublishDao_Impl;
import com.landeto.readerShellApp.avalon.data.database.daos.DownloadDao;
import com.landeto.readerShellApp.avalon.data.database.daos.DownloadDao_Impl;
import com.landeto.readerShellApp.avalon.data.database.daos.LearningObjectiveDao;
import com.landeto.readerShellApp.avalon.data.database.daos.LearningObjectiveDao_Impl;
import com.landeto.readerShellApp.avalon.data.database.daos.LearningResourceDao;
import com.landeto.readerShellApp.avalon.data.database.daos.LearningResourceDao_Impl;
import com.landeto.readerShellApp.avalon.data.database.daos.UserDao;
import com.landeto.readerShellApp.avalon.data.database.daos.UserDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room builds this class for AssignmentDatabase and calls its schema methods itself; application
 * code only uses the DAO getters. Every DAO implementation is constructed with this instance, so
 * each DAO works through this database's open helper and transactions.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AssignmentDatabase_Impl extends AssignmentDatabase {
  // Holds the single UserDao_Impl that getUserDao returns, and stays null until the first call.
  // The field is volatile so that the getter's unlocked null check sees either null or a fully
  // constructed object, even when another thread stored it.
  private volatile UserDao _userDao;

  // Lazily filled cache for getAssignmentEntryDao, following the same volatile, double-checked
  // pattern as _userDao.
  private volatile AssignmentEntryDao _assignmentEntryDao;

  // Lazily filled cache for getAssignmentInfoDao, set once under the shared lock.
  private volatile AssignmentInfoDao _assignmentInfoDao;

  // Lazily filled cache for getAssignmentContentDao, set once under the shared lock.
  private volatile AssignmentContentDao _assignmentContentDao;

  // Lazily filled cache for getAssignmentPublishDao, set once under the shared lock.
  private volatile AssignmentPublishDao _assignmentPublishDao;

  // Lazily filled cache for getAssetDao, set once under the shared lock.
  private volatile AssetDao _assetDao;

  // Lazily filled cache for getLearningResourceDao, set once under the shared lock.
  private volatile LearningResourceDao _learningResourceDao;

  // Lazily filled cache for getLearningObjectiveDao, set once under the shared lock.
  private volatile LearningObjectiveDao _learningObjectiveDao;

  // Lazily filled cache for getAssessmentItemDao, set once under the shared lock.
  private volatile AssessmentItemDao _assessmentItemDao;

  // Lazily filled cache for getDownloadDao, set once under the shared lock.
  private volatile DownloadDao _downloadDao;

  // Room calls this once per database instance to build the SQLite open helper. The file itself is
  // opened later, on first use. The RoomOpenHelper callback wrapped into the helper then decides
  // whether to create the schema, migrate it or only validate it. It uses the delegate below
  // together with the identity hash passed after the delegate, which it compares with the row that
  // createAllTables writes into room_master_table.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 is written to the file's user_version and checked on every open. It must be the
    // version the migrations from getAutoMigrations lead to.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Builds the whole schema on an empty file, and again after dropAllTables when Room discards
      // a file instead of migrating it. Tables and indexes use IF NOT EXISTS but the views do not,
      // so this step relies on the views being absent. On a new file they are absent, and
      // dropAllTables removes them before any rebuild. Every column, key, index and default
      // written here must match what onValidateSchema expects.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A single-column table keyed by user_id. The user_assignments view reaches it through
        // cross_ref_user_id_assignment.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`user_id` TEXT NOT NULL, PRIMARY KEY(`user_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_user_id` ON `user` (`user_id`)");
        // Assignment rows keyed by id. service and download_restrictions are NOT NULL, so every
        // insert must supply them, while title, type and both date columns may be null. The id
        // column is what cross_ref_user_id_assignment.assignment_id joins on in the
        // user_assignments view.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `assignment_entry` (`id` TEXT NOT NULL, `service` TEXT NOT NULL, `title` TEXT, `type` TEXT, `start_date` TEXT, `due_date` TEXT, `download_restrictions` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_assignment_entry_id` ON `assignment_entry` (`id`)");
        // Keyed on the pair (content_id, assignment_entry_id), so one content_id may appear under
        // several assignment entries. For example, ('c1','a1') and ('c1','a2') are two separate
        // rows, but a second ('c1','a1') collides with the key. Only the two
        // initial_assessment_state columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `assignment_info` (`content_id` TEXT NOT NULL, `assessment_state_context_id` TEXT NOT NULL, `epub_publish_id` TEXT NOT NULL, `progress_sync_url` TEXT NOT NULL, `assignment_entry_id` TEXT NOT NULL, `completion_state` TEXT NOT NULL, `initial_assessment_state_syncId` TEXT, `initial_assessment_state_statePath` TEXT, PRIMARY KEY(`content_id`, `assignment_entry_id`))");
        // The index covers the same two columns in key order, and onValidateSchema expects it
        // under exactly this name.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_assignment_info_content_id_assignment_entry_id` ON `assignment_info` (`content_id`, `assignment_entry_id`)");
        // Keyed on (content_id, assignment_id). ignoreSpelling carries DEFAULT 0, so an insert
        // that leaves the column out gets 0 instead of breaking the NOT NULL rule. The same
        // default is recorded in onValidateSchema, so a file whose column has no such default
        // fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `assignment_content` (`content_id` TEXT NOT NULL, `assignment_mode` TEXT NOT NULL, `assets_auth_url` TEXT, `bookless` INTEGER NOT NULL, `topic_overview_map` TEXT, `special_character_palette_language` TEXT, `assignment_type` TEXT NOT NULL, `content_publish_id` TEXT, `assignment_id` TEXT NOT NULL, `ignoreSpelling` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`content_id`, `assignment_id`))");
        // Only content_id gets its own index. A lookup by assignment_id alone cannot use the
        // composite key, because SQLite can only use such a key starting from its first column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_assignment_content_content_id` ON `assignment_content` (`content_id`)");
        // Keyed by assessment_item_id. type and assets are required, while data and the three
        // schema_ columns may be null. schema_revision and schema_version are declared INTEGER and
        // schema_type is TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `assessment_item` (`assessment_item_id` TEXT NOT NULL, `data` TEXT, `type` TEXT NOT NULL, `assets` TEXT NOT NULL, `schema_revision` INTEGER, `schema_type` TEXT, `schema_version` INTEGER, PRIMARY KEY(`assessment_item_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_assessment_item_assessment_item_id` ON `assessment_item` (`assessment_item_id`)");
        // Fourteen columns keyed by asset_id, of which path, type and file_name are required.
        // attributes_width and attributes_height are REAL, so fractional sizes are kept. All other
        // non-key columns are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `assignment_asset` (`asset_id` TEXT NOT NULL, `path` TEXT NOT NULL, `type` TEXT NOT NULL, `title` TEXT, `alt_text` TEXT, `file_name` TEXT NOT NULL, `long_text` TEXT, `extension` TEXT, `download_url` TEXT, `transcript_text` TEXT, `attributes_width` REAL, `attributes_height` REAL, `attributes_mime` TEXT, `metadata_credit` TEXT, PRIMARY KEY(`asset_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_assignment_asset_asset_id` ON `assignment_asset` (`asset_id`)");
        // Keyed by an INTEGER learning_objective_id. Both junction tables that refer to it also
        // declare that column INTEGER, so joins compare integers with integers. name is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `learning_objective` (`learning_objective_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `selected_content` TEXT, `learning_resources` TEXT, PRIMARY KEY(`learning_objective_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_learning_objective_learning_objective_id` ON `learning_objective` (`learning_objective_id`)");
        // A two-column table keyed by learning_resource_id; type may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `learning_resources` (`learning_resource_id` TEXT NOT NULL, `type` TEXT, PRIMARY KEY(`learning_resource_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_learning_resources_learning_resource_id` ON `learning_resources` (`learning_resource_id`)");
        // chunks is NOT NULL but has a DEFAULT, so a row inserted without it still satisfies the
        // constraint. onValidateSchema expects the same default text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `assignment_publish` (`publish_id` TEXT NOT NULL, `cover_image_url` TEXT NOT NULL, `resource_type` TEXT, `search_metadata_url` TEXT NOT NULL, `chunks` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`publish_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_assignment_publish_publish_id` ON `assignment_publish` (`publish_id`)");
        // Junction linking content to assets. The composite key stores each pairing once, and the
        // two single-column indexes let a lookup start from either side. None of the junction
        // tables declares a foreign key, so SQLite does not check a pair against the tables it
        // names.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_content_asset` (`content_id` TEXT NOT NULL, `asset_id` TEXT NOT NULL, PRIMARY KEY(`content_id`, `asset_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_asset_content_id` ON `cross_ref_content_asset` (`content_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_asset_asset_id` ON `cross_ref_content_asset` (`asset_id`)");
        // Junction linking content to learning objectives. learning_objective_id is INTEGER to
        // match learning_objective, and each column has its own index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_content_learning_objective` (`content_id` TEXT NOT NULL, `learning_objective_id` INTEGER NOT NULL, PRIMARY KEY(`content_id`, `learning_objective_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_objective_content_id` ON `cross_ref_content_learning_objective` (`content_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_objective_learning_objective_id` ON `cross_ref_content_learning_objective` (`learning_objective_id`)");
        // Junction linking content to learning resources, keyed and indexed in the same way as the
        // other junctions.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_content_learning_resource` (`content_id` TEXT NOT NULL, `learning_resource_id` TEXT NOT NULL, PRIMARY KEY(`content_id`, `learning_resource_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_resource_content_id` ON `cross_ref_content_learning_resource` (`content_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_resource_learning_resource_id` ON `cross_ref_content_learning_resource` (`learning_resource_id`)");
        // Junction linking learning objectives to assessment items; the
        // learning_objective_with_assessment_items view reads it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_learning_objective_assessment_item` (`learning_objective_id` INTEGER NOT NULL, `assessment_item_id` TEXT NOT NULL, PRIMARY KEY(`learning_objective_id`, `assessment_item_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_objective_assessment_item_learning_objective_id` ON `cross_ref_learning_objective_assessment_item` (`learning_objective_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_objective_assessment_item_assessment_item_id` ON `cross_ref_learning_objective_assessment_item` (`assessment_item_id`)");
        // Junction linking learning resources to publishes; the
        // learning_resources_with_publish_details view reads it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_learning_resource_publish` (`learning_resource_id` TEXT NOT NULL, `publish_id` TEXT NOT NULL, PRIMARY KEY(`learning_resource_id`, `publish_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_resource_publish_learning_resource_id` ON `cross_ref_learning_resource_publish` (`learning_resource_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_resource_publish_publish_id` ON `cross_ref_learning_resource_publish` (`publish_id`)");
        // Junction linking users to assignments; the user_assignments view reads it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_user_id_assignment` (`user_id` TEXT NOT NULL, `assignment_id` TEXT NOT NULL, PRIMARY KEY(`user_id`, `assignment_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_user_id_assignment_user_id` ON `cross_ref_user_id_assignment` (`user_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_user_id_assignment_assignment_id` ON `cross_ref_user_id_assignment` (`assignment_id`)");
        // Keyed on (download_id, assignment_id), with a required INTEGER download_progress. It is
        // the only table created without an index, and onValidateSchema reflects this with an
        // empty index set.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`download_id` TEXT NOT NULL, `assignment_id` TEXT NOT NULL, `download_progress` INTEGER NOT NULL, PRIMARY KEY(`download_id`, `assignment_id`))");
        // DISTINCT collapses repeated rows. An objective linked to three assessment items produces
        // three join rows but one view row. The inner join on assessment_item also drops junction
        // rows whose item id has no assessment_item row. onValidateSchema compares this exact
        // text, newlines and indentation included, so any edit must be made in both places.
        _db.execSQL("CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
        // There is no DISTINCT here, so a learning resource linked to two publishes appears twice
        // in the view. The inner joins drop junction rows that point at a missing
        // learning_resources or assignment_publish row.
        _db.execSQL("CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
        // Returns every assignment_entry column followed by every user column for each
        // user–assignment pair. An assignment shared by two users therefore appears twice, once
        // with each user's columns. The text must match the copy in onValidateSchema character for
        // character.
        _db.execSQL("CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
        // The table where Room keeps the schema identity. Creating it here means a new file
        // carries it from the start.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash that is passed to RoomOpenHelper below. On later opens
        // Room reads this row back and refuses a file whose stored hash differs. Because the id is
        // fixed, OR REPLACE keeps the table at a single row even when createAllTables runs again
        // after dropAllTables.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ef1eb7151876caa0fe8c6eb4c6f480eb')");
      }

      // Used when Room discards an incompatible file instead of migrating it. It removes the
      // sixteen data tables and the three views but leaves room_master_table in place;
      // createAllTables later overwrites that table's row through INSERT OR REPLACE. Afterwards it
      // tells each registered callback through onDestructiveMigration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `assignment_entry`");
        _db.execSQL("DROP TABLE IF EXISTS `assignment_info`");
        _db.execSQL("DROP TABLE IF EXISTS `assignment_content`");
        _db.execSQL("DROP TABLE IF EXISTS `assessment_item`");
        _db.execSQL("DROP TABLE IF EXISTS `assignment_asset`");
        _db.execSQL("DROP TABLE IF EXISTS `learning_objective`");
        _db.execSQL("DROP TABLE IF EXISTS `learning_resources`");
        _db.execSQL("DROP TABLE IF EXISTS `assignment_publish`");
        _db.execSQL("DROP TABLE IF EXISTS `cross_ref_content_asset`");
        _db.execSQL("DROP TABLE IF EXISTS `cross_ref_content_learning_objective`");
        _db.execSQL("DROP TABLE IF EXISTS `cross_ref_content_learning_resource`");
        _db.execSQL("DROP TABLE IF EXISTS `cross_ref_learning_objective_assessment_item`");
        _db.execSQL("DROP TABLE IF EXISTS `cross_ref_learning_resource_publish`");
        _db.execSQL("DROP TABLE IF EXISTS `cross_ref_user_id_assignment`");
        _db.execSQL("DROP TABLE IF EXISTS `downloads`");
        // The views are dropped after the tables they read from. SQLite allows this because a
        // view's query is only resolved when the view is used.
        _db.execSQL("DROP VIEW IF EXISTS `learning_objective_with_assessment_items`");
        _db.execSQL("DROP VIEW IF EXISTS `learning_resources_with_publish_details`");
        _db.execSQL("DROP VIEW IF EXISTS `user_assignments`");
        // mCallbacks holds the callbacks added on the builder and is checked for null before use.
        // The index loop calls each callback in the order it was registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file. It only forwards to the builder's callbacks, so
      // any seeding they do sees the complete schema.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle on the base class before the tracker and the callbacks run,
        // because both may query through the database.
        mDatabase = _db;
        // Sets up Room's change tracking on this connection for the tables and views listed in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before the migrations from getAutoMigrations and removes Room's FTS content-sync
      // triggers. The empty shadow-table map in createInvalidationTracker shows that this schema
      // declares no FTS tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty, in line with the empty shadow-table map, so nothing is recreated after
      // migrating.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // RoomOpenHelper calls this after migrations to confirm that the file now matches the
      // schema. For each table it builds the expected TableInfo, reads the actual one with
      // TableInfo.read and compares the two. For each view it compares the stored CREATE VIEW
      // text. It stops at the first mismatch and returns a failed result naming the table, its
      // entity class and both descriptions. Room turns that result into an exception, so the open
      // fails.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(1);
        // The Column arguments are name, declared type, NOT NULL flag, position in the primary key
        // (0 when the column is not in the key), default value and origin. Here user_id is NOT
        // NULL and is the first and only key column.
        _columnsUser.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(1);
        // The Index arguments are name, unique flag, columns and one sort order per column. This
        // index is not unique, and both its name and its column must match what the file holds.
        _indicesUser.add(new TableInfo.Index("index_user_user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // TableInfo.read reads the table's columns, foreign keys and indexes from the file, so a
        // table missing from the file comes back with no columns and fails the comparison.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (!_infoUser.equals(_existingUser)) {
          // The message includes the entity class and both descriptions, so a failed migration
          // shows exactly which column, key or index differs.
          return new RoomOpenHelper.ValidationResult(false, "user(com.landeto.readerShellApp.avalon.data.database.entities.UserEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Seven expected columns for assignment_entry. Only id is in the key (position 1), and
        // service and download_restrictions are the NOT NULL columns outside it, as in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsAssignmentEntry = new HashMap<String, TableInfo.Column>(7);
        _columnsAssignmentEntry.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentEntry.put("service", new TableInfo.Column("service", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentEntry.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentEntry.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentEntry.put("start_date", new TableInfo.Column("start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentEntry.put("due_date", new TableInfo.Column("due_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentEntry.put("download_restrictions", new TableInfo.Column("download_restrictions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssignmentEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssignmentEntry = new HashSet<TableInfo.Index>(1);
        _indicesAssignmentEntry.add(new TableInfo.Index("index_assignment_entry_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoAssignmentEntry = new TableInfo("assignment_entry", _columnsAssignmentEntry, _foreignKeysAssignmentEntry, _indicesAssignmentEntry);
        final TableInfo _existingAssignmentEntry = TableInfo.read(_db, "assignment_entry");
        if (!_infoAssignmentEntry.equals(_existingAssignmentEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "assignment_entry(com.landeto.readerShellApp.avalon.data.database.entities.AssignmentEntryEntity).\n"
                  + " Expected:\n" + _infoAssignmentEntry + "\n"
                  + " Found:\n" + _existingAssignmentEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsAssignmentInfo = new HashMap<String, TableInfo.Column>(8);
        _columnsAssignmentInfo.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentInfo.put("assessment_state_context_id", new TableInfo.Column("assessment_state_context_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentInfo.put("epub_publish_id", new TableInfo.Column("epub_publish_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentInfo.put("progress_sync_url", new TableInfo.Column("progress_sync_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // assignment_entry_id has key position 2 although it is declared fifth. Positions follow
        // the PRIMARY KEY(content_id, assignment_entry_id) clause rather than column order, so
        // content_id is 1 and assignment_entry_id is 2.
        _columnsAssignmentInfo.put("assignment_entry_id", new TableInfo.Column("assignment_entry_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentInfo.put("completion_state", new TableInfo.Column("completion_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentInfo.put("initial_assessment_state_syncId", new TableInfo.Column("initial_assessment_state_syncId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentInfo.put("initial_assessment_state_statePath", new TableInfo.Column("initial_assessment_state_statePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssignmentInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssignmentInfo = new HashSet<TableInfo.Index>(1);
        // The composite index lists two columns and one sort order for each, ASC and ASC, in the
        // same order as its CREATE INDEX statement.
        _indicesAssignmentInfo.add(new TableInfo.Index("index_assignment_info_content_id_assignment_entry_id", false, Arrays.asList("content_id", "assignment_entry_id"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoAssignmentInfo = new TableInfo("assignment_info", _columnsAssignmentInfo, _foreignKeysAssignmentInfo, _indicesAssignmentInfo);
        final TableInfo _existingAssignmentInfo = TableInfo.read(_db, "assignment_info");
        if (!_infoAssignmentInfo.equals(_existingAssignmentInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "assignment_info(com.landeto.readerShellApp.avalon.data.database.entities.AssignmentInfoEntity).\n"
                  + " Expected:\n" + _infoAssignmentInfo + "\n"
                  + " Found:\n" + _existingAssignmentInfo);
        }
        // Ten expected columns, with the key split between content_id (position 1) and
        // assignment_id (position 2).
        final HashMap<String, TableInfo.Column> _columnsAssignmentContent = new HashMap<String, TableInfo.Column>(10);
        _columnsAssignmentContent.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentContent.put("assignment_mode", new TableInfo.Column("assignment_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentContent.put("assets_auth_url", new TableInfo.Column("assets_auth_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentContent.put("bookless", new TableInfo.Column("bookless", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentContent.put("topic_overview_map", new TableInfo.Column("topic_overview_map", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentContent.put("special_character_palette_language", new TableInfo.Column("special_character_palette_language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentContent.put("assignment_type", new TableInfo.Column("assignment_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentContent.put("content_publish_id", new TableInfo.Column("content_publish_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentContent.put("assignment_id", new TableInfo.Column("assignment_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // "0" is the SQL text of the DEFAULT clause. Because it is not null, the comparison also
        // checks the file's default for this column, so a migration that added ignoreSpelling with
        // any other default, or with none, fails validation.
        _columnsAssignmentContent.put("ignoreSpelling", new TableInfo.Column("ignoreSpelling", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssignmentContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssignmentContent = new HashSet<TableInfo.Index>(1);
        _indicesAssignmentContent.add(new TableInfo.Index("index_assignment_content_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        final TableInfo _infoAssignmentContent = new TableInfo("assignment_content", _columnsAssignmentContent, _foreignKeysAssignmentContent, _indicesAssignmentContent);
        final TableInfo _existingAssignmentContent = TableInfo.read(_db, "assignment_content");
        if (!_infoAssignmentContent.equals(_existingAssignmentContent)) {
          return new RoomOpenHelper.ValidationResult(false, "assignment_content(com.landeto.readerShellApp.avalon.data.database.entities.AssignmentContentEntity).\n"
                  + " Expected:\n" + _infoAssignmentContent + "\n"
                  + " Found:\n" + _existingAssignmentContent);
        }
        // schema_revision and schema_version are expected as nullable INTEGER, matching their
        // plain INTEGER declarations without NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAssessmentItem = new HashMap<String, TableInfo.Column>(7);
        _columnsAssessmentItem.put("assessment_item_id", new TableInfo.Column("assessment_item_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssessmentItem.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssessmentItem.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssessmentItem.put("assets", new TableInfo.Column("assets", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssessmentItem.put("schema_revision", new TableInfo.Column("schema_revision", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssessmentItem.put("schema_type", new TableInfo.Column("schema_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssessmentItem.put("schema_version", new TableInfo.Column("schema_version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssessmentItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssessmentItem = new HashSet<TableInfo.Index>(1);
        _indicesAssessmentItem.add(new TableInfo.Index("index_assessment_item_assessment_item_id", false, Arrays.asList("assessment_item_id"), Arrays.asList("ASC")));
        final TableInfo _infoAssessmentItem = new TableInfo("assessment_item", _columnsAssessmentItem, _foreignKeysAssessmentItem, _indicesAssessmentItem);
        final TableInfo _existingAssessmentItem = TableInfo.read(_db, "assessment_item");
        if (!_infoAssessmentItem.equals(_existingAssessmentItem)) {
          return new RoomOpenHelper.ValidationResult(false, "assessment_item(com.landeto.readerShellApp.avalon.data.database.entities.AssessmentItemEntity).\n"
                  + " Expected:\n" + _infoAssessmentItem + "\n"
                  + " Found:\n" + _existingAssessmentItem);
        }
        // Fourteen expected columns. attributes_width and attributes_height must be reported as
        // REAL for the comparison to match.
        final HashMap<String, TableInfo.Column> _columnsAssignmentAsset = new HashMap<String, TableInfo.Column>(14);
        _columnsAssignmentAsset.put("asset_id", new TableInfo.Column("asset_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("alt_text", new TableInfo.Column("alt_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("long_text", new TableInfo.Column("long_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("transcript_text", new TableInfo.Column("transcript_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("attributes_width", new TableInfo.Column("attributes_width", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("attributes_height", new TableInfo.Column("attributes_height", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("attributes_mime", new TableInfo.Column("attributes_mime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentAsset.put("metadata_credit", new TableInfo.Column("metadata_credit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssignmentAsset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssignmentAsset = new HashSet<TableInfo.Index>(1);
        _indicesAssignmentAsset.add(new TableInfo.Index("index_assignment_asset_asset_id", false, Arrays.asList("asset_id"), Arrays.asList("ASC")));
        final TableInfo _infoAssignmentAsset = new TableInfo("assignment_asset", _columnsAssignmentAsset, _foreignKeysAssignmentAsset, _indicesAssignmentAsset);
        final TableInfo _existingAssignmentAsset = TableInfo.read(_db, "assignment_asset");
        if (!_infoAssignmentAsset.equals(_existingAssignmentAsset)) {
          return new RoomOpenHelper.ValidationResult(false, "assignment_asset(com.landeto.readerShellApp.avalon.data.database.entities.AssignmentAssetEntity).\n"
                  + " Expected:\n" + _infoAssignmentAsset + "\n"
                  + " Found:\n" + _existingAssignmentAsset);
        }
        // learning_objective_id is expected as INTEGER NOT NULL and as the first key column, the
        // same type the two junction tables use.
        final HashMap<String, TableInfo.Column> _columnsLearningObjective = new HashMap<String, TableInfo.Column>(4);
        _columnsLearningObjective.put("learning_objective_id", new TableInfo.Column("learning_objective_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearningObjective.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearningObjective.put("selected_content", new TableInfo.Column("selected_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearningObjective.put("learning_resources", new TableInfo.Column("learning_resources", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLearningObjective = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLearningObjective = new HashSet<TableInfo.Index>(1);
        _indicesLearningObjective.add(new TableInfo.Index("index_learning_objective_learning_objective_id", false, Arrays.asList("learning_objective_id"), Arrays.asList("ASC")));
        final TableInfo _infoLearningObjective = new TableInfo("learning_objective", _columnsLearningObjective, _foreignKeysLearningObjective, _indicesLearningObjective);
        final TableInfo _existingLearningObjective = TableInfo.read(_db, "learning_objective");
        if (!_infoLearningObjective.equals(_existingLearningObjective)) {
          return new RoomOpenHelper.ValidationResult(false, "learning_objective(com.landeto.readerShellApp.avalon.data.database.entities.AssignmentLearningObjectiveEntity).\n"
                  + " Expected:\n" + _infoLearningObjective + "\n"
                  + " Found:\n" + _existingLearningObjective);
        }
        // Two expected columns: the TEXT key learning_resource_id and a nullable type.
        final HashMap<String, TableInfo.Column> _columnsLearningResources = new HashMap<String, TableInfo.Column>(2);
        _columnsLearningResources.put("learning_resource_id", new TableInfo.Column("learning_resource_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearningResources.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLearningResources = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLearningResources = new HashSet<TableInfo.Index>(1);
        _indicesLearningResources.add(new TableInfo.Index("index_learning_resources_learning_resource_id", false, Arrays.asList("learning_resource_id"), Arrays.asList("ASC")));
        final TableInfo _infoLearningResources = new TableInfo("learning_resources", _columnsLearningResources, _foreignKeysLearningResources, _indicesLearningResources);
        final TableInfo _existingLearningResources = TableInfo.read(_db, "learning_resources");
        if (!_infoLearningResources.equals(_existingLearningResources)) {
          return new RoomOpenHelper.ValidationResult(false, "learning_resources(com.landeto.readerShellApp.avalon.data.database.entities.AssignmentLearningResourceEntity).\n"
                  + " Expected:\n" + _infoLearningResources + "\n"
                  + " Found:\n" + _existingLearningResources);
        }
        // Five expected columns for assignment_publish, two of them nullable or defaulted.
        final HashMap<String, TableInfo.Column> _columnsAssignmentPublish = new HashMap<String, TableInfo.Column>(5);
        _columnsAssignmentPublish.put("publish_id", new TableInfo.Column("publish_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentPublish.put("cover_image_url", new TableInfo.Column("cover_image_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentPublish.put("resource_type", new TableInfo.Column("resource_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAssignmentPublish.put("search_metadata_url", new TableInfo.Column("search_metadata_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is compared as its SQL text, quotes included, which is how SQLite reports a
        // DEFAULT clause; writing it without the quotes would no longer match the file.
        _columnsAssignmentPublish.put("chunks", new TableInfo.Column("chunks", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssignmentPublish = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssignmentPublish = new HashSet<TableInfo.Index>(1);
        _indicesAssignmentPublish.add(new TableInfo.Index("index_assignment_publish_publish_id", false, Arrays.asList("publish_id"), Arrays.asList("ASC")));
        final TableInfo _infoAssignmentPublish = new TableInfo("assignment_publish", _columnsAssignmentPublish, _foreignKeysAssignmentPublish, _indicesAssignmentPublish);
        final TableInfo _existingAssignmentPublish = TableInfo.read(_db, "assignment_publish");
        if (!_infoAssignmentPublish.equals(_existingAssignmentPublish)) {
          return new RoomOpenHelper.ValidationResult(false, "assignment_publish(com.landeto.readerShellApp.avalon.data.database.entities.AssignmentPublishEntity).\n"
                  + " Expected:\n" + _infoAssignmentPublish + "\n"
                  + " Found:\n" + _existingAssignmentPublish);
        }
        // Each junction table expects two key columns, numbered 1 and 2 in the order of its
        // PRIMARY KEY clause, and two single-column, non-unique indexes. Its foreign-key set is
        // empty, as it is for every table here.
        final HashMap<String, TableInfo.Column> _columnsCrossRefContentAsset = new HashMap<String, TableInfo.Column>(2);
        _columnsCrossRefContentAsset.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrossRefContentAsset.put("asset_id", new TableInfo.Column("asset_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCrossRefContentAsset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCrossRefContentAsset = new HashSet<TableInfo.Index>(2);
        _indicesCrossRefContentAsset.add(new TableInfo.Index("index_cross_ref_content_asset_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        _indicesCrossRefContentAsset.add(new TableInfo.Index("index_cross_ref_content_asset_asset_id", false, Arrays.asList("asset_id"), Arrays.asList("ASC")));
        final TableInfo _infoCrossRefContentAsset = new TableInfo("cross_ref_content_asset", _columnsCrossRefContentAsset, _foreignKeysCrossRefContentAsset, _indicesCrossRefContentAsset);
        final TableInfo _existingCrossRefContentAsset = TableInfo.read(_db, "cross_ref_content_asset");
        if (!_infoCrossRefContentAsset.equals(_existingCrossRefContentAsset)) {
          return new RoomOpenHelper.ValidationResult(false, "cross_ref_content_asset(com.landeto.readerShellApp.avalon.data.database.relationships.ContentAssetsCrossRef).\n"
                  + " Expected:\n" + _infoCrossRefContentAsset + "\n"
                  + " Found:\n" + _existingCrossRefContentAsset);
        }
        // learning_objective_id is expected as INTEGER here as well; a TEXT column in the file
        // would fail the comparison.
        final HashMap<String, TableInfo.Column> _columnsCrossRefContentLearningObjective = new HashMap<String, TableInfo.Column>(2);
        _columnsCrossRefContentLearningObjective.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrossRefContentLearningObjective.put("learning_objective_id", new TableInfo.Column("learning_objective_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCrossRefContentLearningObjective = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCrossRefContentLearningObjective = new HashSet<TableInfo.Index>(2);
        _indicesCrossRefContentLearningObjective.add(new TableInfo.Index("index_cross_ref_content_learning_objective_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        _indicesCrossRefContentLearningObjective.add(new TableInfo.Index("index_cross_ref_content_learning_objective_learning_objective_id", false, Arrays.asList("learning_objective_id"), Arrays.asList("ASC")));
        final TableInfo _infoCrossRefContentLearningObjective = new TableInfo("cross_ref_content_learning_objective", _columnsCrossRefContentLearningObjective, _foreignKeysCrossRefContentLearningObjective, _indicesCrossRefContentLearningObjective);
        final TableInfo _existingCrossRefContentLearningObjective = TableInfo.read(_db, "cross_ref_content_learning_objective");
        if (!_infoCrossRefContentLearningObjective.equals(_existingCrossRefContentLearningObjective)) {
          return new RoomOpenHelper.ValidationResult(false, "cross_ref_content_learning_objective(com.landeto.readerShellApp.avalon.data.database.relationships.ContentLearningObjectiveCrossRef).\n"
                  + " Expected:\n" + _infoCrossRefContentLearningObjective + "\n"
                  + " Found:\n" + _existingCrossRefContentLearningObjective);
        }
        // Both key columns are TEXT, with content_id first and learning_resource_id second.
        final HashMap<String, TableInfo.Column> _columnsCrossRefContentLearningResource = new HashMap<String, TableInfo.Column>(2);
        _columnsCrossRefContentLearningResource.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrossRefContentLearningResource.put("learning_resource_id", new TableInfo.Column("learning_resource_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCrossRefContentLearningResource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCrossRefContentLearningResource = new HashSet<TableInfo.Index>(2);
        _indicesCrossRefContentLearningResource.add(new TableInfo.Index("index_cross_ref_content_learning_resource_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        _indicesCrossRefContentLearningResource.add(new TableInfo.Index("index_cross_ref_content_learning_resource_learning_resource_id", false, Arrays.asList("learning_resource_id"), Arrays.asList("ASC")));
        final TableInfo _infoCrossRefContentLearningResource = new TableInfo("cross_ref_content_learning_resource", _columnsCrossRefContentLearningResource, _foreignKeysCrossRefContentLearningResource, _indicesCrossRefContentLearningResource);
        final TableInfo _existingCrossRefContentLearningResource = TableInfo.read(_db, "cross_ref_content_learning_resource");
        if (!_infoCrossRefContentLearningResource.equals(_existingCrossRefContentLearningResource)) {
          return new RoomOpenHelper.ValidationResult(false, "cross_ref_content_learning_resource(com.landeto.readerShellApp.avalon.data.database.relationships.ContentLearningResourceCrossRef).\n"
                  + " Expected:\n" + _infoCrossRefContentLearningResource + "\n"
                  + " Found:\n" + _existingCrossRefContentLearningResource);
        }
        // The key begins with the INTEGER learning_objective_id, followed by the TEXT
        // assessment_item_id.
        final HashMap<String, TableInfo.Column> _columnsCrossRefLearningObjectiveAssessmentItem = new HashMap<String, TableInfo.Column>(2);
        _columnsCrossRefLearningObjectiveAssessmentItem.put("learning_objective_id", new TableInfo.Column("learning_objective_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrossRefLearningObjectiveAssessmentItem.put("assessment_item_id", new TableInfo.Column("assessment_item_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCrossRefLearningObjectiveAssessmentItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCrossRefLearningObjectiveAssessmentItem = new HashSet<TableInfo.Index>(2);
        _indicesCrossRefLearningObjectiveAssessmentItem.add(new TableInfo.Index("index_cross_ref_learning_objective_assessment_item_learning_objective_id", false, Arrays.asList("learning_objective_id"), Arrays.asList("ASC")));
        _indicesCrossRefLearningObjectiveAssessmentItem.add(new TableInfo.Index("index_cross_ref_learning_objective_assessment_item_assessment_item_id", false, Arrays.asList("assessment_item_id"), Arrays.asList("ASC")));
        final TableInfo _infoCrossRefLearningObjectiveAssessmentItem = new TableInfo("cross_ref_learning_objective_assessment_item", _columnsCrossRefLearningObjectiveAssessmentItem, _foreignKeysCrossRefLearningObjectiveAssessmentItem, _indicesCrossRefLearningObjectiveAssessmentItem);
        final TableInfo _existingCrossRefLearningObjectiveAssessmentItem = TableInfo.read(_db, "cross_ref_learning_objective_assessment_item");
        if (!_infoCrossRefLearningObjectiveAssessmentItem.equals(_existingCrossRefLearningObjectiveAssessmentItem)) {
          return new RoomOpenHelper.ValidationResult(false, "cross_ref_learning_objective_assessment_item(com.landeto.readerShellApp.avalon.data.database.relationships.LearningObjectiveAssessmentItemCrossRef).\n"
                  + " Expected:\n" + _infoCrossRefLearningObjectiveAssessmentItem + "\n"
                  + " Found:\n" + _existingCrossRefLearningObjectiveAssessmentItem);
        }
        // learning_resource_id comes first and publish_id second in both the key and the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsCrossRefLearningResourcePublish = new HashMap<String, TableInfo.Column>(2);
        _columnsCrossRefLearningResourcePublish.put("learning_resource_id", new TableInfo.Column("learning_resource_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrossRefLearningResourcePublish.put("publish_id", new TableInfo.Column("publish_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCrossRefLearningResourcePublish = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCrossRefLearningResourcePublish = new HashSet<TableInfo.Index>(2);
        _indicesCrossRefLearningResourcePublish.add(new TableInfo.Index("index_cross_ref_learning_resource_publish_learning_resource_id", false, Arrays.asList("learning_resource_id"), Arrays.asList("ASC")));
        _indicesCrossRefLearningResourcePublish.add(new TableInfo.Index("index_cross_ref_learning_resource_publish_publish_id", false, Arrays.asList("publish_id"), Arrays.asList("ASC")));
        final TableInfo _infoCrossRefLearningResourcePublish = new TableInfo("cross_ref_learning_resource_publish", _columnsCrossRefLearningResourcePublish, _foreignKeysCrossRefLearningResourcePublish, _indicesCrossRefLearningResourcePublish);
        final TableInfo _existingCrossRefLearningResourcePublish = TableInfo.read(_db, "cross_ref_learning_resource_publish");
        if (!_infoCrossRefLearningResourcePublish.equals(_existingCrossRefLearningResourcePublish)) {
          return new RoomOpenHelper.ValidationResult(false, "cross_ref_learning_resource_publish(com.landeto.readerShellApp.avalon.data.database.relationships.LearningResourcePublishCrossRef).\n"
                  + " Expected:\n" + _infoCrossRefLearningResourcePublish + "\n"
                  + " Found:\n" + _existingCrossRefLearningResourcePublish);
        }
        // user_id comes first and assignment_id second in the key, and each has its own index.
        final HashMap<String, TableInfo.Column> _columnsCrossRefUserIdAssignment = new HashMap<String, TableInfo.Column>(2);
        _columnsCrossRefUserIdAssignment.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrossRefUserIdAssignment.put("assignment_id", new TableInfo.Column("assignment_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCrossRefUserIdAssignment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCrossRefUserIdAssignment = new HashSet<TableInfo.Index>(2);
        _indicesCrossRefUserIdAssignment.add(new TableInfo.Index("index_cross_ref_user_id_assignment_user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        _indicesCrossRefUserIdAssignment.add(new TableInfo.Index("index_cross_ref_user_id_assignment_assignment_id", false, Arrays.asList("assignment_id"), Arrays.asList("ASC")));
        final TableInfo _infoCrossRefUserIdAssignment = new TableInfo("cross_ref_user_id_assignment", _columnsCrossRefUserIdAssignment, _foreignKeysCrossRefUserIdAssignment, _indicesCrossRefUserIdAssignment);
        final TableInfo _existingCrossRefUserIdAssignment = TableInfo.read(_db, "cross_ref_user_id_assignment");
        if (!_infoCrossRefUserIdAssignment.equals(_existingCrossRefUserIdAssignment)) {
          return new RoomOpenHelper.ValidationResult(false, "cross_ref_user_id_assignment(com.landeto.readerShellApp.avalon.data.database.relationships.UserIdAssignmentCrossRef).\n"
                  + " Expected:\n" + _infoCrossRefUserIdAssignment + "\n"
                  + " Found:\n" + _existingCrossRefUserIdAssignment);
        }
        // download_progress is a required INTEGER outside the key.
        final HashMap<String, TableInfo.Column> _columnsDownloads = new HashMap<String, TableInfo.Column>(3);
        _columnsDownloads.put("download_id", new TableInfo.Column("download_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloads.put("assignment_id", new TableInfo.Column("assignment_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloads.put("download_progress", new TableInfo.Column("download_progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloads = new HashSet<TableInfo.ForeignKey>(0);
        // No indexes are expected, so an index added to downloads by a migration alone would make
        // validation fail.
        final HashSet<TableInfo.Index> _indicesDownloads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloads = new TableInfo("downloads", _columnsDownloads, _foreignKeysDownloads, _indicesDownloads);
        final TableInfo _existingDownloads = TableInfo.read(_db, "downloads");
        if (!_infoDownloads.equals(_existingDownloads)) {
          return new RoomOpenHelper.ValidationResult(false, "downloads(com.landeto.readerShellApp.avalon.data.database.entities.DownloadEntity).\n"
                  + " Expected:\n" + _infoDownloads + "\n"
                  + " Found:\n" + _existingDownloads);
        }
        // ViewInfo holds only a name and the SQL, and ViewInfo.read takes the stored CREATE VIEW
        // text from sqlite_master. The check is therefore a text comparison, and even one changed
        // space in the query makes it fail.
        final ViewInfo _infoLearningObjectiveWithAssessmentItems = new ViewInfo("learning_objective_with_assessment_items", "CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
        final ViewInfo _existingLearningObjectiveWithAssessmentItems = ViewInfo.read(_db, "learning_objective_with_assessment_items");
        // A mismatch here reports LearningObjectiveDetails as the class behind the view.
        if (!_infoLearningObjectiveWithAssessmentItems.equals(_existingLearningObjectiveWithAssessmentItems)) {
          return new RoomOpenHelper.ValidationResult(false, "learning_objective_with_assessment_items(com.landeto.readerShellApp.avalon.data.database.relationships.LearningObjectiveDetails).\n"
                  + " Expected:\n" + _infoLearningObjectiveWithAssessmentItems + "\n"
                  + " Found:\n" + _existingLearningObjectiveWithAssessmentItems);
        }
        // The expected text has no DISTINCT, matching the statement in createAllTables.
        final ViewInfo _infoLearningResourcesWithPublishDetails = new ViewInfo("learning_resources_with_publish_details", "CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
        final ViewInfo _existingLearningResourcesWithPublishDetails = ViewInfo.read(_db, "learning_resources_with_publish_details");
        if (!_infoLearningResourcesWithPublishDetails.equals(_existingLearningResourcesWithPublishDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "learning_resources_with_publish_details(com.landeto.readerShellApp.avalon.data.database.relationships.LearningResourceDetails).\n"
                  + " Expected:\n" + _infoLearningResourcesWithPublishDetails + "\n"
                  + " Found:\n" + _existingLearningResourcesWithPublishDetails);
        }
        // A mismatch here reports UserAssignmentView as the class behind the view.
        final ViewInfo _infoUserAssignments = new ViewInfo("user_assignments", "CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
        final ViewInfo _existingUserAssignments = ViewInfo.read(_db, "user_assignments");
        if (!_infoUserAssignments.equals(_existingUserAssignments)) {
          return new RoomOpenHelper.ValidationResult(false, "user_assignments(com.landeto.readerShellApp.avalon.data.database.relationships.UserAssignmentView).\n"
                  + " Expected:\n" + _infoUserAssignments + "\n"
                  + " Found:\n" + _existingUserAssignments);
        }
        // Reached only when all sixteen tables and all three views matched. The null message is
        // used only on success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ef1eb7151876caa0fe8c6eb4c6f480eb", "ef1eb7151876caa0fe8c6eb4c6f480eb");
    // configuration.name may be null, in which case the database is kept in memory. The callback
    // is the RoomOpenHelper built above, so every open goes through its create, migrate and
    // validate steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so the SQLite implementation is chosen
    // there; this method only supplies the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tells Room which tables to watch for writes so that observed queries can be run again. Each of
  // the sixteen table names at the end must exist in the file. The view map lets observers of a
  // view be notified when any table its query reads changes.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no table here has an FTS shadow table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Maps each view to the tables its query joins. For example, a write to assessment_item marks
    // learning_objective_with_assessment_items as changed.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(3);
    HashSet<String> _tables = new HashSet<String>(3);
    _tables.add("cross_ref_learning_objective_assessment_item");
    _tables.add("assessment_item");
    _tables.add("learning_objective");
    _viewTables.put("learning_objective_with_assessment_items", _tables);
    // A new set for each view, since every map entry keeps a reference to its own set.
    _tables = new HashSet<String>(3);
    _tables.add("cross_ref_learning_resource_publish");
    _tables.add("learning_resources");
    _tables.add("assignment_publish");
    _viewTables.put("learning_resources_with_publish_details", _tables);
    _tables = new HashSet<String>(3);
    _tables.add("cross_ref_user_id_assignment");
    _tables.add("assignment_entry");
    _tables.add("user");
    _viewTables.put("user_assignments", _tables);
    // The list must cover every data table in createAllTables. A table left out would not notify
    // observers when it changes, and room_master_table is not watched.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","assignment_entry","assignment_info","assignment_content","assessment_item","assignment_asset","learning_objective","learning_resources","assignment_publish","cross_ref_content_asset","cross_ref_content_learning_objective","cross_ref_content_learning_resource","cross_ref_learning_objective_assessment_item","cross_ref_learning_resource_publish","cross_ref_user_id_assignment","downloads");
  }

  // Empties every data table in one transaction while keeping the schema, the views and
  // room_master_table, then compacts the file. The views need no step of their own because they
  // read from the cleared tables.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes and VACUUM can block.
    super.assertNotMainThread();
    // Getting the writable database can itself create or migrate the file if this is its first
    // use.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses Room's beginTransaction rather than the handle's, so Room's change tracking is part
      // of the transaction.
      super.beginTransaction();
      // No table declares a foreign key, so the order of these deletes carries no constraint.
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `assignment_entry`");
      _db.execSQL("DELETE FROM `assignment_info`");
      _db.execSQL("DELETE FROM `assignment_content`");
      _db.execSQL("DELETE FROM `assessment_item`");
      _db.execSQL("DELETE FROM `assignment_asset`");
      _db.execSQL("DELETE FROM `learning_objective`");
      _db.execSQL("DELETE FROM `learning_resources`");
      _db.execSQL("DELETE FROM `assignment_publish`");
      _db.execSQL("DELETE FROM `cross_ref_content_asset`");
      _db.execSQL("DELETE FROM `cross_ref_content_learning_objective`");
      _db.execSQL("DELETE FROM `cross_ref_content_learning_resource`");
      _db.execSQL("DELETE FROM `cross_ref_learning_objective_assessment_item`");
      _db.execSQL("DELETE FROM `cross_ref_learning_resource_publish`");
      _db.execSQL("DELETE FROM `cross_ref_user_id_assignment`");
      _db.execSQL("DELETE FROM `downloads`");
      // Success is marked only after all sixteen deletes. If any delete fails this line is
      // skipped, and endTransaction rolls every delete back.
      super.setTransactionSuccessful();
    } finally {
      // The transaction ends first, so the deletes are committed or rolled back before the
      // checkpoint and VACUUM run.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM, which rebuilds the file to release freed pages, is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs, so Room can check,
  // when the database is built, that the builder supplied them.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AssignmentEntryDao.class, AssignmentEntryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AssignmentInfoDao.class, AssignmentInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AssignmentContentDao.class, AssignmentContentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AssignmentPublishDao.class, AssignmentPublishDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AssetDao.class, AssetDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LearningResourceDao.class, LearningResourceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LearningObjectiveDao.class, LearningObjectiveDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AssessmentItemDao.class, AssessmentItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DownloadDao.class, DownloadDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty because the auto migrations need no spec class, so none has to be supplied to the
  // builder.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns a new mutable set on each call, for Room to compare with the spec instances
    // registered on the builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // From version 1 to the version 3 declared in the delegate. A version 4 needs another
    // migration here or in the builder; without one, an existing version-3 file cannot be opened
    // unless destructive fallback is enabled.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[] {new AssignmentDatabase_AutoMigration_1_2_Impl(), new AssignmentDatabase_AutoMigration_2_3_Impl()});
    // Room adds these to the builder's own migrations and chains them by version, so a file at
    // version 1 goes through 1→2 and then 2→3 before onValidateSchema runs.
    return _autoMigrations;
  }

  // Creates one UserDao_Impl per database on the first call and returns it on every later call.
  // The first read takes no lock, so calls after the field is set pay nothing. If the field is
  // null, the check is repeated under this object's lock, so two threads racing on the first call
  // still build only one instance.
  @Override
  public UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // The field is checked again inside the lock because another thread may have filled it
        // while this one waited.
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Uses the same double-checked lazy creation as getUserDao. The lock is shared with the other
  // DAO getters, so first calls to different getters also wait for each other.
  @Override
  public AssignmentEntryDao getAssignmentEntryDao() {
    if (_assignmentEntryDao != null) {
      return _assignmentEntryDao;
    } else {
      synchronized(this) {
        if(_assignmentEntryDao == null) {
          _assignmentEntryDao = new AssignmentEntryDao_Impl(this);
        }
        return _assignmentEntryDao;
      }
    }
  }

  // Uses the same lazy, locked creation as getUserDao and returns one AssignmentInfoDao_Impl per
  // database.
  @Override
  public AssignmentInfoDao getAssignmentInfoDao() {
    if (_assignmentInfoDao != null) {
      return _assignmentInfoDao;
    } else {
      synchronized(this) {
        if(_assignmentInfoDao == null) {
          _assignmentInfoDao = new AssignmentInfoDao_Impl(this);
        }
        return _assignmentInfoDao;
      }
    }
  }

  // Uses the same lazy, locked creation as getUserDao and returns one AssignmentContentDao_Impl
  // per database.
  @Override
  public AssignmentContentDao getAssignmentContentDao() {
    if (_assignmentContentDao != null) {
      return _assignmentContentDao;
    } else {
      synchronized(this) {
        if(_assignmentContentDao == null) {
          _assignmentContentDao = new AssignmentContentDao_Impl(this);
        }
        return _assignmentContentDao;
      }
    }
  }

  // Uses the same lazy, locked creation as getUserDao and returns one AssignmentPublishDao_Impl
  // per database.
  @Override
  public AssignmentPublishDao getAssignmentPublishDao() {
    if (_assignmentPublishDao != null) {
      return _assignmentPublishDao;
    } else {
      synchronized(this) {
        if(_assignmentPublishDao == null) {
          _assignmentPublishDao = new AssignmentPublishDao_Impl(this);
        }
        return _assignmentPublishDao;
      }
    }
  }

  // Uses the same lazy, locked creation as getUserDao and returns one AssetDao_Impl per database.
  @Override
  public AssetDao getAssetDao() {
    if (_assetDao != null) {
      return _assetDao;
    } else {
      synchronized(this) {
        if(_assetDao == null) {
          _assetDao = new AssetDao_Impl(this);
        }
        return _assetDao;
      }
    }
  }

  // Uses the same lazy, locked creation as getUserDao and returns one LearningResourceDao_Impl per
  // database.
  @Override
  public LearningResourceDao getLearningResourceDao() {
    if (_learningResourceDao != null) {
      return _learningResourceDao;
    } else {
      synchronized(this) {
        if(_learningResourceDao == null) {
          _learningResourceDao = new LearningResourceDao_Impl(this);
        }
        return _learningResourceDao;
      }
    }
  }

  // Uses the same lazy, locked creation as getUserDao and returns one LearningObjectiveDao_Impl
  // per database.
  @Override
  public LearningObjectiveDao getLearningObjectiveDao() {
    if (_learningObjectiveDao != null) {
      return _learningObjectiveDao;
    } else {
      synchronized(this) {
        if(_learningObjectiveDao == null) {
          _learningObjectiveDao = new LearningObjectiveDao_Impl(this);
        }
        return _learningObjectiveDao;
      }
    }
  }

  // Uses the same lazy, locked creation as getUserDao and returns one AssessmentItemDao_Impl per
  // database.
  @Override
  public AssessmentItemDao getAssessmentItemDao() {
    if (_assessmentItemDao != null) {
      return _assessmentItemDao;
    } else {
      synchronized(this) {
        if(_assessmentItemDao == null) {
          _assessmentItemDao = new AssessmentItemDao_Impl(this);
        }
        return _assessmentItemDao;
      }
    }
  }

  // Uses the same lazy, locked creation as getUserDao and returns one DownloadDao_Impl per
  // database, which works with the downloads table.
  @Override
  public DownloadDao getDownloadDao() {
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
      }
    }
  }
}
