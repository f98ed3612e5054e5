/*
 * Stores and reads assignment records in the assignment_info table through Room, exposing each
 * operation as a suspending call that takes a Continuation and hands a Callable to
 * CoroutinesRoom.execute. The constructor prepares three reusable SQL pieces against the shared
 * RoomDatabase: an insert adapter, a delete adapter keyed on content id and entry id, and a shared
 * update statement for the completion state. Writes run these pieces inside a begin,
 * set-successful, end transaction. Reads acquire a pooled RoomSQLiteQuery, bind their one
 * argument, map at most the first cursor row and release the cursor and query in finally. The
 * completion state and the embedded initial state are translated between objects and columns by
 * one Converters instance and by paired column bindings.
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

import state.AssignmentCompletionState;

import kotlin.coroutines.Continuation;

import com.landeto.readerShellApp.avalon.data.database.Converters;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentInfoEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.InitialState;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

public final class AssignmentInfoDao_Impl implements AssignmentInfoDao {
  /**
   * Database handle used by every adapter, statement and query here; each call opens its own
   * transaction or cursor on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and rebound for every insert; its query skips a row that would
   * clash with a stored key instead of failing.
   */
  private final EntityInsertionAdapter<AssignmentInfoEntity> __insertionAdapterOfAssignmentInfoEntity;

  /**
   * One converter instance writes the completion state as text and parses it back on reads, so a
   * stored state reads back as the same value only if those two methods agree.
   */
  private final Converters __converters = new Converters();

  /**
   * Deletes by the pair of content id and assignment entry id taken from the passed entity; its
   * other fields play no part.
   */
  private final EntityDeletionOrUpdateAdapter<AssignmentInfoEntity> __deletionAdapterOfAssignmentInfoEntity;

  /**
   * One compiled UPDATE reused across calls; each caller acquires it, binds both arguments and
   * releases it when done, so it is never held between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAssignmentCompletionState;

  /**
   * Only sets up the adapter and statement objects; no SQL is run until one of the DAO methods is
   * called.
   */
  public AssignmentInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssignmentInfoEntity = new EntityInsertionAdapter<AssignmentInfoEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column order fixes the parameter indexes used in bind, from 1 for content id to 8
        // for the initial state's path. With OR IGNORE, inserting a record whose key matches a
        // stored row leaves that row unchanged and reports no error.
        return "INSERT OR IGNORE INTO `assignment_info` (`content_id`,`assessment_state_context_id`,`epub_publish_id`,`progress_sync_url`,`assignment_entry_id`,`completion_state`,`initial_assessment_state_syncId`,`initial_assessment_state_statePath`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssignmentInfoEntity entity) {
        // Each nullable string field binds SQL NULL rather than a string when it is null.
        if (entity.getContentID() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getContentID());
        }
        if (entity.getAssessmentStateContextID() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAssessmentStateContextID());
        }
        if (entity.getEpubPublishID() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getEpubPublishID());
        }
        if (entity.getProgressSyncURL() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProgressSyncURL());
        }
        if (entity.getAssignmentEntryId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAssignmentEntryId());
        }
        // The completion state is stored as the converter's text form, or as NULL when the
        // converter yields null.
        final String _tmp = __converters.assignmentCompletionStateToString(entity.getAssignmentCompletionState());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        // The embedded initial state is flattened into columns 7 and 8. A null state and a state
        // whose sync id and path are both null write the same two NULLs, so both read back as a
        // null initial state.
        final InitialState _tmpInitialAssessmentState = entity.getInitialAssessmentState();
        if (_tmpInitialAssessmentState != null) {
          if (_tmpInitialAssessmentState.getSyncId() == null) {
            statement.bindNull(7);
          } else {
            statement.bindString(7, _tmpInitialAssessmentState.getSyncId());
          }
          if (_tmpInitialAssessmentState.getStatePath() == null) {
            statement.bindNull(8);
          } else {
            statement.bindString(8, _tmpInitialAssessmentState.getStatePath());
          }
        } else {
          statement.bindNull(7);
          statement.bindNull(8);
        }
      }
    };
    // Delete adapter: handle binds the entity's key pair and runs the DELETE once for that entity.
    this.__deletionAdapterOfAssignmentInfoEntity = new EntityDeletionOrUpdateAdapter<AssignmentInfoEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Keys are compared with =, so a null content id or entry id binds NULL, matches no row,
        // and nothing is deleted.
        return "DELETE FROM `assignment_info` WHERE `content_id` = ? AND `assignment_entry_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssignmentInfoEntity entity) {
        if (entity.getContentID() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getContentID());
        }
        if (entity.getAssignmentEntryId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAssignmentEntryId());
        }
      }
    };
    this.__preparedStmtOfUpdateAssignmentCompletionState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Every row with the given entry id is updated, not only the first; a null id matches
        // nothing.
        final String _query = "UPDATE assignment_info SET completion_state = ? WHERE assignment_entry_id = ?";
        return _query;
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
  public Object insert(final AssignmentInfoEntity assignmentInfo,
      final Continuation<? super Unit> continuation) {
    // The true argument marks the work as transactional, so Room runs it on its transaction
    // executor; the suspending call completes with Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally; if it throws,
        // endTransaction in finally rolls the insert back and the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAssignmentInfoEntity.insert(assignmentInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAssignmentInfo(final AssignmentInfoEntity assignmentInfoEntity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of deleted rows, which is discarded, so deleting a record
          // that is not stored completes normally.
          __deletionAdapterOfAssignmentInfoEntity.handle(assignmentInfoEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateAssignmentCompletionState(final String withAssignmentId,
      final AssignmentCompletionState toCompletionState, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquire and bind happen inside the callable, so the shared statement is held only while
        // this call runs on the database thread.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAssignmentCompletionState.acquire();
        final String _tmp = __converters.assignmentCompletionStateToString(toCompletionState);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, _tmp);
        }
        if (withAssignmentId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, withAssignmentId);
        }
        // executeUpdateDelete returns the number of changed rows, which is discarded; an unknown
        // entry id changes nothing and still completes normally.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release comes after the transaction ends, even on failure, so the shared statement is
          // free for the next update.
          __preparedStmtOfUpdateAssignmentCompletionState.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAssignmentCount(final String contentId, final Continuation<? super Integer> continuation) {
    // Counts non-null entry ids for an exact content id. With no matching rows COUNT still returns
    // one row holding 0, so an unknown content id gives 0 rather than null.
    final String _sql = "SELECT COUNT(assignment_entry_id) FROM assignment_info WHERE content_id = ?";
    // Pooled query sized for one argument; it is released in the callable's finally block and must
    // not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentId);
    }
    // The signal lets cancelling the calling coroutine interrupt the read; the false argument
    // marks the read as non-transactional.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        // The cursor and the pooled query are both closed in finally, whether reading the count
        // succeeds or throws.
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
  public Object getAssignmentInfoByAssignmentEntryId(final String assignmentEntryId,
      final Continuation<? super AssignmentInfoEntity> continuation) {
    // Entry ids are compared exactly; only the first row is mapped even if several share the same
    // entry id, and no row yields null.
    final String _sql = "SELECT * FROM assignment_info WHERE assignment_entry_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (assignmentEntryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assignmentEntryId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AssignmentInfoEntity>() {
      @Override
      @Nullable
      public AssignmentInfoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name, so SELECT * does not depend on the table's column
          // order, and a missing column throws instead of reading the wrong data.
          final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
          final int _cursorIndexOfAssessmentStateContextID = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_state_context_id");
          final int _cursorIndexOfEpubPublishID = CursorUtil.getColumnIndexOrThrow(_cursor, "epub_publish_id");
          final int _cursorIndexOfProgressSyncURL = CursorUtil.getColumnIndexOrThrow(_cursor, "progress_sync_url");
          final int _cursorIndexOfAssignmentEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "assignment_entry_id");
          final int _cursorIndexOfAssignmentCompletionState = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_state");
          final int _cursorIndexOfInitialStateSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "initial_assessment_state_syncId");
          final int _cursorIndexOfInitialStateStatePath = CursorUtil.getColumnIndexOrThrow(_cursor, "initial_assessment_state_statePath");
          final AssignmentInfoEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpContentID;
            if (_cursor.isNull(_cursorIndexOfContentID)) {
              _tmpContentID = null;
            } else {
              _tmpContentID = _cursor.getString(_cursorIndexOfContentID);
            }
            final String _tmpAssessmentStateContextID;
            if (_cursor.isNull(_cursorIndexOfAssessmentStateContextID)) {
              _tmpAssessmentStateContextID = null;
            } else {
              _tmpAssessmentStateContextID = _cursor.getString(_cursorIndexOfAssessmentStateContextID);
            }
            final String _tmpEpubPublishID;
            if (_cursor.isNull(_cursorIndexOfEpubPublishID)) {
              _tmpEpubPublishID = null;
            } else {
              _tmpEpubPublishID = _cursor.getString(_cursorIndexOfEpubPublishID);
            }
            final String _tmpProgressSyncURL;
            if (_cursor.isNull(_cursorIndexOfProgressSyncURL)) {
              _tmpProgressSyncURL = null;
            } else {
              _tmpProgressSyncURL = _cursor.getString(_cursorIndexOfProgressSyncURL);
            }
            final String _tmpAssignmentEntryId;
            if (_cursor.isNull(_cursorIndexOfAssignmentEntryId)) {
              _tmpAssignmentEntryId = null;
            } else {
              _tmpAssignmentEntryId = _cursor.getString(_cursorIndexOfAssignmentEntryId);
            }
            final String _tmpAssignmentCompletionState;
            if (_cursor.isNull(_cursorIndexOfAssignmentCompletionState)) {
              _tmpAssignmentCompletionState = null;
            } else {
              _tmpAssignmentCompletionState = _cursor.getString(_cursorIndexOfAssignmentCompletionState);
            }
            // The raw text is parsed after its null check, so a NULL column passes null to the
            // converter, which decides the resulting state.
            final AssignmentCompletionState _tmpStringToAssignmentCompletionState = __converters.stringToAssignmentCompletionState(_tmpAssignmentCompletionState);
            // The embedded initial state is absent only when both of its columns are null
            final InitialState _tmpInitialAssessmentState;
            if (_cursor.isNull(_cursorIndexOfInitialStateSyncId) && _cursor.isNull(_cursorIndexOfInitialStateStatePath)) {
              _tmpInitialAssessmentState = null;
            } else {
              final String _tmpSyncId;
              if (_cursor.isNull(_cursorIndexOfInitialStateSyncId)) {
                _tmpSyncId = null;
              } else {
                _tmpSyncId = _cursor.getString(_cursorIndexOfInitialStateSyncId);
              }
              final String _tmpStatePath;
              if (_cursor.isNull(_cursorIndexOfInitialStateStatePath)) {
                _tmpStatePath = null;
              } else {
                _tmpStatePath = _cursor.getString(_cursorIndexOfInitialStateStatePath);
              }
              _tmpInitialAssessmentState = new InitialState(_tmpSyncId, _tmpStatePath);
            }
            // Constructor arguments follow the entity's own order, which differs from the column
            // order: the initial state comes before the entry id and the completion state is last.
            _result = new AssignmentInfoEntity(_tmpContentID,_tmpAssessmentStateContextID,_tmpEpubPublishID,_tmpProgressSyncURL,_tmpInitialAssessmentState,_tmpAssignmentEntryId,_tmpStringToAssignmentCompletionState);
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
  public Object getAssignmentId(final String contentId, final Continuation<? super String> continuation) {
    // LIKE makes this a pattern match: SQLite ignores ASCII letter case and treats % and _ in the
    // argument as wildcards, so "abc" also matches "ABC". Only the first matching row's entry id
    // is returned, or null when nothing matches or the column is NULL.
    final String _sql = "SELECT assignment_entry_id FROM assignment_info WHERE content_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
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
  public Object getContentId(final String assignmentEntryId, final Continuation<? super String> continuation) {
    // Same LIKE matching as getAssignmentId, in the other direction: it maps an entry id to the
    // first matching row's content id, or to null.
    final String _sql = "SELECT content_id FROM assignment_info WHERE assignment_entry_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (assignmentEntryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assignmentEntryId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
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
