/*
 * Persists publish records in the assignment_publish table through Room and exposes insert, bulk
 * insert, delete and lookup as suspending calls. An insert adapter and a delete adapter are built
 * once in the constructor over the shared RoomDatabase, and each write runs one of them inside its
 * own transaction via CoroutinesRoom.execute. The chunk list is turned into a single text column
 * by the Converters instance on write and parsed back on read. The lookup binds the publish id to
 * a pooled query, maps the first row into an entity or returns null, then releases the cursor and
 * the query.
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

import kotlin.coroutines.Continuation;

import com.landeto.readerShellApp.avalon.data.database.Converters;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentPublishEntity;
import com.landeto.readerShellApp.models.Chunk;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

public final class AssignmentPublishDao_Impl implements AssignmentPublishDao {
  private final RoomDatabase __db;

  /**
   * Reused by both the single and the list insert; bind fills parameters 1 to 5 in the order of
   * the column list in createQuery.
   */
  private final EntityInsertionAdapter<AssignmentPublishEntity> __insertionAdapterOfAssignmentPublishEntity;

  /**
   * Converts the chunk list to and from the text stored in the chunks column; a stored list reads
   * back equal only as far as these two conversions agree.
   */
  private final Converters __converters = new Converters();

  /**
   * Deletes by publish_id alone; the rest of the passed entity is not used.
   */
  private final EntityDeletionOrUpdateAdapter<AssignmentPublishEntity> __deletionAdapterOfAssignmentPublishEntity;

  public AssignmentPublishDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssignmentPublishEntity = new EntityInsertionAdapter<AssignmentPublishEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE turns an insert that collides with an existing key into a replacement, so a
        // stored publish is overwritten by a later insert.
        return "INSERT OR REPLACE INTO `assignment_publish` (`publish_id`,`cover_image_url`,`resource_type`,`search_metadata_url`,`chunks`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssignmentPublishEntity entity) {
        // Nullable string fields bind SQL NULL instead of a string when they are null.
        if (entity.getPublishID() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPublishID());
        }
        if (entity.getCoverImageURL() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCoverImageURL());
        }
        if (entity.getResourceType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getResourceType());
        }
        if (entity.getSearchMetadataURL() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSearchMetadataURL());
        }
        // The whole chunk list is serialized into one string, so all chunks of a publish are
        // stored and replaced together; a null result from the converter stores NULL.
        final String _tmp = __converters.listChunkToString(entity.getChunks());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
      }
    };
    this.__deletionAdapterOfAssignmentPublishEntity = new EntityDeletionOrUpdateAdapter<AssignmentPublishEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A null publish id binds NULL, and since = never matches NULL, nothing is deleted.
        return "DELETE FROM `assignment_publish` WHERE `publish_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssignmentPublishEntity entity) {
        if (entity.getPublishID() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPublishID());
        }
      }
    };
  }

  /**
   * Reports no converters that must be supplied from outside, because Converters is instantiated
   * directly in a field.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final AssignmentPublishEntity assignmentPublish,
      final Continuation<? super Unit> continuation) {
    // Runs the insert as a transactional write; on an exception endTransaction rolls it back and
    // the suspending call fails with that exception.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAssignmentPublishEntity.insert(assignmentPublish);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<AssignmentPublishEntity> assignmentPublishes,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The list is inserted in one transaction. Colliding entries replace stored rows one by
          // one, and an exception rolls back every row from this call.
          __insertionAdapterOfAssignmentPublishEntity.insert(assignmentPublishes);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AssignmentPublishEntity assignmentPublish,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of deleted rows, which is discarded, so deleting a publish
          // that is not stored completes normally.
          __deletionAdapterOfAssignmentPublishEntity.handle(assignmentPublish);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getPublish(final String publishId,
      final Continuation<? super AssignmentPublishEntity> continuation) {
    // The id is compared exactly, so a lookup matches only the row with the given id. Only the
    // first matching row is mapped.
    final String _sql = "SELECT * FROM assignment_publish WHERE publish_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (publishId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, publishId);
    }
    // The signal lets the read stop when the calling coroutine is cancelled; the false argument
    // marks it as a plain, non-transactional read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AssignmentPublishEntity>() {
      @Override
      @Nullable
      public AssignmentPublishEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so a table missing any of these five columns throws here
          // before any row is read.
          final int _cursorIndexOfPublishID = CursorUtil.getColumnIndexOrThrow(_cursor, "publish_id");
          final int _cursorIndexOfCoverImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_image_url");
          final int _cursorIndexOfResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_type");
          final int _cursorIndexOfSearchMetadataURL = CursorUtil.getColumnIndexOrThrow(_cursor, "search_metadata_url");
          final int _cursorIndexOfChunks = CursorUtil.getColumnIndexOrThrow(_cursor, "chunks");
          final AssignmentPublishEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpPublishID;
            if (_cursor.isNull(_cursorIndexOfPublishID)) {
              _tmpPublishID = null;
            } else {
              _tmpPublishID = _cursor.getString(_cursorIndexOfPublishID);
            }
            final String _tmpCoverImageURL;
            if (_cursor.isNull(_cursorIndexOfCoverImageURL)) {
              _tmpCoverImageURL = null;
            } else {
              _tmpCoverImageURL = _cursor.getString(_cursorIndexOfCoverImageURL);
            }
            final String _tmpResourceType;
            if (_cursor.isNull(_cursorIndexOfResourceType)) {
              _tmpResourceType = null;
            } else {
              _tmpResourceType = _cursor.getString(_cursorIndexOfResourceType);
            }
            final String _tmpSearchMetadataURL;
            if (_cursor.isNull(_cursorIndexOfSearchMetadataURL)) {
              _tmpSearchMetadataURL = null;
            } else {
              _tmpSearchMetadataURL = _cursor.getString(_cursorIndexOfSearchMetadataURL);
            }
            final String _tmpChunks;
            if (_cursor.isNull(_cursorIndexOfChunks)) {
              _tmpChunks = null;
            } else {
              _tmpChunks = _cursor.getString(_cursorIndexOfChunks);
            }
            // Chunk text is decoded only after its NULL check; a NULL column hands null to the
            // converter, which decides what list, if any, the entity receives.
            final List<Chunk> _tmpStringToListChunk = __converters.stringToListChunk(_tmpChunks);
            _result = new AssignmentPublishEntity(_tmpPublishID,_tmpCoverImageURL,_tmpResourceType,_tmpSearchMetadataURL,_tmpStringToListChunk);
          } else {
            // No row for the id yields null rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query returned to the pool in finally, so a mapping error
          // leaks neither.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
