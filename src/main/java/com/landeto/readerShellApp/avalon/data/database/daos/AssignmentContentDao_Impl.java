/*
 * Stores assignment contents and their links to assets, and reads one content back with everything
 * attached to it. Writes go through insert adapters, a delete by the content and assignment pair,
 * and three shared statements that executeUpdate binds and runs in a transaction. The read path
 * runs readAssignmentContent inside getAssignmentContent's transaction. It fetches the content row
 * first, because the publish lookup needs its content_publish_id, and then runs one query at a
 * time for assets, objectives, each objective's items, resources and each resource's publish.
 * Small read helpers each turn one cursor row into one entity, and only one cursor is open at a
 * time.
 */
package com.landeto.readerShellApp.avalon.data.database.daos;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.readerShellApp.models.Chunk;
import com.landeto.readerShellApp.avalon.data.database.Converters;
import com.landeto.readerShellApp.avalon.data.database.entities.AssessmentItemEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentAssetEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentContentEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentLearningObjectiveEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentLearningResourceEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentPublishEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.Attributes;
import com.landeto.readerShellApp.avalon.data.database.entities.MetadataDb;
import com.landeto.readerShellApp.avalon.data.database.entities.SelectedContent;
import com.landeto.readerShellApp.avalon.data.database.entities.Transcript;
import com.landeto.readerShellApp.avalon.data.database.relationships.AssignmentContent;
import com.landeto.readerShellApp.avalon.data.database.relationships.ContentAssetsCrossRef;
import com.landeto.readerShellApp.avalon.data.database.relationships.LearningObjectiveDetails;
import com.landeto.readerShellApp.avalon.data.database.relationships.LearningResourceDetails;
import com.landeto.smartfactory.air.model.AssetRef;
import com.landeto.smartfactory.air.model.Schema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room data access for assignment contents, in the form Room generates it, on the schema
 * AssignmentDatabase_Impl creates. A content row is keyed by content and assignment; its publish
 * is the assignment_publish row named by content_publish_id, and its assets, learning objectives
 * (with their assessment items) and learning resources (with their publish) come through the
 * cross_ref tables. getAssignmentContent reads all of them in one transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AssignmentContentDao_Impl implements AssignmentContentDao {
  // The database that runs every statement and transaction of this class.
  private final RoomDatabase __db;

  // Converts the map, list, enum and chunk columns to stored text and back; writes and reads share
  // this instance.
  private final Converters __converters = new Converters();

  // INSERT OR IGNORE: a content row that conflicts with a stored one is skipped and the stored
  // values stay, so inserting again with a new publish id keeps the old one;
  // updateContentWithPublish sets it.
  private final EntityInsertionAdapter<AssignmentContentEntity> __insertionAdapterOfAssignmentContentEntity;

  // Also INSERT OR IGNORE, so a link that conflicts with a stored one is skipped instead of
  // failing the batch.
  private final EntityInsertionAdapter<ContentAssetsCrossRef> __insertionAdapterOfContentAssetsCrossRef;

  // Matches both content_id and assignment_id, so the same content stored under another assignment
  // is kept.
  private final EntityDeletionOrUpdateAdapter<AssignmentContentEntity> __deletionAdapterOfAssignmentContentEntity;

  // Filters on content_id only, so it drops the asset links of that content for every assignment.
  private final SharedSQLiteStatement __preparedStmtOfDeleteContentAssetCrossRef;

  // Sets the publish on every row with that content id, whatever its assignment.
  private final SharedSQLiteStatement __preparedStmtOfUpdateContentWithPublish;

  // Removes all content rows of one assignment; it does not remove any rows in the cross_ref
  // tables.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public AssignmentContentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssignmentContentEntity = new EntityInsertionAdapter<AssignmentContentEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `assignment_content` (`content_id`,`assignment_mode`,`assets_auth_url`,`bookless`,`topic_overview_map`,`special_character_palette_language`,`assignment_type`,`content_publish_id`,`assignment_id`,`ignoreSpelling`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssignmentContentEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getAssignmentMode());
        bindNullable(statement, 3, entity.getAssetsAuthURL());
        // Booleans are stored as 1 or 0, and readContent treats any non-zero value as true.
        statement.bindLong(4, entity.isBookless() ? 1 : 0);
        final Map<String, Set<String>> _topicOverviewMap = (Map<String, Set<String>>) (Map<String, ?>) entity.getTopicOverviewMap();
        // A null map stays NULL; otherwise the converter writes text that readContent parses back
        // into the map.
        bindNullable(statement, 5, _topicOverviewMap == null ? null
            : __converters.mapOfStringsToSetsOfStringsToString(_topicOverviewMap));
        bindNullable(statement, 6, entity.getSpecialCharacterPaletteLanguage());
        statement.bindString(7, __converters.assignmentTypeToString(entity.getAssignmentType()));
        // A NULL publish id means the content has no publish, and readAssignmentContent then
        // leaves its publish null.
        bindNullable(statement, 8, entity.getPublishID());
        statement.bindString(9, entity.getAssignmentEntryId());
        statement.bindLong(10, entity.getIgnoreSpelling() ? 1 : 0);
      }
    };
    this.__insertionAdapterOfContentAssetsCrossRef = new EntityInsertionAdapter<ContentAssetsCrossRef>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `cross_ref_content_asset` (`content_id`,`asset_id`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ContentAssetsCrossRef entity) {
        statement.bindString(1, entity.getContentId());
        statement.bindString(2, entity.getAssetId());
      }
    };
    this.__deletionAdapterOfAssignmentContentEntity = new EntityDeletionOrUpdateAdapter<AssignmentContentEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `assignment_content` WHERE `content_id` = ? AND `assignment_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssignmentContentEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getAssignmentEntryId());
      }
    };
    this.__preparedStmtOfDeleteContentAssetCrossRef = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM cross_ref_content_asset WHERE content_id = ?";
      }
    };
    this.__preparedStmtOfUpdateContentWithPublish = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE assignment_content SET content_publish_id = ? WHERE content_id = ?";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM assignment_content WHERE assignment_id = ?";
      }
    };
  }

  // Binds SQL NULL for a missing string instead of passing null to bindString.
  private static void bindNullable(final SupportSQLiteStatement statement, final int index,
      final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final AssignmentContentEntity assignmentContent,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A conflicting row is skipped by INSERT OR IGNORE, and the transaction still commits
          // without an error.
          __insertionAdapterOfAssignmentContentEntity.insert(assignmentContent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAssignmentAssetCrossRef(final List<ContentAssetsCrossRef> contentAssetsCrossRef,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All links are written in one transaction; an exception rolls back the whole list.
          __insertionAdapterOfContentAssetsCrossRef.insert(contentAssetsCrossRef);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AssignmentContentEntity assignmentContentEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Deletes one content row by its pair; its asset links stay until
          // deleteContentAssetCrossRef removes them.
          __deletionAdapterOfAssignmentContentEntity.handle(assignmentContentEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteContentAssetCrossRef(final String withContentId,
      final Continuation<? super Unit> continuation) {
    return executeUpdate(__preparedStmtOfDeleteContentAssetCrossRef, continuation, withContentId);
  }

  @Override
  public Object updateContentWithPublish(final String withContentId, final String withPublishId,
      final Continuation<? super Unit> continuation) {
    // The order follows the UPDATE's placeholders: the publish id fills SET and the content id
    // fills WHERE. Swapping them would set the content id as the publish of a row whose content_id
    // equals the publish id, which usually matches nothing.
    return executeUpdate(__preparedStmtOfUpdateContentWithPublish, continuation, withPublishId,
        withContentId);
  }

  @Override
  public Object delete(final String assignmentId, final Continuation<? super Unit> continuation) {
    // Deletes by assignment id alone; content rows of other assignments are untouched.
    return executeUpdate(__preparedStmtOfDelete, continuation, assignmentId);
  }

  // Binds args to the shared statement in order and runs it once in a transaction; touching zero
  // rows is not an error.
  private Object executeUpdate(final SharedSQLiteStatement shared,
      final Continuation<? super Unit> continuation, final String... args) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire lends out the shared compiled statement, and the release in finally gives it
        // back even when the update throws.
        final SupportSQLiteStatement _stmt = shared.acquire();
        for (int i = 0; i < args.length; i++) {
          // Placeholders count from 1, so args[0] goes to position 1 and args[1] to position 2.
          bindNullable(_stmt, i + 1, args[i]);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          shared.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAssignmentContent(final String contentId, final String assignmentId,
      final Continuation<? super AssignmentContent> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Marked as a transaction because the result is assembled from many queries that should all
    // see the same state.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<AssignmentContent>() {
      @Override
      @Nullable
      public AssignmentContent call() throws Exception {
        // With all reads in one transaction, no write can land between the content row and the
        // rows read after it.
        __db.beginTransaction();
        try {
          final AssignmentContent _result = readAssignmentContent(contentId, assignmentId);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns null when no row matches both ids. Otherwise it returns the full AssignmentContent,
  // with empty lists where nothing is linked.
  @Nullable
  private AssignmentContent readAssignmentContent(final String contentId, final String assignmentId) throws IOException {
    final AssignmentContentEntity _content;
    final RoomSQLiteQuery _statement = query(
        "SELECT * FROM assignment_content WHERE content_id = ? AND assignment_id = ?",
        contentId, assignmentId);
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing content ends the read here, before any of the related queries run.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      _content = readContent(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }

    AssignmentPublishEntity _publish = null;
    // With no publish id the publish stays null; a publish id that matches no row also gives null.
    if (_content.getPublishID() != null) {
      final List<AssignmentPublishEntity> _publishes = readPublishes(
          "SELECT * FROM assignment_publish WHERE publish_id = ?", _content.getPublishID());
      _publish = _publishes.isEmpty() ? null : _publishes.get(0);
    }

    final List<AssignmentAssetEntity> _assets = new ArrayList<AssignmentAssetEntity>();
    // Assets are joined through the link table on content_id only, so the assignment id plays no
    // part in which assets are found.
    final RoomSQLiteQuery _assetQuery = query(
        "SELECT a.* FROM assignment_asset a INNER JOIN cross_ref_content_asset x"
            + " ON x.asset_id = a.asset_id WHERE x.content_id = ?", contentId);
    _cursor = DBUtil.query(__db, _assetQuery, false, null);
    try {
      while (_cursor.moveToNext()) {
        _assets.add(readAsset(_cursor));
      }
    } finally {
      _cursor.close();
      _assetQuery.release();
    }

    // Objective rows are collected, and their cursor closed, before any item query runs, so each
    // query has its own cursor and none overlap.
    final List<LearningObjectiveDetails> _objectives = new ArrayList<LearningObjectiveDetails>();
    final List<AssignmentLearningObjectiveEntity> _objectiveEntities = new ArrayList<AssignmentLearningObjectiveEntity>();
    final RoomSQLiteQuery _objectiveQuery = query(
        "SELECT o.* FROM learning_objective o INNER JOIN cross_ref_content_learning_objective x"
            + " ON x.learning_objective_id = o.learning_objective_id WHERE x.content_id = ?", contentId);
    _cursor = DBUtil.query(__db, _objectiveQuery, false, null);
    try {
      while (_cursor.moveToNext()) {
        _objectiveEntities.add(readObjective(_cursor));
      }
    } finally {
      _cursor.close();
      _objectiveQuery.release();
    }
    for (final AssignmentLearningObjectiveEntity _objective : _objectiveEntities) {
      final List<AssessmentItemEntity> _items = new ArrayList<AssessmentItemEntity>();
      // The objective id is an integer, so this query binds a long directly instead of using
      // query(), which binds only strings.
      final RoomSQLiteQuery _itemQuery = RoomSQLiteQuery.acquire(
          "SELECT i.* FROM assessment_item i INNER JOIN cross_ref_learning_objective_assessment_item x"
              + " ON x.assessment_item_id = i.assessment_item_id WHERE x.learning_objective_id = ?", 1);
      _itemQuery.bindLong(1, _objective.getLearningObjectiveId());
      _cursor = DBUtil.query(__db, _itemQuery, false, null);
      try {
        while (_cursor.moveToNext()) {
          _items.add(readAssessmentItem(_cursor));
        }
      } finally {
        _cursor.close();
        _itemQuery.release();
      }
      // An objective with no linked items is still returned, with an empty item list.
      _objectives.add(new LearningObjectiveDetails(_objective, _items));
    }

    final List<LearningResourceDetails> _resources = new ArrayList<LearningResourceDetails>();
    final List<AssignmentLearningResourceEntity> _resourceEntities = new ArrayList<AssignmentLearningResourceEntity>();
    final RoomSQLiteQuery _resourceQuery = query(
        "SELECT r.* FROM learning_resources r INNER JOIN cross_ref_content_learning_resource x"
            + " ON x.learning_resource_id = r.learning_resource_id WHERE x.content_id = ?", contentId);
    _cursor = DBUtil.query(__db, _resourceQuery, false, null);
    try {
      while (_cursor.moveToNext()) {
        // A NULL type stays null instead of going through the converter.
        final String _typeName = getStringOrNull(_cursor, "type");
        _resourceEntities.add(new AssignmentLearningResourceEntity(
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "learning_resource_id")),
            _typeName == null ? null : __converters.stringToLearningResourceType(_typeName)));
      }
    } finally {
      _cursor.close();
      _resourceQuery.release();
    }
    for (final AssignmentLearningResourceEntity _resource : _resourceEntities) {
      // A resource is shown through its publish; one without a publish row is left out.
      final List<AssignmentPublishEntity> _resourcePublishes = readPublishes(
          "SELECT p.* FROM assignment_publish p INNER JOIN cross_ref_learning_resource_publish x"
              + " ON x.publish_id = p.publish_id WHERE x.learning_resource_id = ?",
          _resource.getLearningResourceId());
      if (!_resourcePublishes.isEmpty()) {
        // When several publishes are linked to a resource, only the first row returned is kept.
        _resources.add(new LearningResourceDetails(_resource, _resourcePublishes.get(0)));
      }
    }

    // Example: a content with a publish id, two linked assets, one objective with three items and
    // no resources gives that publish, 2 assets, 1 objective with 3 items and an empty resource
    // list.
    return new AssignmentContent(_content, _publish, _assets, _objectives, _resources);
  }

  // Acquires a pooled query with one placeholder per argument, binding null as SQL NULL; the
  // caller must release it after closing the cursor.
  private static RoomSQLiteQuery query(final String sql, final String... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int i = 0; i < args.length; i++) {
      if (args[i] == null) {
        _statement.bindNull(i + 1);
      } else {
        _statement.bindString(i + 1, args[i]);
      }
    }
    return _statement;
  }

  // Maps every row of a one-argument publish query; it serves both the content's own publish and
  // each resource's publish.
  private List<AssignmentPublishEntity> readPublishes(final String sql, final String arg) {
    final RoomSQLiteQuery _statement = query(sql, arg);
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AssignmentPublishEntity> _result = new ArrayList<AssignmentPublishEntity>();
      while (_cursor.moveToNext()) {
        List<Chunk> _chunks = __converters.stringToListChunk(
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "chunks")));
        // A null from the chunk converter becomes an empty list, so every returned publish has a
        // chunk list.
        if (_chunks == null) {
          _chunks = Collections.emptyList();
        }
        _result.add(new AssignmentPublishEntity(
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "publish_id")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "cover_image_url")),
            getStringOrNull(_cursor, "resource_type"),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "search_metadata_url")),
            _chunks));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Rebuilds a content row: a NULL topic map stays null, and the boolean columns are true when
  // non-zero.
  private AssignmentContentEntity readContent(final Cursor _cursor) throws IOException {
    final String _topicOverview = getStringOrNull(_cursor, "topic_overview_map");
    final Map<String, Set<String>> _topicOverviewMap = _topicOverview == null ? null
        : __converters.stringToMapOfSetOfStringsToStrings(_topicOverview);
    AVAssignmentType _assignmentType = __converters.stringToAssignmentType(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "assignment_type")));
    // An assignment type the converter cannot map gives null and falls back to SMARTBOOK instead
    // of failing the read.
    if (_assignmentType == null) {
      _assignmentType = AVAssignmentType.SMARTBOOK;
    }
    return new AssignmentContentEntity(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "content_id")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "assignment_mode")),
        getStringOrNull(_cursor, "assets_auth_url"),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "bookless")) != 0,
        (Map) _topicOverviewMap,
        getStringOrNull(_cursor, "special_character_palette_language"),
        _assignmentType,
        getStringOrNull(_cursor, "content_publish_id"),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "assignment_id")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "ignoreSpelling")) != 0);
  }

  // Builds an asset the same way AssetDao_Impl.getAsset does: Transcript and Attributes always
  // exist, and MetadataDb exists only when a credit is stored.
  private static AssignmentAssetEntity readAsset(final Cursor _cursor) {
    final String _credit = getStringOrNull(_cursor, "metadata_credit");
    return new AssignmentAssetEntity(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "path")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "type")),
        getStringOrNull(_cursor, "title"),
        getStringOrNull(_cursor, "alt_text"),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "file_name")),
        getStringOrNull(_cursor, "long_text"),
        getStringOrNull(_cursor, "extension"),
        getStringOrNull(_cursor, "download_url"),
        new Transcript(getStringOrNull(_cursor, "transcript_text")),
        new Attributes(getDoubleOrNull(_cursor, "attributes_width"),
            getDoubleOrNull(_cursor, "attributes_height"),
            getStringOrNull(_cursor, "attributes_mime")),
        _credit == null ? null : new MetadataDb(_credit));
  }

  // Selected content and learning resources stay null when their columns are NULL; otherwise the
  // converters parse them.
  private AssignmentLearningObjectiveEntity readObjective(final Cursor _cursor) {
    final String _selectedContent = getStringOrNull(_cursor, "selected_content");
    final List<SelectedContent> _selected = _selectedContent == null ? null
        : __converters.stringToListSelectedContent(_selectedContent);
    final String _learningResources = getStringOrNull(_cursor, "learning_resources");
    final List<String> _resources = _learningResources == null ? null
        : __converters.stringToList(_learningResources);
    return new AssignmentLearningObjectiveEntity(
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "learning_objective_id")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")),
        _selected,
        _resources);
  }

  // The schema is null only when all three schema columns are NULL; a NULL type inside a present
  // schema becomes "".
  private AssessmentItemEntity readAssessmentItem(final Cursor _cursor) {
    final int _indexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_revision");
    final int _indexOfSchemaType = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_type");
    final int _indexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_version");
    final Schema _schema;
    if (_cursor.isNull(_indexOfRevision) && _cursor.isNull(_indexOfSchemaType)
        && _cursor.isNull(_indexOfVersion)) {
      _schema = null;
    } else {
      _schema = new Schema(_cursor.getInt(_indexOfRevision),
          _cursor.isNull(_indexOfSchemaType) ? "" : _cursor.getString(_indexOfSchemaType),
          _cursor.getInt(_indexOfVersion));
    }
    List<AssetRef> _assets = __converters.stringToListOfAssetRef(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "assets")));
    // A null asset list from the converter becomes an empty list, as in AssessmentItemDao_Impl.
    if (_assets == null) {
      _assets = Collections.emptyList();
    }
    return new AssessmentItemEntity(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_item_id")),
        getStringOrNull(_cursor, "data"),
        _schema,
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "type")),
        _assets);
  }

  // Reads a text column by name and maps SQL NULL to null; an unknown column name throws.
  private static String getStringOrNull(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  // Reads a REAL column as a boxed Double, so a NULL stays null for the Attributes of an asset.
  private static Double getDoubleOrNull(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getDouble(index);
  }
}
