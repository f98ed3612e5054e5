/*
 * Holds the Room schema of the app database and a set of callbacks steered by kind and target.
 * createAllTables builds the tables with their indices, then the views, then the identity row.
 * validateSchema reads each table, then each view, back from the live database and compares it
 * with a hand-built description, so the two methods must change together. OkHttp replies for an
 * assessment state sync pass through onFailure and onResponse to the sync's resultHandler and
 * receiver. Sync events go to a ResultAction or a wrapped listener, and scroll events set a probe
 * card deck's swipe flags. The callbacks share only kind and target, and target is public and
 * non-final.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.landeto.avalonSdk.assessmentState.AssessmentStateReceiver;
import com.landeto.avalonSdk.assessmentState.AssessmentStateSync;
import com.landeto.avalonSdk.calculon.CalculonEngine;
import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.common.generalInterfaces.ResultAction;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererView;
import com.landeto.probedecklib.control.probe.ProbeCardDeck;
import com.landeto.probedecklib.control.probe.fillin.ProbeCardFillInResult;
import com.landeto.probedecklib.control.probe.multiplechoice.ProbeCardScoredAnswerResult;
import com.landeto.probedecklib.fragment.ProbeCardStackFragment;
import com.landeto.probedecklib.utils.FragmentLauncher;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serving many callback roles. The final field kind picks the role, and target holds the
 * object that role works on. Methods that switch on kind cast target to the type of that kind.
 * Methods that do not switch cast target unconditionally, so an instance may only be handed to an
 * interface its target fits; otherwise a ClassCastException follows.
 * <p>
 * The project's kinds: 27 and 28, the scroll listeners of the fill-in and scored-answer result
 * cards; 24, a link navigation listener over a RendererView; 17 and the default, assessment sync
 * listeners; the assessment state sync's OkHttp callback; a probe card stack's fragment launcher.
 * The library's own merged kinds (window-inset, menu, swipe-dismiss and accessibility callbacks
 * of Material views, reaching their private fields) were left out: nothing in the project makes
 * them. createAllTables and validateSchema are the Room schema of the app's database (create and
 * validate), on Room's API.
 */
