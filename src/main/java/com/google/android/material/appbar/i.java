package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import androidx.appcompat.app.P;
import androidx.core.view.B0;
import androidx.core.view.G0;
import androidx.core.view.V;
import androidx.core.view.u;
import androidx.fragment.app.H;
import androidx.room.D;
import androidx.room.util.l;
import androidx.room.util.m;
import androidx.work.impl.t;

import com.google.android.gms.measurement.internal.w0;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.J;
import com.google.android.material.internal.L;
import com.google.android.material.internal.ScrimInsetsFrameLayout;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.crypto.tink.internal.K;
import com.landeto.avalonSdk.assessmentState.AssessmentStateReceiver;
import com.landeto.avalonSdk.assessmentState.AssessmentStateSync;
import com.landeto.avalonSdk.calculon.CalculonEngine;
import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.probeConsumption.ProbeConsumptionHandler;
import com.landeto.avalonSdk.views.ProbeActivity;
import com.landeto.common.generalInterfaces.ResultAction;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererNavigationListener;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererView;
import com.landeto.probedecklib.control.probe.ProbeCardDeck;
import com.landeto.probedecklib.control.probe.fillin.ProbeCardFillInResult;
import com.landeto.probedecklib.control.probe.multiplechoice.ProbeCardScoredAnswerResult;
import com.landeto.probedecklib.fragment.ProbeCardStackFragment;
import com.landeto.probedecklib.utils.FragmentLauncher;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serving many callback roles. The final field f picks the role, and s holds the object
 * that role works on. Methods that switch on f cast s to the type of that kind. Methods that do
 * not switch cast s unconditionally, so an instance may only be handed to an interface its s fits;
 * otherwise a ClassCastException follows.
 */
