/*
 * Stores learning resources and their links to contents and to publishes in a Room SQLite
 * database, and exposes each operation as a Kotlin suspend call through CoroutinesRoom.execute.
 * Write methods pass the transaction flag and wrap their statement in begin,
 * setTransactionSuccessful and endTransaction, so a thrown error rolls the work back. Read methods
 * bind their argument before dispatch, run under a cancellation signal, and close the cursor and
 * release the query in a finally block. A resource's ResourceType is stored as a string in the
 * `type` column, and the shared Converters instance maps it in both directions. The two link
 * tables are written only with INSERT OR IGNORE, cleared by one key column, and read back by the
 * two count queries.
 */
package com.landeto.readerShellApp.avalon.data.database.daos;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.Continuation;

import com.landeto.readerShellApp.avalon.data.database.Converters;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentLearningResourceEntity;
import com.landeto.readerShellApp.avalon.data.database.relationships.ContentLearningResourceCrossRef;
import com.landeto.readerShellApp.avalon.data.database.relationships.LearningResourcePublishCrossRef;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.landeto.avalonSdk.util.ResourceType;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

public final class LearningResourceDao_Impl implements LearningResourceDao {
  /**
   * Database that every adapter and query in this class runs against; the write methods also use
   * it for their explicit transaction calls.
   */
  private final RoomDatabase __db;

  /**
   * Used both by the insertion adapter and by getLearningResource, so `type` is written and read
   * back with the same string mapping.
   */
  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter<AssignmentLearningResourceEntity> __insertionAdapterOfAssignmentLearningResourceEntity;

  private final EntityInsertionAdapter<ContentLearningResourceCrossRef> __insertionAdapterOfContentLearningResourceCrossRef;

  private final EntityInsertionAdapter<LearningResourcePublishCrossRef> __insertionAdapterOfLearningResourcePublishCrossRef;

  /**
   * Deletes by `learning_resource_id` alone because the entity's type is never bound, so any
   * entity carrying the same id removes the stored row.
   */
  private final EntityDeletionOrUpdateAdapter<AssignmentLearningResourceEntity> __deletionAdapterOfAssignmentLearningResourceEntity;