public final class MergedCallbacks implements Callback, com.landeto.avalonSdk.assessmentState.AssessmentSyncListener,
com.landeto.ePubReader.android.downloadLink.utils.LinkNavigationListener,
com.landeto.probedecklib.control.AfterScrollListener2, FragmentLauncher {

    /**
     * Kind code fixed at construction. For example, 17 makes the sync callbacks treat target as a
     * ResultAction, and 27 makes the scroll callbacks treat target as a ProbeCardFillInResult.
     */
    public final int kind;
    /**
     * Stays null for instances built with the int-only constructor.
     */
    public Object target;

    /**
     * Leaves target null. Only the kind 17 sync callbacks test for that, and they then do nothing.
     * The default sync paths, setFullscreen, launchFragment, onChangeLocation, onFailure and
     * onResponse all call through target and throw NullPointerException on an instance built this
     * way.
     */
    public MergedCallbacks(int kind) {
        this.kind = kind;
    }

    /**
     * Nothing here checks that target fits kind; the match is tested only by the cast in whichever
     * callback later runs. For example, an AssessmentStateSync stored with kind 0 serves as an
     * OkHttp callback, because onFailure and onResponse ignore kind. Used as a sync listener, the
     * same instance takes the default branch and casts target to AssessmentSyncListener, which
     * succeeds only if the sync implements that interface.
     */
    public MergedCallbacks(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The int argument does not reach kind. Instances from this constructor always have kind 23 and
     * hold the context's Resources.
     */
    public MergedCallbacks(int kind, Context ctx) {
        this.kind = 23;
        // ctx must be non-null. target then holds the Resources object, not the Context, so a
        // callback casting target to Context would throw ClassCastException.
        this.target = ctx.getResources();
    }

    /**
     * Kind 24 keeps the RendererView that onChangeLocation pages through.
     */
    public MergedCallbacks(RendererView rendererView) {
        this.kind = 24;
        this.target = rendererView;
        // The container reference returned here is not kept. The chain still requires the view to
        // have a presenter with a book already set: a null at either step throws
        // NullPointerException before the instance is handed out.
        rendererView.rendererPresenter().getBook().getContainerRef();
    }

    /**
     * Kind 9 holds the group's overlay rather than the group itself.
     */
    public MergedCallbacks(ViewGroup group) {
        this.kind = 9;
        this.target = group.getOverlay();
    }

    // Creates all tables, indices and views of the Room schema and records its identity hash.
    public static void createAllTables(SupportSQLiteDatabase db) {
        // Every table statement comes before the indices on it, and all tables come before the
        // views that select from them. Tables and indices use IF NOT EXISTS, so running this
        // against a database that already has a table skips that table even if its columns differ
        // from the statement. Such a difference only shows up when validateSchema compares the
        // two.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`user_id` TEXT NOT NULL, PRIMARY KEY(`user_id`))");
        // A non-unique index on the key column. validateSchema expects exactly this name, the
        // single column user_id and ascending order, so renaming it here alone makes validation
        // fail at the user table, the first one checked.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_user_id` ON `user` (`user_id`)");
        // Columns declared with an explicit DEFAULT NULL are matched in validateSchema() by the
        // default "NULL". Columns with no DEFAULT clause are matched by null, and the two do not
        // compare equal.
        db.execSQL("CREATE TABLE IF NOT EXISTS `assignment_entry` (`id` TEXT NOT NULL, `status` TEXT DEFAULT NULL, `points` TEXT DEFAULT NULL, `points_possible` TEXT DEFAULT NULL, `is_late` INTEGER DEFAULT NULL, `is_past_due` INTEGER DEFAULT NULL, `is_extra_credit` INTEGER DEFAULT NULL, `service` TEXT NOT NULL, `title` TEXT, `type` TEXT, `start_date` TEXT, `due_date` TEXT, `late_submission_date` TEXT DEFAULT NULL, `download_restrictions` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_assignment_entry_id` ON `assignment_entry` (`id`)");
        // The key is the pair of content_id and assignment_entry_id, so one content_id may appear
        // once per assignment entry. validateSchema gives content_id key position 1 and
        // assignment_entry_id position 2 because of their order inside this PRIMARY KEY clause,
        // not their order in the column list.
        db.execSQL("CREATE TABLE IF NOT EXISTS `assignment_info` (`content_id` TEXT NOT NULL, `assessment_state_context_id` TEXT NOT NULL, `epub_publish_id` TEXT NOT NULL, `progress_sync_url` TEXT NOT NULL, `assignment_entry_id` TEXT NOT NULL, `completion_state` TEXT NOT NULL, `initial_assessment_state_syncId` TEXT, `initial_assessment_state_statePath` TEXT, PRIMARY KEY(`content_id`, `assignment_entry_id`))");
        // One index over both key columns, in key order. validateSchema describes it as a single
        // Index with the two column names in this order and one ASC for each.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_assignment_info_content_id_assignment_entry_id` ON `assignment_info` (`content_id`, `assignment_entry_id`)");
        // The DEFAULT 0 here is what validateSchema() expects as "0". Inserts that omit
        // ignoreSpelling store 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `assignment_content` (`content_id` TEXT NOT NULL, `assignment_mode` TEXT NOT NULL, `assets_auth_url` TEXT, `bookless` INTEGER NOT NULL, `topic_overview_map` TEXT, `special_character_palette_language` TEXT, `assignment_type` TEXT NOT NULL, `content_publish_id` TEXT, `assignment_id` TEXT NOT NULL, `ignoreSpelling` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`content_id`, `assignment_id`))");
        // Only content_id is indexed, although the key also includes assignment_id. The expected
        // index set in validateSchema therefore holds this one index and nothing for
        // assignment_id.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_assignment_content_content_id` ON `assignment_content` (`content_id`)");
        // assessment_item_id, type and assets are NOT NULL, while data and the three schema
        // columns may be null. validateSchema passes true or false in its third argument to match
        // each of these.
        db.execSQL("CREATE TABLE IF NOT EXISTS `assessment_item` (`assessment_item_id` TEXT NOT NULL, `data` TEXT, `type` TEXT NOT NULL, `assets` TEXT NOT NULL, `schema_revision` INTEGER, `schema_type` TEXT, `schema_version` INTEGER, PRIMARY KEY(`assessment_item_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_assessment_item_assessment_item_id` ON `assessment_item` (`assessment_item_id`)");
        // attributes_width and attributes_height are the only REAL columns in the schema, and
        // validateSchema checks them with the type REAL. Every other column of this table is TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `assignment_asset` (`asset_id` TEXT NOT NULL, `path` TEXT NOT NULL, `type` TEXT NOT NULL, `title` TEXT, `alt_text` TEXT, `file_name` TEXT NOT NULL, `long_text` TEXT, `extension` TEXT, `download_url` TEXT, `transcript_text` TEXT, `attributes_width` REAL, `attributes_height` REAL, `attributes_mime` TEXT, `metadata_credit` TEXT, PRIMARY KEY(`asset_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_assignment_asset_asset_id` ON `assignment_asset` (`asset_id`)");
        // learning_objective_id is the only single INTEGER key among the tables validateSchema
        // checks, and both join tables that refer to it declare it INTEGER as well. No table
        // declares a FOREIGN KEY, so a join row may name an objective id that has no row here. The
        // views' inner joins then leave that join row out.
        db.execSQL("CREATE TABLE IF NOT EXISTS `learning_objective` (`learning_objective_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `selected_content` TEXT, `learning_resources` TEXT, PRIMARY KEY(`learning_objective_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_learning_objective_learning_objective_id` ON `learning_objective` (`learning_objective_id`)");
        // learning_resource_id is TEXT here and in both join tables that refer to it,
        // cross_ref_content_learning_resource and cross_ref_learning_resource_publish.
        db.execSQL("CREATE TABLE IF NOT EXISTS `learning_resources` (`learning_resource_id` TEXT NOT NULL, `type` TEXT, PRIMARY KEY(`learning_resource_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_learning_resources_learning_resource_id` ON `learning_resources` (`learning_resource_id`)");
        // chunks is NOT NULL with DEFAULT '', so inserts that omit it store an empty string.
        // validateSchema() expects that default as the literal "''".
        db.execSQL("CREATE TABLE IF NOT EXISTS `assignment_publish` (`publish_id` TEXT NOT NULL, `cover_image_url` TEXT NOT NULL, `resource_type` TEXT, `search_metadata_url` TEXT NOT NULL, `chunks` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`publish_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_assignment_publish_publish_id` ON `assignment_publish` (`publish_id`)");
        // Each cross_ref table keys on its pair of ids and gets one single-column index per id, so
        // lookups can start from either side. validateSchema expects both separate indices; one
        // composite index in their place would not compare equal.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_content_asset` (`content_id` TEXT NOT NULL, `asset_id` TEXT NOT NULL, PRIMARY KEY(`content_id`, `asset_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_asset_content_id` ON `cross_ref_content_asset` (`content_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_asset_asset_id` ON `cross_ref_content_asset` (`asset_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_content_learning_objective` (`content_id` TEXT NOT NULL, `learning_objective_id` INTEGER NOT NULL, PRIMARY KEY(`content_id`, `learning_objective_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_objective_content_id` ON `cross_ref_content_learning_objective` (`content_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_objective_learning_objective_id` ON `cross_ref_content_learning_objective` (`learning_objective_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_content_learning_resource` (`content_id` TEXT NOT NULL, `learning_resource_id` TEXT NOT NULL, PRIMARY KEY(`content_id`, `learning_resource_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_resource_content_id` ON `cross_ref_content_learning_resource` (`content_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_resource_learning_resource_id` ON `cross_ref_content_learning_resource` (`learning_resource_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_learning_objective_assessment_item` (`learning_objective_id` INTEGER NOT NULL, `assessment_item_id` TEXT NOT NULL, PRIMARY KEY(`learning_objective_id`, `assessment_item_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_objective_assessment_item_learning_objective_id` ON `cross_ref_learning_objective_assessment_item` (`learning_objective_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_objective_assessment_item_assessment_item_id` ON `cross_ref_learning_objective_assessment_item` (`assessment_item_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_learning_resource_publish` (`learning_resource_id` TEXT NOT NULL, `publish_id` TEXT NOT NULL, PRIMARY KEY(`learning_resource_id`, `publish_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_resource_publish_learning_resource_id` ON `cross_ref_learning_resource_publish` (`learning_resource_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_resource_publish_publish_id` ON `cross_ref_learning_resource_publish` (`publish_id`)");
        // assignment_id here is the value the user_assignments view joins to assignment_entry.id,
        // and user_id is the value it joins to user.user_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cross_ref_user_id_assignment` (`user_id` TEXT NOT NULL, `assignment_id` TEXT NOT NULL, PRIMARY KEY(`user_id`, `assignment_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_user_id_assignment_user_id` ON `cross_ref_user_id_assignment` (`user_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cross_ref_user_id_assignment_assignment_id` ON `cross_ref_user_id_assignment` (`assignment_id`)");
        // Keyed on the pair of download_id and assignment_id, so each download holds at most one
        // progress row per assignment. No index statement follows this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`download_id` TEXT NOT NULL, `assignment_id` TEXT NOT NULL, `download_progress` INTEGER NOT NULL, PRIMARY KEY(`download_id`, `assignment_id`))");
        // The three-column key makes a row unique per user, publish and relative_path, so one
        // user's publish may hold many paths. path_prefix and secure_url are required but sit
        // outside the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `video_list_entry` (`user_id` TEXT NOT NULL, `publish_id` TEXT NOT NULL, `relative_path` TEXT NOT NULL, `path_prefix` TEXT NOT NULL, `secure_url` TEXT NOT NULL, PRIMARY KEY(`user_id`, `publish_id`, `relative_path`))");
        // Unlike the tables and indices, views are created without IF NOT EXISTS, so this expects a
        // database that has none of them yet. validateSchema() compares their SQL verbatim,
        // newlines and eight-space indentation included.
        db.execSQL("CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
        // Inner joins keep only junction rows whose learning resource row and publish row both
        // exist. This view has no DISTINCT, unlike the objective view, so a resource linked to two
        // stored publishes appears twice in the result.
        db.execSQL("CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
        // Selects all columns of assignment_entry and user, one row for each junction pair whose
        // entry and user rows both exist. A user linked to three entries yields three rows, each
        // repeating that user's columns. The join keyword is uppercase ON here and lowercase on in
        // the other two views, and validateSchema must keep each as written.
        db.execSQL("CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
        // The identity table is created last and is not among the tables validateSchema compares.
        // INSERT OR REPLACE on the fixed id means a rerun overwrites the single row rather than
        // adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room keeps this single row at id 42 and compares its hash with the one built into the
        // app when the database is opened. The string has to change together with any statement
        // above.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc5c636ba8027866dbf87040257dd93c')");
    }

    // Compares every table and view found in the database with the schema this app expects.
    public static RoomOpenHelper.ValidationResult validateSchema(SupportSQLiteDatabase db) {
        // The second argument follows the column's place in the table's PRIMARY KEY in
        // createAllTables(), 0 for columns outside it. For example, video_list_entry uses 1, 2, 3
        // for user_id, publish_id, relative_path. The last argument is true exactly for the NOT
        // NULL columns. Reordering a key or changing nullability in createAllTables() needs the
        // same change here.
        HashMap userColumns = new HashMap(1);
        // The arguments are, in order: column name, declared type, NOT NULL flag, position in the
        // primary key and expected default. The closing 1 marks a column described from the entity
        // side. For user_id this reads TEXT, required, key position 1 and no default, as in
        // createAllTables.
        userColumns.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        // No table declares a FOREIGN KEY, so every expected foreign key set in this method is
        // empty. A foreign key added in createAllTables needs a matching TableInfo.ForeignKey
        // here.
        HashSet userForeignKeys = new HashSet(0);
        HashSet userIndices = new HashSet(1);
        // The false is the unique flag, matching CREATE INDEX without UNIQUE. The order list
        // carries one ASC per indexed column.
        userIndices.add(new TableInfo.Index("index_user_user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        TableInfo userExpected = new TableInfo("user", userColumns, userForeignKeys, userIndices);
        // TableInfo.read describes the table as it currently exists in db, and equals compares
        // that with the expected description built above.
        TableInfo userFound = TableInfo.read(db, "user");
        // Checking stops at the first table that differs. The message names only that table with
        // its expected and found descriptions, and later tables and views are not examined.
        if (!userExpected.equals(userFound)) {
            // The message joins the table name, the entity it maps to and both descriptions. The
            // caller receives it together with a false result.
            return new RoomOpenHelper.ValidationResult(false, "user(com.mh.readanywhere.database.entities.UserEntity).\n Expected:\n" + userExpected + "\n Found:\n" + userFound);
        }
        // The capacity 14 matches the fourteen columns of assignment_entry. It only sizes the map,
        // so a wrong count would not change the comparison; every map capacity below follows the
        // same pattern.
        HashMap entryColumns = new HashMap(14);
        entryColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        // Seven columns expect the default "NULL": status, points, points_possible, the three is_
        // flags and late_submission_date, each written DEFAULT NULL in createAllTables. title,
        // type, start_date and due_date have no DEFAULT clause and expect null.
        entryColumns.put("status", new TableInfo.Column("status", "TEXT", false, 0, "NULL", 1));
        entryColumns.put("points", new TableInfo.Column("points", "TEXT", false, 0, "NULL", 1));
        entryColumns.put("points_possible", new TableInfo.Column("points_possible", "TEXT", false, 0, "NULL", 1));
        entryColumns.put("is_late", new TableInfo.Column("is_late", "INTEGER", false, 0, "NULL", 1));
        entryColumns.put("is_past_due", new TableInfo.Column("is_past_due", "INTEGER", false, 0, "NULL", 1));
        entryColumns.put("is_extra_credit", new TableInfo.Column("is_extra_credit", "INTEGER", false, 0, "NULL", 1));
        // Besides the key id, service and download_restrictions are the only NOT NULL columns of
        // this table, so only these three pass true.
        entryColumns.put("service", new TableInfo.Column("service", "TEXT", true, 0, null, 1));
        entryColumns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        entryColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        entryColumns.put("start_date", new TableInfo.Column("start_date", "TEXT", false, 0, null, 1));
        entryColumns.put("due_date", new TableInfo.Column("due_date", "TEXT", false, 0, null, 1));
        entryColumns.put("late_submission_date", new TableInfo.Column("late_submission_date", "TEXT", false, 0, "NULL", 1));
        entryColumns.put("download_restrictions", new TableInfo.Column("download_restrictions", "TEXT", true, 0, null, 1));
        HashSet entryForeignKeys = new HashSet(0);
        HashSet entryIndices = new HashSet(1);
        entryIndices.add(new TableInfo.Index("index_assignment_entry_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        TableInfo entryExpected = new TableInfo("assignment_entry", entryColumns, entryForeignKeys, entryIndices);
        TableInfo entryFound = TableInfo.read(db, "assignment_entry");
        if (!entryExpected.equals(entryFound)) {
            return new RoomOpenHelper.ValidationResult(false, "assignment_entry(com.mh.readanywhere.database.entities.AssignmentEntryEntity).\n Expected:\n" + entryExpected + "\n Found:\n" + entryFound);
        }
        HashMap infoColumns = new HashMap(8);
        infoColumns.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, 1));
        infoColumns.put("assessment_state_context_id", new TableInfo.Column("assessment_state_context_id", "TEXT", true, 0, null, 1));
        infoColumns.put("epub_publish_id", new TableInfo.Column("epub_publish_id", "TEXT", true, 0, null, 1));
        infoColumns.put("progress_sync_url", new TableInfo.Column("progress_sync_url", "TEXT", true, 0, null, 1));
        // Key position 2 follows PRIMARY KEY(`content_id`, `assignment_entry_id`), where
        // content_id is 1. The order of map insertion plays no part, because columns are matched
        // by name.
        infoColumns.put("assignment_entry_id", new TableInfo.Column("assignment_entry_id", "TEXT", true, 2, null, 1));
        infoColumns.put("completion_state", new TableInfo.Column("completion_state", "TEXT", true, 0, null, 1));
        infoColumns.put("initial_assessment_state_syncId", new TableInfo.Column("initial_assessment_state_syncId", "TEXT", false, 0, null, 1));
        infoColumns.put("initial_assessment_state_statePath", new TableInfo.Column("initial_assessment_state_statePath", "TEXT", false, 0, null, 1));
        HashSet infoForeignKeys = new HashSet(0);
        HashSet infoIndices = new HashSet(1);
        // One composite index with two columns and two orders. Listing the columns the other way
        // round would describe a different index and fail the check.
        infoIndices.add(new TableInfo.Index("index_assignment_info_content_id_assignment_entry_id", false, Arrays.asList("content_id", "assignment_entry_id"), Arrays.asList("ASC", "ASC")));
        TableInfo infoExpected = new TableInfo("assignment_info", infoColumns, infoForeignKeys, infoIndices);
        TableInfo infoFound = TableInfo.read(db, "assignment_info");
        if (!infoExpected.equals(infoFound)) {
            return new RoomOpenHelper.ValidationResult(false, "assignment_info(com.mh.readanywhere.database.entities.AssignmentInfoEntity).\n Expected:\n" + infoExpected + "\n Found:\n" + infoFound);
        }
        HashMap contentColumns = new HashMap(10);
        contentColumns.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, 1));
        contentColumns.put("assignment_mode", new TableInfo.Column("assignment_mode", "TEXT", true, 0, null, 1));
        contentColumns.put("assets_auth_url", new TableInfo.Column("assets_auth_url", "TEXT", false, 0, null, 1));
        contentColumns.put("bookless", new TableInfo.Column("bookless", "INTEGER", true, 0, null, 1));
        contentColumns.put("topic_overview_map", new TableInfo.Column("topic_overview_map", "TEXT", false, 0, null, 1));
        contentColumns.put("special_character_palette_language", new TableInfo.Column("special_character_palette_language", "TEXT", false, 0, null, 1));
        contentColumns.put("assignment_type", new TableInfo.Column("assignment_type", "TEXT", true, 0, null, 1));
        contentColumns.put("content_publish_id", new TableInfo.Column("content_publish_id", "TEXT", false, 0, null, 1));
        // assignment_id is the table's last column, yet it takes key position 2. Positions follow
        // the order inside PRIMARY KEY(`content_id`, `assignment_id`), not where the column sits
        // in the table.
        contentColumns.put("assignment_id", new TableInfo.Column("assignment_id", "TEXT", true, 2, null, 1));
        contentColumns.put("ignoreSpelling", new TableInfo.Column("ignoreSpelling", "INTEGER", true, 0, "0", 1));
        HashSet contentForeignKeys = new HashSet(0);
        HashSet contentIndices = new HashSet(1);
        contentIndices.add(new TableInfo.Index("index_assignment_content_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        TableInfo contentExpected = new TableInfo("assignment_content", contentColumns, contentForeignKeys, contentIndices);
        TableInfo contentFound = TableInfo.read(db, "assignment_content");
        if (!contentExpected.equals(contentFound)) {
            return new RoomOpenHelper.ValidationResult(false, "assignment_content(com.mh.readanywhere.database.entities.AssignmentContentEntity).\n Expected:\n" + contentExpected + "\n Found:\n" + contentFound);
        }
        HashMap itemColumns = new HashMap(7);
        itemColumns.put("assessment_item_id", new TableInfo.Column("assessment_item_id", "TEXT", true, 1, null, 1));
        itemColumns.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        itemColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        itemColumns.put("assets", new TableInfo.Column("assets", "TEXT", true, 0, null, 1));
        itemColumns.put("schema_revision", new TableInfo.Column("schema_revision", "INTEGER", false, 0, null, 1));
        itemColumns.put("schema_type", new TableInfo.Column("schema_type", "TEXT", false, 0, null, 1));
        itemColumns.put("schema_version", new TableInfo.Column("schema_version", "INTEGER", false, 0, null, 1));
        HashSet itemForeignKeys = new HashSet(0);
        HashSet itemIndices = new HashSet(1);
        itemIndices.add(new TableInfo.Index("index_assessment_item_assessment_item_id", false, Arrays.asList("assessment_item_id"), Arrays.asList("ASC")));
        TableInfo itemExpected = new TableInfo("assessment_item", itemColumns, itemForeignKeys, itemIndices);
        TableInfo itemFound = TableInfo.read(db, "assessment_item");
        if (!itemExpected.equals(itemFound)) {
            return new RoomOpenHelper.ValidationResult(false, "assessment_item(com.mh.readanywhere.database.entities.AssessmentItemEntity).\n Expected:\n" + itemExpected + "\n Found:\n" + itemFound);
        }
        // Of the fourteen asset columns, four are NOT NULL and pass true: asset_id, path, type and
        // file_name. All others pass false, and none has a default.
        HashMap assetColumns = new HashMap(14);
        assetColumns.put("asset_id", new TableInfo.Column("asset_id", "TEXT", true, 1, null, 1));
        assetColumns.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
        assetColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        assetColumns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        assetColumns.put("alt_text", new TableInfo.Column("alt_text", "TEXT", false, 0, null, 1));
        assetColumns.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, 1));
        assetColumns.put("long_text", new TableInfo.Column("long_text", "TEXT", false, 0, null, 1));
        assetColumns.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, 1));
        assetColumns.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, null, 1));
        assetColumns.put("transcript_text", new TableInfo.Column("transcript_text", "TEXT", false, 0, null, 1));
        assetColumns.put("attributes_width", new TableInfo.Column("attributes_width", "REAL", false, 0, null, 1));
        assetColumns.put("attributes_height", new TableInfo.Column("attributes_height", "REAL", false, 0, null, 1));
        assetColumns.put("attributes_mime", new TableInfo.Column("attributes_mime", "TEXT", false, 0, null, 1));
        assetColumns.put("metadata_credit", new TableInfo.Column("metadata_credit", "TEXT", false, 0, null, 1));
        HashSet assetForeignKeys = new HashSet(0);
        HashSet assetIndices = new HashSet(1);
        assetIndices.add(new TableInfo.Index("index_assignment_asset_asset_id", false, Arrays.asList("asset_id"), Arrays.asList("ASC")));
        TableInfo assetExpected = new TableInfo("assignment_asset", assetColumns, assetForeignKeys, assetIndices);
        TableInfo assetFound = TableInfo.read(db, "assignment_asset");
        if (!assetExpected.equals(assetFound)) {
            return new RoomOpenHelper.ValidationResult(false, "assignment_asset(com.mh.readanywhere.database.entities.AssignmentAssetEntity).\n Expected:\n" + assetExpected + "\n Found:\n" + assetFound);
        }
        HashMap objectiveColumns = new HashMap(4);
        // An INTEGER key, unlike the TEXT keys of the other single-key tables checked here. A type
        // change must also be made in the two join tables that hold learning_objective_id.
        objectiveColumns.put("learning_objective_id", new TableInfo.Column("learning_objective_id", "INTEGER", true, 1, null, 1));
        objectiveColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        objectiveColumns.put("selected_content", new TableInfo.Column("selected_content", "TEXT", false, 0, null, 1));
        objectiveColumns.put("learning_resources", new TableInfo.Column("learning_resources", "TEXT", false, 0, null, 1));
        HashSet objectiveForeignKeys = new HashSet(0);
        HashSet objectiveIndices = new HashSet(1);
        objectiveIndices.add(new TableInfo.Index("index_learning_objective_learning_objective_id", false, Arrays.asList("learning_objective_id"), Arrays.asList("ASC")));
        TableInfo objectiveExpected = new TableInfo("learning_objective", objectiveColumns, objectiveForeignKeys, objectiveIndices);
        TableInfo objectiveFound = TableInfo.read(db, "learning_objective");
        if (!objectiveExpected.equals(objectiveFound)) {
            return new RoomOpenHelper.ValidationResult(false, "learning_objective(com.mh.readanywhere.database.entities.AssignmentLearningObjectiveEntity).\n Expected:\n" + objectiveExpected + "\n Found:\n" + objectiveFound);
        }
        HashMap resourceColumns = new HashMap(2);
        resourceColumns.put("learning_resource_id", new TableInfo.Column("learning_resource_id", "TEXT", true, 1, null, 1));
        resourceColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        HashSet resourceForeignKeys = new HashSet(0);
        HashSet resourceIndices = new HashSet(1);
        resourceIndices.add(new TableInfo.Index("index_learning_resources_learning_resource_id", false, Arrays.asList("learning_resource_id"), Arrays.asList("ASC")));
        TableInfo resourceExpected = new TableInfo("learning_resources", resourceColumns, resourceForeignKeys, resourceIndices);
        TableInfo resourceFound = TableInfo.read(db, "learning_resources");
        if (!resourceExpected.equals(resourceFound)) {
            return new RoomOpenHelper.ValidationResult(false, "learning_resources(com.mh.readanywhere.database.entities.AssignmentLearningResourceEntity).\n Expected:\n" + resourceExpected + "\n Found:\n" + resourceFound);
        }
        HashMap publishColumns = new HashMap(5);
        publishColumns.put("publish_id", new TableInfo.Column("publish_id", "TEXT", true, 1, null, 1));
        publishColumns.put("cover_image_url", new TableInfo.Column("cover_image_url", "TEXT", true, 0, null, 1));
        publishColumns.put("resource_type", new TableInfo.Column("resource_type", "TEXT", false, 0, null, 1));
        publishColumns.put("search_metadata_url", new TableInfo.Column("search_metadata_url", "TEXT", true, 0, null, 1));
        publishColumns.put("chunks", new TableInfo.Column("chunks", "TEXT", true, 0, "''", 1));
        HashSet publishForeignKeys = new HashSet(0);
        HashSet publishIndices = new HashSet(1);
        publishIndices.add(new TableInfo.Index("index_assignment_publish_publish_id", false, Arrays.asList("publish_id"), Arrays.asList("ASC")));
        TableInfo publishExpected = new TableInfo("assignment_publish", publishColumns, publishForeignKeys, publishIndices);
        TableInfo publishFound = TableInfo.read(db, "assignment_publish");
        if (!publishExpected.equals(publishFound)) {
            return new RoomOpenHelper.ValidationResult(false, "assignment_publish(com.mh.readanywhere.database.entities.AssignmentPublishEntity).\n Expected:\n" + publishExpected + "\n Found:\n" + publishFound);
        }
        HashMap contentAssetColumns = new HashMap(2);
        contentAssetColumns.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, 1));
        contentAssetColumns.put("asset_id", new TableInfo.Column("asset_id", "TEXT", true, 2, null, 1));
        HashSet contentAssetForeignKeys = new HashSet(0);
        // Capacity 2 for the two single-column indices that createAllTables adds to this join
        // table. Both must be present, with exactly these names, for the tables to compare equal.
        HashSet contentAssetIndices = new HashSet(2);
        contentAssetIndices.add(new TableInfo.Index("index_cross_ref_content_asset_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        contentAssetIndices.add(new TableInfo.Index("index_cross_ref_content_asset_asset_id", false, Arrays.asList("asset_id"), Arrays.asList("ASC")));
        TableInfo contentAssetExpected = new TableInfo("cross_ref_content_asset", contentAssetColumns, contentAssetForeignKeys, contentAssetIndices);
        TableInfo contentAssetFound = TableInfo.read(db, "cross_ref_content_asset");
        if (!contentAssetExpected.equals(contentAssetFound)) {
            return new RoomOpenHelper.ValidationResult(false, "cross_ref_content_asset(com.mh.readanywhere.database.relationships.ContentAssetsCrossRef).\n Expected:\n" + contentAssetExpected + "\n Found:\n" + contentAssetFound);
        }
        HashMap contentObjectiveColumns = new HashMap(2);
        contentObjectiveColumns.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, 1));
        contentObjectiveColumns.put("learning_objective_id", new TableInfo.Column("learning_objective_id", "INTEGER", true, 2, null, 1));
        HashSet contentObjectiveForeignKeys = new HashSet(0);
        HashSet contentObjectiveIndices = new HashSet(2);
        contentObjectiveIndices.add(new TableInfo.Index("index_cross_ref_content_learning_objective_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        contentObjectiveIndices.add(new TableInfo.Index("index_cross_ref_content_learning_objective_learning_objective_id", false, Arrays.asList("learning_objective_id"), Arrays.asList("ASC")));
        TableInfo contentObjectiveExpected = new TableInfo("cross_ref_content_learning_objective", contentObjectiveColumns, contentObjectiveForeignKeys, contentObjectiveIndices);
        TableInfo contentObjectiveFound = TableInfo.read(db, "cross_ref_content_learning_objective");
        if (!contentObjectiveExpected.equals(contentObjectiveFound)) {
            return new RoomOpenHelper.ValidationResult(false, "cross_ref_content_learning_objective(com.mh.readanywhere.database.relationships.ContentLearningObjectiveCrossRef).\n Expected:\n" + contentObjectiveExpected + "\n Found:\n" + contentObjectiveFound);
        }
        HashMap contentResourceColumns = new HashMap(2);
        contentResourceColumns.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 1, null, 1));
        contentResourceColumns.put("learning_resource_id", new TableInfo.Column("learning_resource_id", "TEXT", true, 2, null, 1));
        HashSet contentResourceForeignKeys = new HashSet(0);
        HashSet contentResourceIndices = new HashSet(2);
        contentResourceIndices.add(new TableInfo.Index("index_cross_ref_content_learning_resource_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        contentResourceIndices.add(new TableInfo.Index("index_cross_ref_content_learning_resource_learning_resource_id", false, Arrays.asList("learning_resource_id"), Arrays.asList("ASC")));
        TableInfo contentResourceExpected = new TableInfo("cross_ref_content_learning_resource", contentResourceColumns, contentResourceForeignKeys, contentResourceIndices);
        TableInfo contentResourceFound = TableInfo.read(db, "cross_ref_content_learning_resource");
        if (!contentResourceExpected.equals(contentResourceFound)) {
            return new RoomOpenHelper.ValidationResult(false, "cross_ref_content_learning_resource(com.mh.readanywhere.database.relationships.ContentLearningResourceCrossRef).\n Expected:\n" + contentResourceExpected + "\n Found:\n" + contentResourceFound);
        }
        HashMap objectiveItemColumns = new HashMap(2);
        objectiveItemColumns.put("learning_objective_id", new TableInfo.Column("learning_objective_id", "INTEGER", true, 1, null, 1));
        objectiveItemColumns.put("assessment_item_id", new TableInfo.Column("assessment_item_id", "TEXT", true, 2, null, 1));
        HashSet objectiveItemForeignKeys = new HashSet(0);
        HashSet objectiveItemIndices = new HashSet(2);
        objectiveItemIndices.add(new TableInfo.Index("index_cross_ref_learning_objective_assessment_item_learning_objective_id", false, Arrays.asList("learning_objective_id"), Arrays.asList("ASC")));
        objectiveItemIndices.add(new TableInfo.Index("index_cross_ref_learning_objective_assessment_item_assessment_item_id", false, Arrays.asList("assessment_item_id"), Arrays.asList("ASC")));
        TableInfo objectiveItemExpected = new TableInfo("cross_ref_learning_objective_assessment_item", objectiveItemColumns, objectiveItemForeignKeys, objectiveItemIndices);
        TableInfo objectiveItemFound = TableInfo.read(db, "cross_ref_learning_objective_assessment_item");
        if (!objectiveItemExpected.equals(objectiveItemFound)) {
            return new RoomOpenHelper.ValidationResult(false, "cross_ref_learning_objective_assessment_item(com.mh.readanywhere.database.relationships.LearningObjectiveAssessmentItemCrossRef).\n Expected:\n" + objectiveItemExpected + "\n Found:\n" + objectiveItemFound);
        }
        HashMap resourcePublishColumns = new HashMap(2);
        resourcePublishColumns.put("learning_resource_id", new TableInfo.Column("learning_resource_id", "TEXT", true, 1, null, 1));
        resourcePublishColumns.put("publish_id", new TableInfo.Column("publish_id", "TEXT", true, 2, null, 1));
        HashSet resourcePublishForeignKeys = new HashSet(0);
        HashSet resourcePublishIndices = new HashSet(2);
        resourcePublishIndices.add(new TableInfo.Index("index_cross_ref_learning_resource_publish_learning_resource_id", false, Arrays.asList("learning_resource_id"), Arrays.asList("ASC")));
        resourcePublishIndices.add(new TableInfo.Index("index_cross_ref_learning_resource_publish_publish_id", false, Arrays.asList("publish_id"), Arrays.asList("ASC")));
        TableInfo resourcePublishExpected = new TableInfo("cross_ref_learning_resource_publish", resourcePublishColumns, resourcePublishForeignKeys, resourcePublishIndices);
        TableInfo resourcePublishFound = TableInfo.read(db, "cross_ref_learning_resource_publish");
        if (!resourcePublishExpected.equals(resourcePublishFound)) {
            return new RoomOpenHelper.ValidationResult(false, "cross_ref_learning_resource_publish(com.mh.readanywhere.database.relationships.LearningResourcePublishCrossRef).\n Expected:\n" + resourcePublishExpected + "\n Found:\n" + resourcePublishFound);
        }
        HashMap userAssignmentColumns = new HashMap(2);
        userAssignmentColumns.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        userAssignmentColumns.put("assignment_id", new TableInfo.Column("assignment_id", "TEXT", true, 2, null, 1));
        HashSet userAssignmentForeignKeys = new HashSet(0);
        HashSet userAssignmentIndices = new HashSet(2);
        userAssignmentIndices.add(new TableInfo.Index("index_cross_ref_user_id_assignment_user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        userAssignmentIndices.add(new TableInfo.Index("index_cross_ref_user_id_assignment_assignment_id", false, Arrays.asList("assignment_id"), Arrays.asList("ASC")));
        TableInfo userAssignmentExpected = new TableInfo("cross_ref_user_id_assignment", userAssignmentColumns, userAssignmentForeignKeys, userAssignmentIndices);
        TableInfo userAssignmentFound = TableInfo.read(db, "cross_ref_user_id_assignment");
        if (!userAssignmentExpected.equals(userAssignmentFound)) {
            return new RoomOpenHelper.ValidationResult(false, "cross_ref_user_id_assignment(com.mh.readanywhere.database.relationships.UserIdAssignmentCrossRef).\n Expected:\n" + userAssignmentExpected + "\n Found:\n" + userAssignmentFound);
        }
        HashMap downloadColumns = new HashMap(3);
        downloadColumns.put("download_id", new TableInfo.Column("download_id", "TEXT", true, 1, null, 1));
        downloadColumns.put("assignment_id", new TableInfo.Column("assignment_id", "TEXT", true, 2, null, 1));
        // download_progress is NOT NULL with no default, so every insert into downloads must
        // supply it.
        downloadColumns.put("download_progress", new TableInfo.Column("download_progress", "INTEGER", true, 0, null, 1));
        HashSet downloadForeignKeys = new HashSet(0);
        // downloads and video_list_entry get no index in createAllTables(), so their expected index
        // sets are empty. Any index added there needs a matching entry here.
        HashSet downloadIndices = new HashSet(0);
        TableInfo downloadExpected = new TableInfo("downloads", downloadColumns, downloadForeignKeys, downloadIndices);
        TableInfo downloadFound = TableInfo.read(db, "downloads");
        if (!downloadExpected.equals(downloadFound)) {
            return new RoomOpenHelper.ValidationResult(false, "downloads(com.mh.readanywhere.database.entities.DownloadEntity).\n Expected:\n" + downloadExpected + "\n Found:\n" + downloadFound);
        }
        HashMap videoEntryColumns = new HashMap(5);
        videoEntryColumns.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        videoEntryColumns.put("publish_id", new TableInfo.Column("publish_id", "TEXT", true, 2, null, 1));
        videoEntryColumns.put("relative_path", new TableInfo.Column("relative_path", "TEXT", true, 3, null, 1));
        // path_prefix and secure_url are required columns outside the key, so their key position
        // is 0.
        videoEntryColumns.put("path_prefix", new TableInfo.Column("path_prefix", "TEXT", true, 0, null, 1));
        videoEntryColumns.put("secure_url", new TableInfo.Column("secure_url", "TEXT", true, 0, null, 1));
        HashSet videoEntryForeignKeys = new HashSet(0);
        HashSet videoEntryIndices = new HashSet(0);
        TableInfo videoEntryExpected = new TableInfo("video_list_entry", videoEntryColumns, videoEntryForeignKeys, videoEntryIndices);
        TableInfo videoEntryFound = TableInfo.read(db, "video_list_entry");
        if (!videoEntryExpected.equals(videoEntryFound)) {
            return new RoomOpenHelper.ValidationResult(false, "video_list_entry(com.mh.readanywhere.database.entities.videolist.VideoListEntryEntity).\n Expected:\n" + videoEntryExpected + "\n Found:\n" + videoEntryFound);
        }
        // Views are matched by their full CREATE VIEW text, which must equal the string in
        // createAllTables() character for character.
        ViewInfo objectiveViewExpected = new ViewInfo("learning_objective_with_assessment_items", "CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
        // ViewInfo.read looks up the SQL the database stored for this view name, and equals
        // compares that text with the string above.
        ViewInfo objectiveViewFound = ViewInfo.read(db, "learning_objective_with_assessment_items");
        if (!objectiveViewExpected.equals(objectiveViewFound)) {
            return new RoomOpenHelper.ValidationResult(false, "learning_objective_with_assessment_items(com.mh.readanywhere.database.relationships.LearningObjectiveDetails).\n Expected:\n" + objectiveViewExpected + "\n Found:\n" + objectiveViewFound);
        }
        // This view's joins use lowercase on. Changing the case in only one of the two methods is
        // enough to fail the comparison.
        ViewInfo resourceViewExpected = new ViewInfo("learning_resources_with_publish_details", "CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
        ViewInfo resourceViewFound = ViewInfo.read(db, "learning_resources_with_publish_details");
        if (!resourceViewExpected.equals(resourceViewFound)) {
            return new RoomOpenHelper.ValidationResult(false, "learning_resources_with_publish_details(com.mh.readanywhere.database.relationships.LearningResourceDetails).\n Expected:\n" + resourceViewExpected + "\n Found:\n" + resourceViewFound);
        }
        // Unlike the two views above, this one writes its joins with uppercase ON, and the text
        // must keep that case both here and in createAllTables.
        ViewInfo userAssignmentsViewExpected = new ViewInfo("user_assignments", "CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
        ViewInfo userAssignmentsViewFound = ViewInfo.read(db, "user_assignments");
        if (!userAssignmentsViewExpected.equals(userAssignmentsViewFound)) {
            return new RoomOpenHelper.ValidationResult(false, "user_assignments(com.mh.readanywhere.database.relationships.UserAssignmentView).\n Expected:\n" + userAssignmentsViewExpected + "\n Found:\n" + userAssignmentsViewFound);
        }
        // Reached only when every table and view matches.
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    /**
     * Kind 27 updates the deck of a fill-in result, and every other kind the deck of a scored
     * answer result. Both copy the two flags onto the deck unchanged.
     */
    @Override
    public void canAfterScroll(boolean prevAllowed, boolean nextAllowed) {
        ProbeCardDeck deck;
        // Only 27 is matched. Kind 28 and any other value fall to the default branch, which treats
        // target as a ProbeCardScoredAnswerResult, so an instance for a scored-answer card works
        // with any kind except 27.
        switch (this.kind) {
            case 27:
                deck = ProbeCardFillInResult.deckForScrollAllowed((ProbeCardFillInResult) this.target);
                // The flags are copied as given: canAfterScroll(true, false) leaves
                // prevSwipeAllowed true and nextSwipeAllowed false on the deck.
                deck.prevSwipeAllowed = prevAllowed;
                deck.nextSwipeAllowed = nextAllowed;
                break;
            default:
                // The scored-answer deck is reached through deckOf here but through scrollDeckOf
                // in canNotAfterScroll. Both return a ProbeCardDeck whose flags are then written.
                deck = ProbeCardScoredAnswerResult.deckOf((ProbeCardScoredAnswerResult) this.target);
                deck.prevSwipeAllowed = prevAllowed;
                deck.nextSwipeAllowed = nextAllowed;
                break;
        }
    }

    /**
     * Same split by kind as canAfterScroll, but swiping is blocked in both directions.
     */
    @Override
    public void canNotAfterScroll() {
        ProbeCardDeck deck;
        // Routing matches canAfterScroll: only kind 27 treats target as a ProbeCardFillInResult,
        // and every other kind treats it as a ProbeCardScoredAnswerResult.
        switch (this.kind) {
            case 27:
                deck = ProbeCardFillInResult.deckForScrollBlocked((ProbeCardFillInResult) this.target);
                // Both flags become false whatever canAfterScroll set before; only a later
                // canAfterScroll call sets them again.
                deck.prevSwipeAllowed = false;
                deck.nextSwipeAllowed = false;
                break;
            default:
                deck = ProbeCardScoredAnswerResult.scrollDeckOf((ProbeCardScoredAnswerResult) this.target);
                deck.prevSwipeAllowed = false;
                deck.nextSwipeAllowed = false;
                break;
        }
    }

    // Toggles fullscreen window flags and the matching system UI visibility.
    public void setFullscreen(boolean fullscreen) {
        // kind is not consulted here. target must be a Window, or the cast throws
        // ClassCastException.
        Window window = (Window) this.target;
        WindowManager.LayoutParams attributes;
        if (fullscreen) {
            attributes = window.getAttributes();
            // The off path clears the same two flags, so exactly these bits change and all other
            // flags are kept. The attributes are written back through setAttributes because
            // editing the returned object alone does not update the window.
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(attributes);
            // LOW_PROFILE asks the system to dim the status and navigation bars, not to hide them.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            attributes = window.getAttributes();
            attributes.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setAttributes(attributes);
            // SYSTEM_UI_FLAG_VISIBLE is 0, so this call clears every system UI flag on the decor
            // view, not only the LOW_PROFILE bit the on path set.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * target must be a ProbeCardStackFragment.
     */
    @Override
    public void launchFragment(Fragment fragment) {
        ((ProbeCardStackFragment) this.target).launchFragment(fragment);
    }

    /**
     * target must be the RendererView of kind 24. The location is passed to showPage unchanged.
     */
    @Override
    public void onChangeLocation(long location) {
        ((RendererView) this.target).showPage(location);
    }

    /**
     * Kind 17 reports false to the ResultAction, and the outcome is dropped when that action is
     * null. Other kinds forward the error to the wrapped listener and then log.
     */
    @Override
    public void onEventSyncFailure(Exception error) {
        // Splits on kind 17 only. A kind 17 instance built with the int-only constructor has a
        // null target, so its failures reach nobody.
        switch (this.kind) {
            case 17:
                // Casting null succeeds, which is why action is checked before performAction is
                // called.
                ResultAction action = (ResultAction) this.target;
                if (action != null) {
                    action.performAction(false);
                }
                break;
            default:
                ((com.landeto.avalonSdk.assessmentState.AssessmentSyncListener) this.target).onEventSyncFailure(error);
                // Logged after the forward, so the wrapped listener has already seen the error.
                // The log line names syncAssignmentWithContext but carries neither the exception
                // nor its message.
                LogInstrumentation.e(AvalonCore.getLogTag(), "syncAssignmentWithContext() onEventSyncFailure");
        }
    }

    /**
     * Kind 17 reports true to the ResultAction, and the outcome is dropped when that action is
     * null. Other kinds forward to the wrapped listener.
     */
    @Override
    public void onEventSyncSuccess() {
        // Same split as onEventSyncFailure, but the default path only forwards and writes no log.
        switch (this.kind) {
            case 17:
                ResultAction action = (ResultAction) this.target;
                if (action != null) {
                    action.performAction(true);
                }
                break;
            default:
                ((com.landeto.avalonSdk.assessmentState.AssessmentSyncListener) this.target).onEventSyncSuccess();
        }
    }

    /**
     * Transport failures reach handler.onError with the exception's localized message, which is null for
     * exceptions built without a message.
     */
    @Override
    public void onFailure(Call call, IOException error) {
        // kind is ignored here, so any instance handed to OkHttp must hold an AssessmentStateSync
        // in target.
        AssessmentStateSync sync = (AssessmentStateSync) this.target;
        // Only resultHandler.onError learns of transport failures such as a timeout;
        // handler.receiver is not called on this path.
        sync.resultHandler.onError(error.getLocalizedMessage());
    }

    /**
     * Handles the reply to an enqueued assessment state sync. OkHttp calls this on its own worker
     * thread, so every handler and receiver callback below runs off the main thread. Status
     * failures go to handler.onError, payload problems go to receiver.onSyncError, and a usable state
     * goes to receiver.onStateLoaded together with the new sync id.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // isSuccessful is true for codes 200 through 299. Any other code skips parsing and goes to
        // the logging branch at the end, which reports only the status code.
        boolean successful = response.isSuccessful();
        // handler is taken once here, while its receiver and currentSynchronizationId are read
        // later, at the point where each is needed.
        AssessmentStateSync.ResultHandler handler = ((AssessmentStateSync) this.target).resultHandler;
        if (successful) {
            ResponseBody body = response.body();
            String syncId = null;
            String bodyText;
            // A null body leaves bodyText null, and TextUtils.isEmpty treats that the same as an
            // empty string in both checks below.
            if (body != null) {
                // OkHttp lets a response body be read only once, so the text is kept in bodyText
                // and every later check uses that copy.
                bodyText = response.body().string();
            } else {
                bodyText = null;
            }

            // This check does not return. A 200 with an empty body therefore reports twice: once
            // through handler.onError here and again through receiver.onSyncError below.
            if (TextUtils.isEmpty(bodyText)) {
                LogInstrumentation.e(AssessmentStateSync.TAG, "No result value.");
                handler.onError("Response status code was empty");
            }

            // isSuccessful accepts any 2xx code, but only exactly 200 is parsed. A 201 or 204
            // falls to the else branch and is reported as "Response status code was 204".
            if (response.code() == 200) {
                // Checked again from the same bodyText, so a 200 with a null or empty body also
                // reaches the receiver as "No json response.".
                boolean empty = TextUtils.isEmpty(bodyText);
                AssessmentStateReceiver receiver = handler.receiver;
                if (empty) {
                    LogInstrumentation.e("L1", "No json response.");
                    receiver.onSyncError("No json response.");
                } else {
                    JSONObject json;
                    try {
                        // Text that is not a JSON object, for example an array such as [1] or
                        // plain words, throws here. The receiver then gets the parse error message
                        // with the raw body appended.
                        json = new JSONObject(bodyText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        json = null;
                    }

                    if (json == null) {
                        LogInstrumentation.e("L1", "JSON parse error. JSON: " + bodyText);
                        receiver.onSyncError("JSON parse error. JSON: " + bodyText);
                    } else if (!json.has("state")) {
                        LogInstrumentation.e("L1", "No state in response.");
                        receiver.onSyncError("No state in response.");
                    } else if (!json.has("synchronizationId")) {
                        LogInstrumentation.e("L1", "No synchronizationId in response.");
                        receiver.onSyncError("No synchronizationId in response.");
                    } else {
                        try {
                            // getString converts non-string values to text, so a numeric id such
                            // as 7 comes back as "7" and is compared as a string.
                            syncId = json.getString("synchronizationId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // syncId stays null here only if getString threw.
                        if (syncId == null) {
                            LogInstrumentation.e("L1", "New synchronization id is null, but current synchronization id isn't nil.");
                            receiver.onSyncError("New synchronization id is null, but current synchronization id isn't nil.");
                        } else {
                            String currentSyncId = handler.currentSynchronizationId;
                            // The server must hand back a new synchronizationId. An id equal to the
                            // one stored in handler.currentSynchronizationId is rejected and
                            // processing stops here. When handler.currentSynchronizationId is null,
                            // any non-null id is accepted.
                            if (currentSyncId != null && currentSyncId.equals(syncId)) {
                                LogInstrumentation.e("L1", "Synchronization id returned from server is not different from current synchronization id.");
                                receiver.onSyncError("Synchronization id returned from server is not different from current synchronization id.");
                                return;
                            }
                        }

                        // Only an id equal to the current one returns early; every other path
                        // through the checks above goes on to parse the state.
                        try {
                            // getJSONObject throws when state is present but is not an object, as
                            // with "state": "done", and the catch below reports that to the
                            // receiver. A valid object is turned back into text and handed to the
                            // shared CalculonEngine. The assessment state it builds reaches
                            // onStateLoaded together with syncId.
                            JSONObject state = json.getJSONObject("state");
                            receiver.onStateLoaded(CalculonEngine.getSharedInstance()
                                    .createAssessmentState(state == null ? state.toString()
                                    : JSONObjectInstrumentation.toString(state)), syncId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogInstrumentation.e("L1", "State in response is not a JSON object.");
                            receiver.onSyncError("State in response is not a JSON object.");
                        }
                    }
                }
            } else {
                // Reached for 2xx codes other than 200. A 204 with an empty body therefore calls
                // handler.onError twice: first with "Response status code was empty", then with
                // "Response status code was 204".
                LogInstrumentation.e(AssessmentStateSync.TAG, "Error on progress server:  status code " + response.code());
                handler.onError("Response status code was " + response.code());
            }
        } else {
            // Error bodies may or may not be JSON. Parsing is tried only to log them with a
            // two-space indent, and the raw text is logged when parsing fails.
            String bodyText = response.body().string();
            // A non-JSON body such as Not Found throws here and is logged as raw text in the
            // catch.
            try {
                JSONObject json = new JSONObject(bodyText);
                LogInstrumentation.e(AssessmentStateSync.TAG, "Unsuccessful Sync: code " + response.code()
                        + "\nresponse: \n" + JSONObjectInstrumentation.toString(json, 2));
            } catch (JSONException e) {
                // The same log line as the parsed case, with the body text left unformatted.
                LogInstrumentation.e(AssessmentStateSync.TAG, "Unsuccessful Sync: code " + response.code()
                        + "\nresponse: \n" + bodyText);
            }
            // The report is the same whatever the body held, e.g. a 500 always yields "Response
            // status code was 500".
            handler.onError("Response status code was " + response.code());
        }
    }

    /**
     * Was the link listener's error prompt (a link that could not be opened); the reader's
     * LinkNavigationListener has no such member, so nothing calls it.
     */
    public void onThrowErrorPrompt() {
        // Only logs; no prompt is shown.
        LogInstrumentation.e("MergedCallbacks", "onThrowErrorPrompt() invoked, error encountered when trying to open a link");
    }
}
