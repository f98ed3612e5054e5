/*
 * Room migration from the given start version to the given end version, with its SQL picked by a
 * variant code. Variant 0 adds the video_list_entry table, variant 1 adds seven nullable columns
 * to assignment_entry, and any other value adds a non-null ignoreSpelling column to
 * assignment_content. Each variant first drops the same three views, applies its table change, and
 * then recreates those views with the same definitions. Each statement goes through the
 * instrumentation helper when the database object is a framework SQLiteDatabase, and through
 * execSQL otherwise.
 */
package com.mh.readanywhere.database;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * The version pair goes to Room's Migration base, and the variant picks the SQL. Nothing here ties
 * one to the other, so constructing this with a version pair that does not match the variant runs
 * the wrong schema step for that upgrade.
 */
public final class VersionedSqlMigration extends Migration {
    // Selects which schema step this migration runs.
    public final int variant;

    /**
     * Room uses startVersion and endVersion to choose this object when it upgrades a database from
     * the first version to the second.
     */
    public VersionedSqlMigration(int startVersion, int endVersion, int variant) {
        super(startVersion, endVersion);
        this.variant = variant;
    }

    // Framework databases go through the New Relic SQL tracer, others execute directly.
    @Override
    public final void migrate(SupportSQLiteDatabase dbSupport) {
        // Each case ends with a return, so exactly one branch runs for each migration.
        switch (this.variant) {
            case 0:
                // Computed once and reused for every statement in this branch. The cast to Object
                // lets the instanceof compile, because SupportSQLiteDatabase and the final
                // SQLiteDatabase class are unrelated types.
                boolean receiver = (Object) dbSupport instanceof SQLiteDatabase;
                if (!receiver) {
                    // DROP VIEW without IF EXISTS raises an error if the view is missing, which
                    // aborts the migration. All three views must therefore exist at the start
                    // version.
                    dbSupport.execSQL("DROP VIEW learning_objective_with_assessment_items");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "DROP VIEW learning_objective_with_assessment_items");
                }
                if (!receiver) {
                    dbSupport.execSQL("DROP VIEW learning_resources_with_publish_details");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "DROP VIEW learning_resources_with_publish_details");
                }
                if (!receiver) {
                    dbSupport.execSQL("DROP VIEW user_assignments");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "DROP VIEW user_assignments");
                }
                if (!receiver) {
                    // The composite key allows one row per user, publish id and relative path, so
                    // a second insert of the same triple violates it. IF NOT EXISTS makes this a
                    // no-op when the table already exists, and in that case its columns are not
                    // compared.
                    dbSupport.execSQL("CREATE TABLE IF NOT EXISTS `video_list_entry` (`user_id` TEXT NOT NULL, `publish_id` TEXT NOT NULL, `relative_path` TEXT NOT NULL, `path_prefix` TEXT NOT NULL, `secure_url` TEXT NOT NULL, PRIMARY KEY(`user_id`, `publish_id`, `relative_path`))");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "CREATE TABLE IF NOT EXISTS `video_list_entry` (`user_id` TEXT NOT NULL, `publish_id` TEXT NOT NULL, `relative_path` TEXT NOT NULL, `path_prefix` TEXT NOT NULL, `secure_url` TEXT NOT NULL, PRIMARY KEY(`user_id`, `publish_id`, `relative_path`))");
                }
                if (!receiver) {
                    // The three views are recreated with identical text in all three branches, so
                    // changing a view definition means editing every branch. DISTINCT matters
                    // here: an objective linked to two assessment items yields two join rows, and
                    // because only learning_objective columns are selected, they collapse to one
                    // row.
                    dbSupport.execSQL("CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
                }
                if (!receiver) {
                    // There is no DISTINCT, so a resource linked to two publishes appears twice. A
                    // resource whose junction row points to a publish_id with no
                    // assignment_publish row is dropped by the inner join.
                    dbSupport.execSQL("CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
                }
                if (!receiver) {
                    // Recreated after the table change, so the view's assignment_entry.* picks up
                    // whatever columns assignment_entry has at that point.
                    dbSupport.execSQL("CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
                }
                return;
            case 1:
                // Same routing test as variant 0, computed separately for this branch.
                boolean isSqliteDatabase = (Object) dbSupport instanceof SQLiteDatabase;
                if (!isSqliteDatabase) {
                    // The views are dropped before the ALTERs and rebuilt only after all seven
                    // columns exist.
                    dbSupport.execSQL("DROP VIEW learning_objective_with_assessment_items");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "DROP VIEW learning_objective_with_assessment_items");
                }
                if (!isSqliteDatabase) {
                    dbSupport.execSQL("DROP VIEW learning_resources_with_publish_details");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "DROP VIEW learning_resources_with_publish_details");
                }
                if (!isSqliteDatabase) {
                    dbSupport.execSQL("DROP VIEW user_assignments");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "DROP VIEW user_assignments");
                }
                if (!isSqliteDatabase) {
                    // Each ADD COLUMN makes existing rows read NULL for the new column. SQLite
                    // rejects a column name that already exists, so running this step twice on one
                    // database fails here.
                    dbSupport.execSQL("ALTER TABLE `assignment_entry` ADD COLUMN `status` TEXT DEFAULT NULL");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "ALTER TABLE `assignment_entry` ADD COLUMN `status` TEXT DEFAULT NULL");
                }
                if (!isSqliteDatabase) {
                    // points and points_possible are TEXT, so comparisons in SQL are string
                    // comparisons: '10' sorts before '9'.
                    dbSupport.execSQL("ALTER TABLE `assignment_entry` ADD COLUMN `points` TEXT DEFAULT NULL");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "ALTER TABLE `assignment_entry` ADD COLUMN `points` TEXT DEFAULT NULL");
                }
                if (!isSqliteDatabase) {
                    dbSupport.execSQL("ALTER TABLE `assignment_entry` ADD COLUMN `points_possible` TEXT DEFAULT NULL");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "ALTER TABLE `assignment_entry` ADD COLUMN `points_possible` TEXT DEFAULT NULL");
                }
                if (!isSqliteDatabase) {
                    // The three INTEGER columns also default to NULL, not 0, so existing rows are
                    // neither true nor false until they are written.
                    dbSupport.execSQL("ALTER TABLE `assignment_entry` ADD COLUMN `is_late` INTEGER DEFAULT NULL");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "ALTER TABLE `assignment_entry` ADD COLUMN `is_late` INTEGER DEFAULT NULL");
                }
                if (!isSqliteDatabase) {
                    dbSupport.execSQL("ALTER TABLE `assignment_entry` ADD COLUMN `is_past_due` INTEGER DEFAULT NULL");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "ALTER TABLE `assignment_entry` ADD COLUMN `is_past_due` INTEGER DEFAULT NULL");
                }
                if (!isSqliteDatabase) {
                    dbSupport.execSQL("ALTER TABLE `assignment_entry` ADD COLUMN `is_extra_credit` INTEGER DEFAULT NULL");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "ALTER TABLE `assignment_entry` ADD COLUMN `is_extra_credit` INTEGER DEFAULT NULL");
                }
                if (!isSqliteDatabase) {
                    dbSupport.execSQL("ALTER TABLE `assignment_entry` ADD COLUMN `late_submission_date` TEXT DEFAULT NULL");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "ALTER TABLE `assignment_entry` ADD COLUMN `late_submission_date` TEXT DEFAULT NULL");
                }
                if (!isSqliteDatabase) {
                    // Recreating this view after the ALTERs means user_assignments, through
                    // assignment_entry.*, now exposes the seven new columns.
                    dbSupport.execSQL("CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
                }
                if (!isSqliteDatabase) {
                    dbSupport.execSQL("CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
                }
                if (!isSqliteDatabase) {
                    dbSupport.execSQL("CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
                }
                return;
            default:
                // Reached for every variant other than 0 and 1.
                boolean isFrameworkDatabase = (Object) dbSupport instanceof SQLiteDatabase;
                if (!isFrameworkDatabase) {
                    dbSupport.execSQL("DROP VIEW learning_objective_with_assessment_items");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "DROP VIEW learning_objective_with_assessment_items");
                }
                if (!isFrameworkDatabase) {
                    dbSupport.execSQL("DROP VIEW learning_resources_with_publish_details");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "DROP VIEW learning_resources_with_publish_details");
                }
                if (!isFrameworkDatabase) {
                    dbSupport.execSQL("DROP VIEW user_assignments");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "DROP VIEW user_assignments");
                }
                if (!isFrameworkDatabase) {
                    // SQLite requires a non-null default when ADD COLUMN declares NOT NULL. With
                    // DEFAULT 0, every existing assignment_content row gets 0.
                    dbSupport.execSQL("ALTER TABLE `assignment_content` ADD COLUMN `ignoreSpelling` INTEGER NOT NULL DEFAULT 0");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "ALTER TABLE `assignment_content` ADD COLUMN `ignoreSpelling` INTEGER NOT NULL DEFAULT 0");
                }
                if (!isFrameworkDatabase) {
                    // Same view text as the other branches; it is recreated only after the
                    // ignoreSpelling column has been added.
                    dbSupport.execSQL("CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
                }
                if (!isFrameworkDatabase) {
                    dbSupport.execSQL("CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
                }
                if (!isFrameworkDatabase) {
                    dbSupport.execSQL("CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) dbSupport, "CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
                }
                return;
        }
    }
}