public final class i implements u, androidx.core.view.accessibility.o,
com.google.android.material.button.a,
com.google.android.material.internal.g, androidx.appcompat.view.menu.m, J,
Callback, com.landeto.avalonSdk.assessmentState.AssessmentSyncListener, com.landeto.avalonSdk.internal.ProbeActivityAction,
com.landeto.ePubReader.android.downloadLink.utils.LinkNavigationListener,
com.landeto.probedecklib.control.AfterScrollListener2, FragmentLauncher {

    /**
     * Kind code fixed at construction. For example, 17 makes the sync callbacks treat s as a
     * ResultAction, and 27 makes the scroll callbacks treat s as a ProbeCardFillInResult.
     */
    public final int f;
    /**
     * Stays null for instances built with the int-only constructor.
     */
    public Object s;

    public i(int kind) {
        f = kind;
    }

    public i(Object target, int kind) {
        f = kind;
        s = target;
    }

    /**
     * The int argument does not reach f. Instances from this constructor always have kind 23 and
     * hold the context's Resources.
     */
    public i(int kind, Context ctx) {
        f = 23;
        s = ctx.getResources();
    }

    /**
     * Kind 24 keeps the RendererView that onChangeLocation pages through.
     */
    public i(RendererView rendererView) {
        f = 24;
        s = rendererView;
        rendererView.rendererPresenter().getBook().getContainerRef();
    }

    /**
     * Kind 9 holds the group's overlay rather than the group itself.
     */
    public i(ViewGroup group) {
        f = 9;
        s = group.getOverlay();
    }

    /**
     * Kind 21 keeps only the ValueCallback in s.
     */
    public i(ProbeConsumptionHandler handler, ValueCallback callback) {
        f = 21;
        s = callback;
    }

    // Creates all tables, indices and views of the Room schema and records its identity hash.
    public static void b(androidx.sqlite.db.framework.c db) {
        db.H("CREATE TABLE IF NOT EXISTS `user` (`user_id` TEXT NOT NULL, PRIMARY KEY(`user_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_user_user_id` ON `user` (`user_id`)");
        // Columns declared with an explicit DEFAULT NULL are matched in h() by the default "NULL".
        // Columns with no DEFAULT clause are matched by null, and the two do not compare equal.
        db.H("CREATE TABLE IF NOT EXISTS `assignment_entry` (`id` TEXT NOT NULL, `status` TEXT DEFAULT NULL, `points` TEXT DEFAULT NULL, `points_possible` TEXT DEFAULT NULL, `is_late` INTEGER DEFAULT NULL, `is_past_due` INTEGER DEFAULT NULL, `is_extra_credit` INTEGER DEFAULT NULL, `service` TEXT NOT NULL, `title` TEXT, `type` TEXT, `start_date` TEXT, `due_date` TEXT, `late_submission_date` TEXT DEFAULT NULL, `download_restrictions` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_assignment_entry_id` ON `assignment_entry` (`id`)");
        db.H("CREATE TABLE IF NOT EXISTS `assignment_info` (`content_id` TEXT NOT NULL, `assessment_state_context_id` TEXT NOT NULL, `epub_publish_id` TEXT NOT NULL, `progress_sync_url` TEXT NOT NULL, `assignment_entry_id` TEXT NOT NULL, `completion_state` TEXT NOT NULL, `initial_assessment_state_syncId` TEXT, `initial_assessment_state_statePath` TEXT, PRIMARY KEY(`content_id`, `assignment_entry_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_assignment_info_content_id_assignment_entry_id` ON `assignment_info` (`content_id`, `assignment_entry_id`)");
        // The DEFAULT 0 here is what h() expects as "0". Inserts that omit ignoreSpelling store 0.
        db.H("CREATE TABLE IF NOT EXISTS `assignment_content` (`content_id` TEXT NOT NULL, `assignment_mode` TEXT NOT NULL, `assets_auth_url` TEXT, `bookless` INTEGER NOT NULL, `topic_overview_map` TEXT, `special_character_palette_language` TEXT, `assignment_type` TEXT NOT NULL, `content_publish_id` TEXT, `assignment_id` TEXT NOT NULL, `ignoreSpelling` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`content_id`, `assignment_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_assignment_content_content_id` ON `assignment_content` (`content_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `assessment_item` (`assessment_item_id` TEXT NOT NULL, `data` TEXT, `type` TEXT NOT NULL, `assets` TEXT NOT NULL, `schema_revision` INTEGER, `schema_type` TEXT, `schema_version` INTEGER, PRIMARY KEY(`assessment_item_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_assessment_item_assessment_item_id` ON `assessment_item` (`assessment_item_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `assignment_asset` (`asset_id` TEXT NOT NULL, `path` TEXT NOT NULL, `type` TEXT NOT NULL, `title` TEXT, `alt_text` TEXT, `file_name` TEXT NOT NULL, `long_text` TEXT, `extension` TEXT, `download_url` TEXT, `transcript_text` TEXT, `attributes_width` REAL, `attributes_height` REAL, `attributes_mime` TEXT, `metadata_credit` TEXT, PRIMARY KEY(`asset_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_assignment_asset_asset_id` ON `assignment_asset` (`asset_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `learning_objective` (`learning_objective_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `selected_content` TEXT, `learning_resources` TEXT, PRIMARY KEY(`learning_objective_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_learning_objective_learning_objective_id` ON `learning_objective` (`learning_objective_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `learning_resources` (`learning_resource_id` TEXT NOT NULL, `type` TEXT, PRIMARY KEY(`learning_resource_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_learning_resources_learning_resource_id` ON `learning_resources` (`learning_resource_id`)");
        // chunks is NOT NULL with DEFAULT '', so inserts that omit it store an empty string. h()
        // expects that default as the literal "''".
        db.H("CREATE TABLE IF NOT EXISTS `assignment_publish` (`publish_id` TEXT NOT NULL, `cover_image_url` TEXT NOT NULL, `resource_type` TEXT, `search_metadata_url` TEXT NOT NULL, `chunks` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`publish_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_assignment_publish_publish_id` ON `assignment_publish` (`publish_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `cross_ref_content_asset` (`content_id` TEXT NOT NULL, `asset_id` TEXT NOT NULL, PRIMARY KEY(`content_id`, `asset_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_asset_content_id` ON `cross_ref_content_asset` (`content_id`)");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_asset_asset_id` ON `cross_ref_content_asset` (`asset_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `cross_ref_content_learning_objective` (`content_id` TEXT NOT NULL, `learning_objective_id` INTEGER NOT NULL, PRIMARY KEY(`content_id`, `learning_objective_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_objective_content_id` ON `cross_ref_content_learning_objective` (`content_id`)");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_objective_learning_objective_id` ON `cross_ref_content_learning_objective` (`learning_objective_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `cross_ref_content_learning_resource` (`content_id` TEXT NOT NULL, `learning_resource_id` TEXT NOT NULL, PRIMARY KEY(`content_id`, `learning_resource_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_resource_content_id` ON `cross_ref_content_learning_resource` (`content_id`)");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_content_learning_resource_learning_resource_id` ON `cross_ref_content_learning_resource` (`learning_resource_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `cross_ref_learning_objective_assessment_item` (`learning_objective_id` INTEGER NOT NULL, `assessment_item_id` TEXT NOT NULL, PRIMARY KEY(`learning_objective_id`, `assessment_item_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_objective_assessment_item_learning_objective_id` ON `cross_ref_learning_objective_assessment_item` (`learning_objective_id`)");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_objective_assessment_item_assessment_item_id` ON `cross_ref_learning_objective_assessment_item` (`assessment_item_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `cross_ref_learning_resource_publish` (`learning_resource_id` TEXT NOT NULL, `publish_id` TEXT NOT NULL, PRIMARY KEY(`learning_resource_id`, `publish_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_resource_publish_learning_resource_id` ON `cross_ref_learning_resource_publish` (`learning_resource_id`)");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_learning_resource_publish_publish_id` ON `cross_ref_learning_resource_publish` (`publish_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `cross_ref_user_id_assignment` (`user_id` TEXT NOT NULL, `assignment_id` TEXT NOT NULL, PRIMARY KEY(`user_id`, `assignment_id`))");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_user_id_assignment_user_id` ON `cross_ref_user_id_assignment` (`user_id`)");
        db.H("CREATE INDEX IF NOT EXISTS `index_cross_ref_user_id_assignment_assignment_id` ON `cross_ref_user_id_assignment` (`assignment_id`)");
        db.H("CREATE TABLE IF NOT EXISTS `downloads` (`download_id` TEXT NOT NULL, `assignment_id` TEXT NOT NULL, `download_progress` INTEGER NOT NULL, PRIMARY KEY(`download_id`, `assignment_id`))");
        db.H("CREATE TABLE IF NOT EXISTS `video_list_entry` (`user_id` TEXT NOT NULL, `publish_id` TEXT NOT NULL, `relative_path` TEXT NOT NULL, `path_prefix` TEXT NOT NULL, `secure_url` TEXT NOT NULL, PRIMARY KEY(`user_id`, `publish_id`, `relative_path`))");
        // Unlike the tables and indices, views are created without IF NOT EXISTS, so this expects
        // a database that has none of them yet. h() compares their SQL verbatim, newlines and
        // eight-space indentation included.
        db.H("CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
        db.H("CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
        db.H("CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
        db.H("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room keeps this single row at id 42 and compares its hash with the one built into the
        // app when the database is opened. The string has to change together with any statement
        // above.
        db.H("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc5c636ba8027866dbf87040257dd93c')");
    }

    private void d(androidx.appcompat.view.menu.o menu) {
    }

    private void g(androidx.appcompat.view.menu.o menu) {
    }

    // Compares every table and view found in the database with the schema this app expects.
    public static D h(androidx.sqlite.db.framework.c db) {
        // The second argument follows the column's place in the table's PRIMARY KEY in b(), 0 for
        // columns outside it. For example, video_list_entry uses 1, 2, 3 for user_id, publish_id,
        // relative_path. The last argument is true exactly for the NOT NULL columns. Reordering a
        // key or changing nullability in b() needs the same change here.
        HashMap userColumns = new HashMap(1);
        userColumns.put("user_id", new androidx.room.util.i("user_id", 1, 1, "TEXT", null, true));
        HashSet userForeignKeys = new HashSet(0);
        HashSet userIndices = new HashSet(1);
        userIndices.add(new androidx.room.util.k("index_user_user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        l userExpected = new l("user", userColumns, userForeignKeys, userIndices);
        l userFound = l.a(db, "user");
        // Checking stops at the first table that differs. The message names only that table with
        // its expected and found descriptions, and later tables and views are not examined.
        if (!userExpected.equals(userFound)) {
            return new D(false, t.q("user(com.mh.readanywhere.database.entities.UserEntity).\n Expected:\n", userExpected, "\n Found:\n", userFound), 1);
        }
        HashMap entryColumns = new HashMap(14);
        entryColumns.put("id", new androidx.room.util.i("id", 1, 1, "TEXT", null, true));
        entryColumns.put("status", new androidx.room.util.i("status", 0, 1, "TEXT", "NULL", false));
        entryColumns.put("points", new androidx.room.util.i("points", 0, 1, "TEXT", "NULL", false));
        entryColumns.put("points_possible", new androidx.room.util.i("points_possible", 0, 1, "TEXT", "NULL", false));
        entryColumns.put("is_late", new androidx.room.util.i("is_late", 0, 1, "INTEGER", "NULL", false));
        entryColumns.put("is_past_due", new androidx.room.util.i("is_past_due", 0, 1, "INTEGER", "NULL", false));
        entryColumns.put("is_extra_credit", new androidx.room.util.i("is_extra_credit", 0, 1, "INTEGER", "NULL", false));
        entryColumns.put("service", new androidx.room.util.i("service", 0, 1, "TEXT", null, true));
        entryColumns.put("title", new androidx.room.util.i("title", 0, 1, "TEXT", null, false));
        entryColumns.put("type", new androidx.room.util.i("type", 0, 1, "TEXT", null, false));
        entryColumns.put("start_date", new androidx.room.util.i("start_date", 0, 1, "TEXT", null, false));
        entryColumns.put("due_date", new androidx.room.util.i("due_date", 0, 1, "TEXT", null, false));
        entryColumns.put("late_submission_date", new androidx.room.util.i("late_submission_date", 0, 1, "TEXT", "NULL", false));
        entryColumns.put("download_restrictions", new androidx.room.util.i("download_restrictions", 0, 1, "TEXT", null, true));
        HashSet entryForeignKeys = new HashSet(0);
        HashSet entryIndices = new HashSet(1);
        entryIndices.add(new androidx.room.util.k("index_assignment_entry_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        l entryExpected = new l("assignment_entry", entryColumns, entryForeignKeys, entryIndices);
        l entryFound = l.a(db, "assignment_entry");
        if (!entryExpected.equals(entryFound)) {
            return new D(false, t.q("assignment_entry(com.mh.readanywhere.database.entities.AssignmentEntryEntity).\n Expected:\n", entryExpected, "\n Found:\n", entryFound), 1);
        }
        HashMap infoColumns = new HashMap(8);
        infoColumns.put("content_id", new androidx.room.util.i("content_id", 1, 1, "TEXT", null, true));
        infoColumns.put("assessment_state_context_id", new androidx.room.util.i("assessment_state_context_id", 0, 1, "TEXT", null, true));
        infoColumns.put("epub_publish_id", new androidx.room.util.i("epub_publish_id", 0, 1, "TEXT", null, true));
        infoColumns.put("progress_sync_url", new androidx.room.util.i("progress_sync_url", 0, 1, "TEXT", null, true));
        infoColumns.put("assignment_entry_id", new androidx.room.util.i("assignment_entry_id", 2, 1, "TEXT", null, true));
        infoColumns.put("completion_state", new androidx.room.util.i("completion_state", 0, 1, "TEXT", null, true));
        infoColumns.put("initial_assessment_state_syncId", new androidx.room.util.i("initial_assessment_state_syncId", 0, 1, "TEXT", null, false));
        infoColumns.put("initial_assessment_state_statePath", new androidx.room.util.i("initial_assessment_state_statePath", 0, 1, "TEXT", null, false));
        HashSet infoForeignKeys = new HashSet(0);
        HashSet infoIndices = new HashSet(1);
        infoIndices.add(new androidx.room.util.k("index_assignment_info_content_id_assignment_entry_id", false, Arrays.asList("content_id", "assignment_entry_id"), Arrays.asList("ASC", "ASC")));
        l infoExpected = new l("assignment_info", infoColumns, infoForeignKeys, infoIndices);
        l infoFound = l.a(db, "assignment_info");
        if (!infoExpected.equals(infoFound)) {
            return new D(false, t.q("assignment_info(com.mh.readanywhere.database.entities.AssignmentInfoEntity).\n Expected:\n", infoExpected, "\n Found:\n", infoFound), 1);
        }
        HashMap contentColumns = new HashMap(10);
        contentColumns.put("content_id", new androidx.room.util.i("content_id", 1, 1, "TEXT", null, true));
        contentColumns.put("assignment_mode", new androidx.room.util.i("assignment_mode", 0, 1, "TEXT", null, true));
        contentColumns.put("assets_auth_url", new androidx.room.util.i("assets_auth_url", 0, 1, "TEXT", null, false));
        contentColumns.put("bookless", new androidx.room.util.i("bookless", 0, 1, "INTEGER", null, true));
        contentColumns.put("topic_overview_map", new androidx.room.util.i("topic_overview_map", 0, 1, "TEXT", null, false));
        contentColumns.put("special_character_palette_language", new androidx.room.util.i("special_character_palette_language", 0, 1, "TEXT", null, false));
        contentColumns.put("assignment_type", new androidx.room.util.i("assignment_type", 0, 1, "TEXT", null, true));
        contentColumns.put("content_publish_id", new androidx.room.util.i("content_publish_id", 0, 1, "TEXT", null, false));
        contentColumns.put("assignment_id", new androidx.room.util.i("assignment_id", 2, 1, "TEXT", null, true));
        contentColumns.put("ignoreSpelling", new androidx.room.util.i("ignoreSpelling", 0, 1, "INTEGER", "0", true));
        HashSet contentForeignKeys = new HashSet(0);
        HashSet contentIndices = new HashSet(1);
        contentIndices.add(new androidx.room.util.k("index_assignment_content_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        l contentExpected = new l("assignment_content", contentColumns, contentForeignKeys, contentIndices);
        l contentFound = l.a(db, "assignment_content");
        if (!contentExpected.equals(contentFound)) {
            return new D(false, t.q("assignment_content(com.mh.readanywhere.database.entities.AssignmentContentEntity).\n Expected:\n", contentExpected, "\n Found:\n", contentFound), 1);
        }
        HashMap itemColumns = new HashMap(7);
        itemColumns.put("assessment_item_id", new androidx.room.util.i("assessment_item_id", 1, 1, "TEXT", null, true));
        itemColumns.put("data", new androidx.room.util.i("data", 0, 1, "TEXT", null, false));
        itemColumns.put("type", new androidx.room.util.i("type", 0, 1, "TEXT", null, true));
        itemColumns.put("assets", new androidx.room.util.i("assets", 0, 1, "TEXT", null, true));
        itemColumns.put("schema_revision", new androidx.room.util.i("schema_revision", 0, 1, "INTEGER", null, false));
        itemColumns.put("schema_type", new androidx.room.util.i("schema_type", 0, 1, "TEXT", null, false));
        itemColumns.put("schema_version", new androidx.room.util.i("schema_version", 0, 1, "INTEGER", null, false));
        HashSet itemForeignKeys = new HashSet(0);
        HashSet itemIndices = new HashSet(1);
        itemIndices.add(new androidx.room.util.k("index_assessment_item_assessment_item_id", false, Arrays.asList("assessment_item_id"), Arrays.asList("ASC")));
        l itemExpected = new l("assessment_item", itemColumns, itemForeignKeys, itemIndices);
        l itemFound = l.a(db, "assessment_item");
        if (!itemExpected.equals(itemFound)) {
            return new D(false, t.q("assessment_item(com.mh.readanywhere.database.entities.AssessmentItemEntity).\n Expected:\n", itemExpected, "\n Found:\n", itemFound), 1);
        }
        HashMap assetColumns = new HashMap(14);
        assetColumns.put("asset_id", new androidx.room.util.i("asset_id", 1, 1, "TEXT", null, true));
        assetColumns.put("path", new androidx.room.util.i("path", 0, 1, "TEXT", null, true));
        assetColumns.put("type", new androidx.room.util.i("type", 0, 1, "TEXT", null, true));
        assetColumns.put("title", new androidx.room.util.i("title", 0, 1, "TEXT", null, false));
        assetColumns.put("alt_text", new androidx.room.util.i("alt_text", 0, 1, "TEXT", null, false));
        assetColumns.put("file_name", new androidx.room.util.i("file_name", 0, 1, "TEXT", null, true));
        assetColumns.put("long_text", new androidx.room.util.i("long_text", 0, 1, "TEXT", null, false));
        assetColumns.put("extension", new androidx.room.util.i("extension", 0, 1, "TEXT", null, false));
        assetColumns.put("download_url", new androidx.room.util.i("download_url", 0, 1, "TEXT", null, false));
        assetColumns.put("transcript_text", new androidx.room.util.i("transcript_text", 0, 1, "TEXT", null, false));
        assetColumns.put("attributes_width", new androidx.room.util.i("attributes_width", 0, 1, "REAL", null, false));
        assetColumns.put("attributes_height", new androidx.room.util.i("attributes_height", 0, 1, "REAL", null, false));
        assetColumns.put("attributes_mime", new androidx.room.util.i("attributes_mime", 0, 1, "TEXT", null, false));
        assetColumns.put("metadata_credit", new androidx.room.util.i("metadata_credit", 0, 1, "TEXT", null, false));
        HashSet assetForeignKeys = new HashSet(0);
        HashSet assetIndices = new HashSet(1);
        assetIndices.add(new androidx.room.util.k("index_assignment_asset_asset_id", false, Arrays.asList("asset_id"), Arrays.asList("ASC")));
        l assetExpected = new l("assignment_asset", assetColumns, assetForeignKeys, assetIndices);
        l assetFound = l.a(db, "assignment_asset");
        if (!assetExpected.equals(assetFound)) {
            return new D(false, t.q("assignment_asset(com.mh.readanywhere.database.entities.AssignmentAssetEntity).\n Expected:\n", assetExpected, "\n Found:\n", assetFound), 1);
        }
        HashMap objectiveColumns = new HashMap(4);
        objectiveColumns.put("learning_objective_id", new androidx.room.util.i("learning_objective_id", 1, 1, "INTEGER", null, true));
        objectiveColumns.put("name", new androidx.room.util.i("name", 0, 1, "TEXT", null, true));
        objectiveColumns.put("selected_content", new androidx.room.util.i("selected_content", 0, 1, "TEXT", null, false));
        objectiveColumns.put("learning_resources", new androidx.room.util.i("learning_resources", 0, 1, "TEXT", null, false));
        HashSet objectiveForeignKeys = new HashSet(0);
        HashSet objectiveIndices = new HashSet(1);
        objectiveIndices.add(new androidx.room.util.k("index_learning_objective_learning_objective_id", false, Arrays.asList("learning_objective_id"), Arrays.asList("ASC")));
        l objectiveExpected = new l("learning_objective", objectiveColumns, objectiveForeignKeys, objectiveIndices);
        l objectiveFound = l.a(db, "learning_objective");
        if (!objectiveExpected.equals(objectiveFound)) {
            return new D(false, t.q("learning_objective(com.mh.readanywhere.database.entities.AssignmentLearningObjectiveEntity).\n Expected:\n", objectiveExpected, "\n Found:\n", objectiveFound), 1);
        }
        HashMap resourceColumns = new HashMap(2);
        resourceColumns.put("learning_resource_id", new androidx.room.util.i("learning_resource_id", 1, 1, "TEXT", null, true));
        resourceColumns.put("type", new androidx.room.util.i("type", 0, 1, "TEXT", null, false));
        HashSet resourceForeignKeys = new HashSet(0);
        HashSet resourceIndices = new HashSet(1);
        resourceIndices.add(new androidx.room.util.k("index_learning_resources_learning_resource_id", false, Arrays.asList("learning_resource_id"), Arrays.asList("ASC")));
        l resourceExpected = new l("learning_resources", resourceColumns, resourceForeignKeys, resourceIndices);
        l resourceFound = l.a(db, "learning_resources");
        if (!resourceExpected.equals(resourceFound)) {
            return new D(false, t.q("learning_resources(com.mh.readanywhere.database.entities.AssignmentLearningResourceEntity).\n Expected:\n", resourceExpected, "\n Found:\n", resourceFound), 1);
        }
        HashMap publishColumns = new HashMap(5);
        publishColumns.put("publish_id", new androidx.room.util.i("publish_id", 1, 1, "TEXT", null, true));
        publishColumns.put("cover_image_url", new androidx.room.util.i("cover_image_url", 0, 1, "TEXT", null, true));
        publishColumns.put("resource_type", new androidx.room.util.i("resource_type", 0, 1, "TEXT", null, false));
        publishColumns.put("search_metadata_url", new androidx.room.util.i("search_metadata_url", 0, 1, "TEXT", null, true));
        publishColumns.put("chunks", new androidx.room.util.i("chunks", 0, 1, "TEXT", "''", true));
        HashSet publishForeignKeys = new HashSet(0);
        HashSet publishIndices = new HashSet(1);
        publishIndices.add(new androidx.room.util.k("index_assignment_publish_publish_id", false, Arrays.asList("publish_id"), Arrays.asList("ASC")));
        l publishExpected = new l("assignment_publish", publishColumns, publishForeignKeys, publishIndices);
        l publishFound = l.a(db, "assignment_publish");
        if (!publishExpected.equals(publishFound)) {
            return new D(false, t.q("assignment_publish(com.mh.readanywhere.database.entities.AssignmentPublishEntity).\n Expected:\n", publishExpected, "\n Found:\n", publishFound), 1);
        }
        HashMap contentAssetColumns = new HashMap(2);
        contentAssetColumns.put("content_id", new androidx.room.util.i("content_id", 1, 1, "TEXT", null, true));
        contentAssetColumns.put("asset_id", new androidx.room.util.i("asset_id", 2, 1, "TEXT", null, true));
        HashSet contentAssetForeignKeys = new HashSet(0);
        HashSet contentAssetIndices = new HashSet(2);
        contentAssetIndices.add(new androidx.room.util.k("index_cross_ref_content_asset_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        contentAssetIndices.add(new androidx.room.util.k("index_cross_ref_content_asset_asset_id", false, Arrays.asList("asset_id"), Arrays.asList("ASC")));
        l contentAssetExpected = new l("cross_ref_content_asset", contentAssetColumns, contentAssetForeignKeys, contentAssetIndices);
        l contentAssetFound = l.a(db, "cross_ref_content_asset");
        if (!contentAssetExpected.equals(contentAssetFound)) {
            return new D(false, t.q("cross_ref_content_asset(com.mh.readanywhere.database.relationships.ContentAssetsCrossRef).\n Expected:\n", contentAssetExpected, "\n Found:\n", contentAssetFound), 1);
        }
        HashMap contentObjectiveColumns = new HashMap(2);
        contentObjectiveColumns.put("content_id", new androidx.room.util.i("content_id", 1, 1, "TEXT", null, true));
        contentObjectiveColumns.put("learning_objective_id", new androidx.room.util.i("learning_objective_id", 2, 1, "INTEGER", null, true));
        HashSet contentObjectiveForeignKeys = new HashSet(0);
        HashSet contentObjectiveIndices = new HashSet(2);
        contentObjectiveIndices.add(new androidx.room.util.k("index_cross_ref_content_learning_objective_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        contentObjectiveIndices.add(new androidx.room.util.k("index_cross_ref_content_learning_objective_learning_objective_id", false, Arrays.asList("learning_objective_id"), Arrays.asList("ASC")));
        l contentObjectiveExpected = new l("cross_ref_content_learning_objective", contentObjectiveColumns, contentObjectiveForeignKeys, contentObjectiveIndices);
        l contentObjectiveFound = l.a(db, "cross_ref_content_learning_objective");
        if (!contentObjectiveExpected.equals(contentObjectiveFound)) {
            return new D(false, t.q("cross_ref_content_learning_objective(com.mh.readanywhere.database.relationships.ContentLearningObjectiveCrossRef).\n Expected:\n", contentObjectiveExpected, "\n Found:\n", contentObjectiveFound), 1);
        }
        HashMap contentResourceColumns = new HashMap(2);
        contentResourceColumns.put("content_id", new androidx.room.util.i("content_id", 1, 1, "TEXT", null, true));
        contentResourceColumns.put("learning_resource_id", new androidx.room.util.i("learning_resource_id", 2, 1, "TEXT", null, true));
        HashSet contentResourceForeignKeys = new HashSet(0);
        HashSet contentResourceIndices = new HashSet(2);
        contentResourceIndices.add(new androidx.room.util.k("index_cross_ref_content_learning_resource_content_id", false, Arrays.asList("content_id"), Arrays.asList("ASC")));
        contentResourceIndices.add(new androidx.room.util.k("index_cross_ref_content_learning_resource_learning_resource_id", false, Arrays.asList("learning_resource_id"), Arrays.asList("ASC")));
        l contentResourceExpected = new l("cross_ref_content_learning_resource", contentResourceColumns, contentResourceForeignKeys, contentResourceIndices);
        l contentResourceFound = l.a(db, "cross_ref_content_learning_resource");
        if (!contentResourceExpected.equals(contentResourceFound)) {
            return new D(false, t.q("cross_ref_content_learning_resource(com.mh.readanywhere.database.relationships.ContentLearningResourceCrossRef).\n Expected:\n", contentResourceExpected, "\n Found:\n", contentResourceFound), 1);
        }
        HashMap objectiveItemColumns = new HashMap(2);
        objectiveItemColumns.put("learning_objective_id", new androidx.room.util.i("learning_objective_id", 1, 1, "INTEGER", null, true));
        objectiveItemColumns.put("assessment_item_id", new androidx.room.util.i("assessment_item_id", 2, 1, "TEXT", null, true));
        HashSet objectiveItemForeignKeys = new HashSet(0);
        HashSet objectiveItemIndices = new HashSet(2);
        objectiveItemIndices.add(new androidx.room.util.k("index_cross_ref_learning_objective_assessment_item_learning_objective_id", false, Arrays.asList("learning_objective_id"), Arrays.asList("ASC")));
        objectiveItemIndices.add(new androidx.room.util.k("index_cross_ref_learning_objective_assessment_item_assessment_item_id", false, Arrays.asList("assessment_item_id"), Arrays.asList("ASC")));
        l objectiveItemExpected = new l("cross_ref_learning_objective_assessment_item", objectiveItemColumns, objectiveItemForeignKeys, objectiveItemIndices);
        l objectiveItemFound = l.a(db, "cross_ref_learning_objective_assessment_item");
        if (!objectiveItemExpected.equals(objectiveItemFound)) {
            return new D(false, t.q("cross_ref_learning_objective_assessment_item(com.mh.readanywhere.database.relationships.LearningObjectiveAssessmentItemCrossRef).\n Expected:\n", objectiveItemExpected, "\n Found:\n", objectiveItemFound), 1);
        }
        HashMap resourcePublishColumns = new HashMap(2);
        resourcePublishColumns.put("learning_resource_id", new androidx.room.util.i("learning_resource_id", 1, 1, "TEXT", null, true));
        resourcePublishColumns.put("publish_id", new androidx.room.util.i("publish_id", 2, 1, "TEXT", null, true));
        HashSet resourcePublishForeignKeys = new HashSet(0);
        HashSet resourcePublishIndices = new HashSet(2);
        resourcePublishIndices.add(new androidx.room.util.k("index_cross_ref_learning_resource_publish_learning_resource_id", false, Arrays.asList("learning_resource_id"), Arrays.asList("ASC")));
        resourcePublishIndices.add(new androidx.room.util.k("index_cross_ref_learning_resource_publish_publish_id", false, Arrays.asList("publish_id"), Arrays.asList("ASC")));
        l resourcePublishExpected = new l("cross_ref_learning_resource_publish", resourcePublishColumns, resourcePublishForeignKeys, resourcePublishIndices);
        l resourcePublishFound = l.a(db, "cross_ref_learning_resource_publish");
        if (!resourcePublishExpected.equals(resourcePublishFound)) {
            return new D(false, t.q("cross_ref_learning_resource_publish(com.mh.readanywhere.database.relationships.LearningResourcePublishCrossRef).\n Expected:\n", resourcePublishExpected, "\n Found:\n", resourcePublishFound), 1);
        }
        HashMap userAssignmentColumns = new HashMap(2);
        userAssignmentColumns.put("user_id", new androidx.room.util.i("user_id", 1, 1, "TEXT", null, true));
        userAssignmentColumns.put("assignment_id", new androidx.room.util.i("assignment_id", 2, 1, "TEXT", null, true));
        HashSet userAssignmentForeignKeys = new HashSet(0);
        HashSet userAssignmentIndices = new HashSet(2);
        userAssignmentIndices.add(new androidx.room.util.k("index_cross_ref_user_id_assignment_user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        userAssignmentIndices.add(new androidx.room.util.k("index_cross_ref_user_id_assignment_assignment_id", false, Arrays.asList("assignment_id"), Arrays.asList("ASC")));
        l userAssignmentExpected = new l("cross_ref_user_id_assignment", userAssignmentColumns, userAssignmentForeignKeys, userAssignmentIndices);
        l userAssignmentFound = l.a(db, "cross_ref_user_id_assignment");
        if (!userAssignmentExpected.equals(userAssignmentFound)) {
            return new D(false, t.q("cross_ref_user_id_assignment(com.mh.readanywhere.database.relationships.UserIdAssignmentCrossRef).\n Expected:\n", userAssignmentExpected, "\n Found:\n", userAssignmentFound), 1);
        }
        HashMap downloadColumns = new HashMap(3);
        downloadColumns.put("download_id", new androidx.room.util.i("download_id", 1, 1, "TEXT", null, true));
        downloadColumns.put("assignment_id", new androidx.room.util.i("assignment_id", 2, 1, "TEXT", null, true));
        downloadColumns.put("download_progress", new androidx.room.util.i("download_progress", 0, 1, "INTEGER", null, true));
        HashSet downloadForeignKeys = new HashSet(0);
        // downloads and video_list_entry get no index in b(), so their expected index sets are
        // empty. Any index added there needs a matching entry here.
        HashSet downloadIndices = new HashSet(0);
        l downloadExpected = new l("downloads", downloadColumns, downloadForeignKeys, downloadIndices);
        l downloadFound = l.a(db, "downloads");
        if (!downloadExpected.equals(downloadFound)) {
            return new D(false, t.q("downloads(com.mh.readanywhere.database.entities.DownloadEntity).\n Expected:\n", downloadExpected, "\n Found:\n", downloadFound), 1);
        }
        HashMap videoEntryColumns = new HashMap(5);
        videoEntryColumns.put("user_id", new androidx.room.util.i("user_id", 1, 1, "TEXT", null, true));
        videoEntryColumns.put("publish_id", new androidx.room.util.i("publish_id", 2, 1, "TEXT", null, true));
        videoEntryColumns.put("relative_path", new androidx.room.util.i("relative_path", 3, 1, "TEXT", null, true));
        videoEntryColumns.put("path_prefix", new androidx.room.util.i("path_prefix", 0, 1, "TEXT", null, true));
        videoEntryColumns.put("secure_url", new androidx.room.util.i("secure_url", 0, 1, "TEXT", null, true));
        HashSet videoEntryForeignKeys = new HashSet(0);
        HashSet videoEntryIndices = new HashSet(0);
        l videoEntryExpected = new l("video_list_entry", videoEntryColumns, videoEntryForeignKeys, videoEntryIndices);
        l videoEntryFound = l.a(db, "video_list_entry");
        if (!videoEntryExpected.equals(videoEntryFound)) {
            return new D(false, t.q("video_list_entry(com.mh.readanywhere.database.entities.videolist.VideoListEntryEntity).\n Expected:\n", videoEntryExpected, "\n Found:\n", videoEntryFound), 1);
        }
        // Views are matched by their full CREATE VIEW text, which must equal the string in b()
        // character for character.
        m objectiveViewExpected = new m("learning_objective_with_assessment_items", "CREATE VIEW `learning_objective_with_assessment_items` AS SELECT DISTINCT learning_objective.*\n        FROM cross_ref_learning_objective_assessment_item as junction\n        INNER JOIN assessment_item on junction.assessment_item_id = assessment_item.assessment_item_id\n        INNER JOIN learning_objective on junction.learning_objective_id = learning_objective.learning_objective_id");
        m objectiveViewFound = m.a(db, "learning_objective_with_assessment_items");
        if (!objectiveViewExpected.equals(objectiveViewFound)) {
            return new D(false, "learning_objective_with_assessment_items(com.mh.readanywhere.database.relationships.LearningObjectiveDetails).\n Expected:\n" + objectiveViewExpected + "\n Found:\n" + objectiveViewFound, 1);
        }
        m resourceViewExpected = new m("learning_resources_with_publish_details", "CREATE VIEW `learning_resources_with_publish_details` AS SELECT learning_resources.*\n        FROM cross_ref_learning_resource_publish as junction\n        INNER JOIN learning_resources on junction.learning_resource_id = learning_resources.learning_resource_id\n        INNER JOIN assignment_publish on junction.publish_id = assignment_publish.publish_id");
        m resourceViewFound = m.a(db, "learning_resources_with_publish_details");
        if (!resourceViewExpected.equals(resourceViewFound)) {
            return new D(false, "learning_resources_with_publish_details(com.mh.readanywhere.database.relationships.LearningResourceDetails).\n Expected:\n" + resourceViewExpected + "\n Found:\n" + resourceViewFound, 1);
        }
        m userAssignmentsViewExpected = new m("user_assignments", "CREATE VIEW `user_assignments` AS SELECT assignment_entry.*, user.*\n        FROM cross_ref_user_id_assignment as junction\n        INNER JOIN assignment_entry ON junction.assignment_id = assignment_entry.id\n        INNER JOIN user ON junction.user_id = user.user_id");
        m userAssignmentsViewFound = m.a(db, "user_assignments");
        if (!userAssignmentsViewExpected.equals(userAssignmentsViewFound)) {
            return new D(false, "user_assignments(com.mh.readanywhere.database.relationships.UserAssignmentView).\n Expected:\n" + userAssignmentsViewExpected + "\n Found:\n" + userAssignmentsViewFound, 1);
        }
        // Reached only when every table and view matches.
        return new D(true, null, 1);
    }

    public static i i(int value) {
        return new i(com.google.crypto.tink.util.a.a(K.a(value)), 14);
    }

    /**
     * Adds system insets to a NavigationRailView's padding. Top, bottom and start each use the
     * rail's own Boolean when it is set and fall back to getFitsSystemWindows when it is null. The
     * end padding is never changed, and the insets are returned as received.
     */
    @Override
    public G0 a(View view, G0 insets, com.google.android.material.internal.K padding) {
        androidx.core.graphics.b systemInsets = insets.a.f(519);
        NavigationRailView railView = (NavigationRailView) this.s;
        Boolean topSetting = railView.z0;
        boolean fitTop;
        if (topSetting != null) {
            fitTop = topSetting;
        } else {
            WeakHashMap viewCompatState = V.a;
            fitTop = railView.getFitsSystemWindows();
        }
        if (fitTop) {
            padding.b += systemInsets.b;
        }

        Boolean bottomSetting = railView.A0;
        boolean fitBottom;
        if (bottomSetting != null) {
            fitBottom = bottomSetting;
        } else {
            WeakHashMap viewCompatState = V.a;
            fitBottom = railView.getFitsSystemWindows();
        }
        if (fitBottom) {
            padding.d += systemInsets.d;
        }

        Boolean startSetting = railView.B0;
        boolean fitStart;
        if (startSetting != null) {
            fitStart = startSetting;
        } else {
            WeakHashMap viewCompatState = V.a;
            fitStart = railView.getFitsSystemWindows();
        }
        if (fitStart) {
            if (L.e(view)) {
                padding.a += systemInsets.c;
            } else {
                padding.a += systemInsets.a;
            }
        }

        int start = padding.a;
        int top = padding.b;
        int end = padding.c;
        int bottom = padding.d;
        WeakHashMap viewCompatState = V.a;
        // setPaddingRelative takes start, top, end, bottom, which is why a, b, c, d are read in
        // that order. For example, a top padding of 8 with a top inset of 24 becomes 32.
        view.setPaddingRelative(start, top, end, bottom);
        return insets;
    }

    /**
     * Dismisses a swipeable view at once. When behavior.w(view) allows it, the view is moved a
     * full width sideways, made fully transparent and reported as handled. Otherwise nothing
     * changes and false is returned.
     */
    @Override
    public boolean c(View view) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.s;
        if (behavior.w(view)) {
            WeakHashMap viewCompatState = V.a;
            boolean rtl = view.getLayoutDirection() == 1;

            int swipeDirection = behavior.X;
            int direction;
            // Layout direction 1 is right-to-left. Swipe direction 0 under RTL, or 1 under LTR,
            // moves the view left; every other combination moves it right. For example, a 300 px
            // wide view with X 1 in LTR is offset by -300.
            if (swipeDirection == 0 && rtl || swipeDirection == 1 && !rtl) {
                direction = -1;
            } else {
                direction = 1;
            }

            view.offsetLeftAndRight(view.getWidth() * direction);
            view.setAlpha(0.0F);
            return true;
        }

        return false;
    }

    /**
     * Kind 27 updates the deck of a fill-in result, and every other kind the deck of a scored
     * answer result. Both copy the two flags onto the deck unchanged.
     */
    @Override
    public void canAfterScroll(boolean prevAllowed, boolean nextAllowed) {
        ProbeCardDeck deck;
        switch (this.f) {
            case 27:
                deck = ProbeCardFillInResult.deckOfResult((ProbeCardFillInResult) this.s);
                deck.prevSwipeAllowed = prevAllowed;
                deck.nextSwipeAllowed = nextAllowed;
                break;
            default:
                deck = ProbeCardScoredAnswerResult.deckOf((ProbeCardScoredAnswerResult) this.s);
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
        switch (this.f) {
            case 27:
                deck = ProbeCardFillInResult.deckOfResultCard((ProbeCardFillInResult) this.s);
                deck.prevSwipeAllowed = false;
                deck.nextSwipeAllowed = false;
                break;
            default:
                deck = ProbeCardScoredAnswerResult.deckOfResult((ProbeCardScoredAnswerResult) this.s);
                deck.prevSwipeAllowed = false;
                deck.nextSwipeAllowed = false;
                break;
        }
    }

    /**
     * Work is posted with runOnUiThread, so it runs on the activity's UI thread whichever thread
     * calls this. For kinds other than 20, s must be the padding object. Its values are passed to
     * w0 as top, end, bottom, start, not in setPaddingRelative order.
     */
    @Override
    public void performOnProbeActivity(ProbeActivity activity) {
        switch (this.f) {
            case 20:
                activity.runOnUiThread(new P(this, 24));
                break;
            default:
                com.google.android.material.internal.K padding = (com.google.android.material.internal.K) this.s;
                Integer top = padding.b;
                Integer end = padding.c;
                Integer bottom = padding.d;
                Integer start = padding.a;
                activity.runOnUiThread(new w0(activity, top, end, bottom, start));
                break;
        }
    }

    /**
     * Returns false for every kind, so the selection is never reported as handled here. Kind 10
     * does nothing more. Other kinds close the renderer's left drawer when the NavigationView has
     * a listener, which must be a RendererNavigationListener for the cast to succeed.
     */
    @Override
    public boolean f(androidx.appcompat.view.menu.o menu, MenuItem item) {
        switch (this.f) {
            case 10:
                int navigationBarConstant = NavigationBarView.w0;
                NavigationBarView barView = (NavigationBarView) this.s;
                return false;
            default:
                com.google.android.material.navigation.k listener = ((NavigationView) this.s).B0;
                if (listener != null) {
                    RendererActivity.closeLeftDrawer2(((RendererNavigationListener) listener).activity);
                }
                return false;
        }
    }

    /**
     * Picks one of three inset handlers by kind: 0 for CollapsingToolbarLayout, 2 for the bottom
     * sheet dialog, and any other kind for ScrimInsetsFrameLayout.
     */
    @Override
    public G0 j(View view, G0 insets) {
        switch (this.f) {
            case 0: {
                CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) this.s;
                WeakHashMap viewCompatState = V.a;
                G0 newInsets;
                if (toolbarLayout.getFitsSystemWindows()) {
                    newInsets = insets;
                } else {
                    newInsets = null;
                }

                // A layout is requested only when the stored insets actually change. A toolbar
                // that does not fit system windows stores null, so later inset changes do not
                // relayout it.
                if (!Objects.equals(toolbarLayout.S0, newInsets)) {
                    toolbarLayout.S0 = newInsets;
                    toolbarLayout.requestLayout();
                }
                return insets.a.c();
            }
            case 2: {
                com.google.android.material.bottomsheet.f dialog = (com.google.android.material.bottomsheet.f) this.s;
                com.google.android.material.bottomsheet.e oldCallback = dialog.B0;
                // The old callback is unregistered before its replacement is built. The behavior
                // therefore holds at most one callback from this dialog across repeated inset
                // dispatches.
                if (oldCallback != null) {
                    dialog.Z.D1.remove(oldCallback);
                }

                com.google.android.material.bottomsheet.e newCallback = new com.google.android.material.bottomsheet.e(dialog.x0, insets);
                dialog.B0 = newCallback;
                newCallback.b(dialog.getWindow());
                BottomSheetBehavior behavior = dialog.Z;
                com.google.android.material.bottomsheet.e current = dialog.B0;
                ArrayList callbacks = behavior.D1;
                // The contains check keeps the same callback from being added twice.
                if (!callbacks.contains(current)) {
                    callbacks.add(current);
                }
                return insets;
            }
            default: {
                ScrimInsetsFrameLayout layout = (ScrimInsetsFrameLayout) this.s;
                // The rect is created on the first dispatch and reused for every later one.
                if (layout.s == null) {
                    layout.s = new Rect();
                }

                layout.s.set(insets.b(), insets.d(), insets.c(), insets.a());
                layout.e(insets);
                B0 impl = insets.a;
                // Drawing stays enabled only while layout.f is set and insets.a.k() differs from
                // androidx.core.graphics.b.e. The post below redraws on the next animation frame
                // with the new rect.
                layout.setWillNotDraw(impl.k().equals(androidx.core.graphics.b.e) || layout.f == null);
                WeakHashMap viewCompatState = V.a;
                layout.postInvalidateOnAnimation();
                return impl.c();
            }
        }
    }

    // Toggles fullscreen window flags and the matching system UI visibility.
    public void k(boolean fullscreen) {
        Window window = (Window) this.s;
        WindowManager.LayoutParams attributes;
        if (fullscreen) {
            attributes = window.getAttributes();
            // The off path clears the mask with -1153, which is ~1152, so exactly the bits set
            // here change and all other flags are kept. The attributes are written back through
            // setAttributes because editing the returned object alone does not update the window.
            attributes.flags |= 1152;
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(1);
        } else {
            attributes = window.getAttributes();
            attributes.flags &= -1153;
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * s must be a ProbeCardStackFragment.
     */
    @Override
    public void launchFragment(H fragment) {
        ((ProbeCardStackFragment) this.s).delegate.fragmentPresenter.presentFragment(fragment);
    }

    /**
     * s must be the RendererView of kind 24. The location is passed to showPage unchanged.
     */
    @Override
    public void onChangeLocation(long location) {
        ((RendererView) this.s).showPage(location);
    }

    /**
     * Kind 17 reports false to the ResultAction, and the outcome is dropped when that action is
     * null. Other kinds forward the error to the wrapped listener and then log.
     */
    @Override
    public void onEventSyncFailure(Exception error) {
        switch (this.f) {
            case 17:
                ResultAction action = (ResultAction) this.s;
                if (action != null) {
                    action.performAction(false);
                }
                break;
            default:
                ((com.landeto.avalonSdk.assessmentState.AssessmentSyncListener) this.s).onEventSyncFailure(error);
                LogInstrumentation.e(AvalonCore.getLogTag(), "syncAssignmentWithContext() onEventSyncFailure");
        }
    }

    /**
     * Kind 17 reports true to the ResultAction, and the outcome is dropped when that action is
     * null. Other kinds forward to the wrapped listener.
     */
    @Override
    public void onEventSyncSuccess() {
        switch (this.f) {
            case 17:
                ResultAction action = (ResultAction) this.s;
                if (action != null) {
                    action.performAction(true);
                }
                break;
            default:
                ((com.landeto.avalonSdk.assessmentState.AssessmentSyncListener) this.s).onEventSyncSuccess();
        }
    }

    /**
     * Transport failures reach handler.onError with the exception's localized message, which is null for
     * exceptions built without a message.
     */
    @Override
    public void onFailure(Call call, IOException error) {
        AssessmentStateSync sync = (AssessmentStateSync) this.s;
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
        boolean successful = response.isSuccessful();
        AssessmentStateSync.ResultHandler handler = ((AssessmentStateSync) this.s).resultHandler;
        if (successful) {
            ResponseBody body = response.body();
            String syncId = null;
            String bodyText;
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
                boolean empty = TextUtils.isEmpty(bodyText);
                AssessmentStateReceiver receiver = handler.receiver;
                if (empty) {
                    LogInstrumentation.e("L1", "No json response.");
                    receiver.onSyncError("No json response.");
                } else {
                    JSONObject json;
                    try {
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
                            syncId = json.getString("synchronizationId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (syncId == null) {
                            LogInstrumentation.e("L1", "New synchronization id is null, but current synchronization id isn't nil.");
                            receiver.onSyncError("New synchronization id is null, but current synchronization id isn't nil.");
                        } else {
                            String currentSyncId = handler.currentSynchronizationId;
                            // The server must hand back a new synchronizationId. An id equal to
                            // the one stored in handler.currentSynchronizationId is rejected and processing stops here.
                            // When handler.currentSynchronizationId is null, any non-null id is accepted.
                            if (currentSyncId != null && currentSyncId.equals(syncId)) {
                                LogInstrumentation.e("L1", "Synchronization id returned from server is not different from current synchronization id.");
                                receiver.onSyncError("Synchronization id returned from server is not different from current synchronization id.");
                                return;
                            }
                        }

                        try {
                            JSONObject state = json.getJSONObject("state");
                            receiver.onStateLoaded(CalculonEngine.getSharedInstance()
                                    .createAssessmentState(state == null ? state.toString()
                                    : JSONObjectInstrumentation.toString(state)), syncId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                LogInstrumentation.e(AssessmentStateSync.TAG, "Error on progress server:  status code " + response.code());
                handler.onError("Response status code was " + response.code());
            }
        } else {
            // Error bodies may or may not be JSON. Parsing is tried only to log them with a
            // two-space indent, and the raw text is logged when parsing fails.
            String bodyText = response.body().string();
            try {
                JSONObject json = new JSONObject(bodyText);
                LogInstrumentation.e(AssessmentStateSync.TAG, "Unsuccessful Sync: code " + response.code()
                        + "\nresponse: \n" + JSONObjectInstrumentation.toString(json, 2));
            } catch (JSONException e) {
                LogInstrumentation.e(AssessmentStateSync.TAG, "Unsuccessful Sync: code " + response.code()
                        + "\nresponse: \n" + bodyText);
            }
            // The report is the same whatever the body held, e.g. a 500 always yields "Response
            // status code was 500".
            handler.onError("Response status code was " + response.code());
        }
    }

    @Override
    public void onThrowErrorPrompt() {
        // Only logs; no prompt is shown.
        LogInstrumentation.e("i", "onThrowErrorPrompt() invoked, error encountered when trying to open a link");
    }

    @Override
    public void r(androidx.appcompat.view.menu.o menu) {
        // Menu mode changes are ignored.
    }
}
