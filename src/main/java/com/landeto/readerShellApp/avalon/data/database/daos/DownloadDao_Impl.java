/*
 * Reads and writes the downloads table through Room on coroutines. Each suspend write goes through
 * CoroutinesRoom.execute with the transaction flag set, borrows its shared prepared statement,
 * binds the arguments, executes it and hands the statement back in a finally block. Each one-shot
 * read acquires a pooled RoomSQLiteQuery, binds it, runs it with a cancellation signal and
 * releases it once the cursor closes, while getAllDownloads keeps one query alive inside a Flow.
 * Every row-returning read maps its cursor through readEntities.
 */
package com.landeto.readerShellApp.avalon.data.database.daos;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.landeto.readerShellApp.avalon.data.database.entities.DownloadEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the downloads table, in the form Room generates it (the schema is the one
 * AssignmentDatabase_Impl creates: download_id holds the content id). Writes run inside a
 * transaction; reads return null or an empty list when no row matches, except the count.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDao_Impl implements DownloadDao {
  // The database that every statement, query and transaction here runs against; it also supplies
  // the three shared statements built in the constructor.
  private final RoomDatabase __db;

  // Turns a DownloadEntity into one INSERT OR REPLACE, so a row that clashes with an existing key
  // replaces it instead of making the insert fail.
  private final EntityInsertionAdapter<DownloadEntity> __insertionAdapterOfDownloadEntity;

  // Each SharedSQLiteStatement is compiled once and reused across calls; callers must pair acquire
  // with release so the next call can take it again.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfSetProgress;

  private final SharedSQLiteStatement __preparedStmtOfClearIncompleteDownloads;

  public DownloadDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadEntity = new EntityInsertionAdapter<DownloadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `downloads` (`download_id`,`assignment_id`,`download_progress`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DownloadEntity entity) {
        // Binding follows the column list of the query: 1 is the content id (stored as
        // download_id), 2 the assignment id, 3 the progress.
        statement.bindString(1, entity.getContentId());
        statement.bindString(2, entity.getAssignmentId());
        statement.bindLong(3, entity.getDownloadProgress());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row of the assignment, whatever content id each row carries.
        return "DELETE FROM downloads WHERE assignment_id = ?";
      }
    };
    this.__preparedStmtOfSetProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only the row matching both ids changes; if none matches, nothing is updated and no error
        // is raised.
        return "UPDATE downloads SET download_progress = ? WHERE download_id = ? AND assignment_id = ?";
      }
    };
    this.__preparedStmtOfClearIncompleteDownloads = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A row counts as finished only at exactly 100, so rows at 0 or 40, for example, are
        // deleted and rows at 100 stay.
        return "DELETE FROM downloads WHERE download_progress != 100";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every column is bound and read as a plain string or
    // integer.
    return Collections.emptyList();
  }

  @Override
  public Object insert(final DownloadEntity downloadItem,
      final Continuation<? super Unit> continuation) {
    // The true flag makes Room run the callable in its transaction context; the explicit begin/end
    // below then wraps the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDownloadEntity.insert(downloadItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final String withAssignmentId,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is bound before the transaction begins and released in the finally block
        // after endTransaction, so it goes back to the pool even when executeUpdateDelete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        _stmt.bindString(1, withAssignmentId);
        __db.beginTransaction();
        try {
          // The count of affected rows is not used; deleting an assignment that has no rows
          // succeeds silently.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object setProgress(final int toProgress, final String withContentId,
      final String withAssignmentId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetProgress.acquire();
        // The int progress is widened to a long for binding, so any int value is stored unchanged.
        _stmt.bindLong(1, toProgress);
        _stmt.bindString(2, withContentId);
        _stmt.bindString(3, withAssignmentId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetProgress.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object clearIncompleteDownloads(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // This statement takes no arguments, so nothing is bound before it runs.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearIncompleteDownloads.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearIncompleteDownloads.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<DownloadEntity>> getAllDownloads() {
    final String _sql = "SELECT * FROM downloads";
    // The query keeps no arguments and is acquired once for the whole life of the flow, not once
    // per emission.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow re-runs the query whenever the downloads table changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"downloads"}, new Callable<List<DownloadEntity>>() {
      @Override
      @Nullable
      public List<DownloadEntity> call() throws Exception {
        // The cursor is read directly, with no copy and no cancellation signal; each table change
        // gives a fresh cursor that is closed after mapping.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readEntities(_cursor);
        } finally {
          _cursor.close();
        }
      }

      // Because the flow re-runs the same query on every change, the query cannot be released
      // after one run; it goes back to Room's pool only when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getItems(final String withContentId,
      final Continuation<? super List<DownloadEntity>> continuation) {
    final String _sql = "SELECT * FROM downloads WHERE download_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, withContentId);
    // The signal lets cancelling the calling coroutine abort a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DownloadEntity>>() {
      @Override
      @NonNull
      public List<DownloadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readEntities(_cursor);
        } finally {
          _cursor.close();
          // Releasing the query after its one run returns it to Room's pool, so it must not be
          // touched after this call.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object numberOfAssignmentsContainingContent(final String withDownloadId,
      final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(*) FROM downloads WHERE download_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, withDownloadId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) always yields one row.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getItem(final String assignmentId, final String contentId,
      final Continuation<? super DownloadEntity> continuation) {
    final String _sql = "SELECT * FROM downloads WHERE assignment_id = ? AND download_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, assignmentId);
    _statement.bindString(2, contentId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DownloadEntity>() {
      @Override
      @Nullable
      public DownloadEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<DownloadEntity> _entities = readEntities(_cursor);
          // LIMIT 1 leaves at most one mapped row; with none, the result is null instead of an
          // exception.
          return _entities.isEmpty() ? null : _entities.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Column indexes are looked up by name once, because SELECT * fixes no column order;
  // getColumnIndexOrThrow throws if a column is missing. The cursor must sit before its first row,
  // as a freshly queried one does, since the loop starts with moveToNext.
  private static List<DownloadEntity> readEntities(final Cursor _cursor) {
    final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
    final int _cursorIndexOfAssignmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "assignment_id");
    final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
    // The list is presized to the row count, so three rows allocate a capacity of exactly three.
    final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // The constructor takes content id, assignment id and progress in that order, matching the
      // binding order used for inserts.
      _result.add(new DownloadEntity(
          _cursor.getString(_cursorIndexOfContentId),
          _cursor.getString(_cursorIndexOfAssignmentId),
          _cursor.getInt(_cursorIndexOfDownloadProgress)));
    }
    return _result;
  }
}