  /**
   * Reusable DELETE statements: the delete methods acquire one, bind it, and release it in finally
   * so it is returned even when execution throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteContentLearningResourceCrossRef;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLearningResourcePublishCrossRef;

  public LearningResourceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a resource whose id already exists is replaced, as the DAO declares,
    // so a second insert overwrites the stored `type`.
    this.__insertionAdapterOfAssignmentLearningResourceEntity = new EntityInsertionAdapter<AssignmentLearningResourceEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `learning_resources` (`learning_resource_id`,`type`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          AssignmentLearningResourceEntity entity) {
        // A null id is bound as SQL NULL rather than rejected here; whether such a row is accepted
        // is left to the table's constraints.
        if (entity.getLearningResourceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLearningResourceId());
        }
        // The enum is stored as the string the converter returns, and a null result becomes a NULL
        // `type` column.
        final String _tmp = __converters.learningResourceTypeToString(entity.getType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
      }
    };
    this.__insertionAdapterOfContentLearningResourceCrossRef = new EntityInsertionAdapter<ContentLearningResourceCrossRef>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict INSERT OR IGNORE skips the row instead of failing, so an
        // already stored link leaves the table unchanged and does not abort the rest of a batch.
        return "INSERT OR IGNORE INTO `cross_ref_content_learning_resource` (`content_id`,`learning_resource_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          ContentLearningResourceCrossRef entity) {
        if (entity.getContentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getContentId());
        }
        if (entity.getLearningResourceId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLearningResourceId());
        }
      }
    };
    this.__insertionAdapterOfLearningResourcePublishCrossRef = new EntityInsertionAdapter<LearningResourcePublishCrossRef>(__db) {
      @Override
      public String createQuery() {
        // Same ignore-on-conflict rule as the content link table, so re-linking a resource to a
        // publish it already has is a no-op wherever a constraint covers the pair.
        return "INSERT OR IGNORE INTO `cross_ref_learning_resource_publish` (`learning_resource_id`,`publish_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          LearningResourcePublishCrossRef entity) {
        if (entity.getLearningResourceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLearningResourceId());
        }
        if (entity.getPublishId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPublishId());
        }
      }
    };
    this.__deletionAdapterOfAssignmentLearningResourceEntity = new EntityDeletionOrUpdateAdapter<AssignmentLearningResourceEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `learning_resources` WHERE `learning_resource_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          AssignmentLearningResourceEntity entity) {
        // With a null id the clause compares against NULL, which SQLite never treats as true, so
        // nothing is deleted.
        if (entity.getLearningResourceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLearningResourceId());
        }
      }
    };
    this.__preparedStmtOfDeleteContentLearningResourceCrossRef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cross_ref_content_learning_resource WHERE content_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLearningResourcePublishCrossRef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cross_ref_learning_resource_publish WHERE learning_resource_id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list, so no provided converter classes are declared; Converters is created
   * directly in its field instead.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final AssignmentLearningResourceEntity learningResource,
      final Continuation<? super Unit> continuation) {
    // Passing true runs the callable as a transaction through CoroutinesRoom, and the explicit
    // begin and end below sit inside that call.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAssignmentLearningResourceEntity.insert(learningResource);
          // Reached only if the insert returned normally; if it threw, endTransaction in finally
          // rolls the change back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<AssignmentLearningResourceEntity> learningResources,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes through one transaction: if the fourth of five rows throws, the
          // first three are rolled back too and none are kept.
          __insertionAdapterOfAssignmentLearningResourceEntity.insert(learningResources);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AssignmentLearningResourceEntity learningResourceEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the DELETE once for the entity, and an id with no stored row simply
          // affects zero rows without error.
          __deletionAdapterOfAssignmentLearningResourceEntity.handle(learningResourceEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAssignmentLearningResourceCrossRef(
      final List<ContentLearningResourceCrossRef> contentLearningResourceCrossRef,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All links in the list commit together, and conflicting ones are skipped by the ignore
          // rule rather than failing the batch.
          __insertionAdapterOfContentLearningResourceCrossRef.insert(contentLearningResourceCrossRef);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteContentLearningResourceCrossRef(final String withContentId,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is bound before the transaction starts and is released after
        // endTransaction, so it goes back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContentLearningResourceCrossRef.acquire();
        int _argIndex = 1;
        if (withContentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, withContentId);
        }
        __db.beginTransaction();
        try {
          // Removes every link row of that content id, whichever resources they point to; zero
          // matches is not an error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteContentLearningResourceCrossRef.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object insertLearningResourcePublishCrossRef(
      final List<LearningResourcePublishCrossRef> learningResourcePublishCrossRef,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfLearningResourcePublishCrossRef.insert(learningResourcePublishCrossRef);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteLearningResourcePublishCrossRef(final String withLearningResourceId,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLearningResourcePublishCrossRef.acquire();
        int _argIndex = 1;
        if (withLearningResourceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, withLearningResourceId);
        }
        __db.beginTransaction();
        try {
          // Clears all publish links of the resource in one statement; for example, a resource
          // linked to two publishes loses both rows.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteLearningResourcePublishCrossRef.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAssignmentCount(final String learningResourceId,
      final Continuation<? super Integer> continuation) {
    // COUNT(content_id) counts matching rows whose content_id is not NULL: with three links for
    // the resource, one of them with a NULL content_id, the result is 2.
    final String _sql = "SELECT COUNT(content_id) FROM cross_ref_content_learning_resource WHERE learning_resource_id = ?";
    // The query is bound here on the caller's thread and released in the callable's finally, after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (learningResourceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, learningResourceId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false opens no transaction for this read, and the cancellation signal lets a
    // cancelled coroutine stop the running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate without GROUP BY returns exactly one row even when nothing matches, so an
          // unknown id yields 0 here and not null.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getLearningResourceCount(final String publishId,
      final Continuation<? super Integer> continuation) {
    // Counts link rows of the publish that have a non-null learning_resource_id; for example, a
    // publish linked to four resources gives 4 and an unused publish id gives 0.
    final String _sql = "SELECT COUNT(learning_resource_id) FROM cross_ref_learning_resource_publish WHERE publish_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (publishId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, publishId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getLearningResource(final String learningResourceId,
      final Continuation<? super AssignmentLearningResourceEntity> continuation) {
    final String _sql = "SELECT * FROM learning_resources WHERE learning_resource_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (learningResourceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, learningResourceId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AssignmentLearningResourceEntity>() {
      @Override
      public AssignmentLearningResourceEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if SELECT * does not return these columns, instead of
          // reading from a wrong index.
          final int _cursorIndexOfLearningResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "learning_resource_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final AssignmentLearningResourceEntity _result;
          // Only the first row is read, and if no row exists for the id the method returns null.
          if (_cursor.moveToFirst()) {
            final String _tmpLearningResourceId;
            if (_cursor.isNull(_cursorIndexOfLearningResourceId)) {
              _tmpLearningResourceId = null;
            } else {
              _tmpLearningResourceId = _cursor.getString(_cursorIndexOfLearningResourceId);
            }
            final ResourceType _tmpType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfType);
            }
            // The stored string is mapped back to a ResourceType by the same converter used on
            // insert, and a NULL column passes null to it.
            _tmpType = __converters.stringToLearningResourceType(_tmp);
            _result = new AssignmentLearningResourceEntity(_tmpLearningResourceId,_tmpType);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
