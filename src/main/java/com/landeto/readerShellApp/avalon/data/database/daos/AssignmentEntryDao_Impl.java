/*
 * Reads and writes assignment entries, their info rows and the links between users and
 * assignments, through one Room database. The database is shared by all calls. Write methods
 * upsert or delete inside a transaction on a coroutine. Query methods build SQL from two shared
 * fragments, select prefixed column aliases and turn each cursor row into entities through
 * readEntry and readInfo. The two list methods return Flows that run their query again whenever
 * one of their watched tables changes.
 */
package com.landeto.readerShellApp.avalon.data.database.daos;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.landeto.readerShellApp.avalon.data.database.Converters;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentEntryEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentInfoEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.InitialState;
import com.landeto.readerShellApp.avalon.data.database.entities.UserEntity;
import com.landeto.readerShellApp.avalon.data.database.relationships.AssignmentListItemDetails;
import com.landeto.readerShellApp.avalon.data.database.relationships.UserAssignmentView;
import com.landeto.readerShellApp.avalon.data.database.relationships.UserIdAssignmentCrossRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the assignment entries, in the form Room generates it, on the schema
 * AssignmentDatabase_Impl creates: assignment_entry, the user links in cross_ref_user_id_assignment
 * and each entry's info in assignment_info (joined on assignment_entry_id). Entry upserts insert a
 * new row or update the row with the same id.
 *
 * The list queries keep what the DAO's queries select: entries with their info whose completion
 * state is neither 'hidden' nor 'complete', filtered by a title fragment when one is given, one row
 * per entry, ordered by title.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AssignmentEntryDao_Impl implements AssignmentEntryDao {
  // Every column gets an alias with an e_ or i_ prefix, so readEntry and readInfo can find it by
  // name in any query that includes this fragment. A query that leaves out an alias makes
  // getColumnIndexOrThrow throw when the row is read.
  private static final String ENTRY_WITH_INFO_COLUMNS =
      "e.id AS e_id, e.service AS e_service, e.title AS e_title, e.type AS e_type, "
      + "e.start_date AS e_start_date, e.due_date AS e_due_date, "
      + "e.download_restrictions AS e_download_restrictions, "
      + "i.content_id AS i_content_id, i.assessment_state_context_id AS i_context_id, "
      + "i.epub_publish_id AS i_epub_publish_id, i.progress_sync_url AS i_progress_sync_url, "
      + "i.assignment_entry_id AS i_assignment_entry_id, i.completion_state AS i_completion_state, "
      + "i.initial_assessment_state_syncId AS i_sync_id, "
      + "i.initial_assessment_state_statePath AS i_state_path";

  // The fragment holds two placeholders, and both must be bound to the same filter. An empty
  // filter makes LENGTH(?) = 0 true, so every title matches; "bio" matches "Biology" because
  // SQLite's LIKE ignores case for ASCII by default. The filter's own % and _ characters act as
  // wildcards. A null title fails the LIKE unless the filter is empty, and a null completion_state
  // makes NOT IN yield NULL, so that row is dropped.
  private static final String OPEN_ASSIGNMENTS_CONDITION =
      "i.completion_state NOT IN ('hidden', 'complete') "
      + "AND (LENGTH(?) = 0 OR e.title LIKE '%' || ? || '%')";

  private final RoomDatabase __db;

  // Turns the download-restriction list and the completion state to and from their stored text
  // form.
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<AssignmentEntryEntity> __deletionAdapterOfAssignmentEntryEntity;

  // Room's upsert tries the INSERT first and runs the UPDATE when the insert breaks a primary-key
  // or unique constraint, so a second write with the same id replaces the row instead of failing.
  private final EntityUpsertionAdapter<AssignmentEntryEntity> __upsertionAdapterOfAssignmentEntryEntity;

  // On a conflict the UPDATE writes back the same user_id and assignment_id it matches on, so
  // upserting a link that already exists leaves the table unchanged.
  private final EntityUpsertionAdapter<UserIdAssignmentCrossRef> __upsertionAdapterOfUserIdAssignmentCrossRef;

  public AssignmentEntryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfAssignmentEntryEntity = new EntityDeletionOrUpdateAdapter<AssignmentEntryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Deletion matches only on id, so the other fields of the passed entity are ignored; an id
        // with no row deletes nothing.
        return "DELETE FROM `assignment_entry` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssignmentEntryEntity entity) {
        // The id is bound with bindString and no null check, so every entity passed in needs an
        // id.
        statement.bindString(1, entity.getId());
      }
    };
    this.__upsertionAdapterOfAssignmentEntryEntity = new EntityUpsertionAdapter<AssignmentEntryEntity>(
        new EntityInsertionAdapter<AssignmentEntryEntity>(__db) {
          @Override
          @NonNull
          protected String createQuery() {
            return "INSERT INTO `assignment_entry` (`id`,`service`,`title`,`type`,`start_date`,`due_date`,`download_restrictions`) VALUES (?,?,?,?,?,?,?)";
          }

          @Override
          protected void bind(@NonNull final SupportSQLiteStatement statement,
              @NonNull final AssignmentEntryEntity entity) {
            // Placeholders 1 to 7 follow the column order of the INSERT above, and bindEntry fills
            // them in that order.
            bindEntry(statement, entity);
          }
        },
        new EntityDeletionOrUpdateAdapter<AssignmentEntryEntity>(__db) {
          @Override
          @NonNull
          protected String createQuery() {
            return "UPDATE `assignment_entry` SET `id` = ?,`service` = ?,`title` = ?,`type` = ?,`start_date` = ?,`due_date` = ?,`download_restrictions` = ? WHERE `id` = ?";
          }

          @Override
          protected void bind(@NonNull final SupportSQLiteStatement statement,
              @NonNull final AssignmentEntryEntity entity) {
            bindEntry(statement, entity);
            // Placeholder 8 is the WHERE id, bound after the seven SET values that bindEntry
            // fills.
            statement.bindString(8, entity.getId());
          }
        });
    this.__upsertionAdapterOfUserIdAssignmentCrossRef = new EntityUpsertionAdapter<UserIdAssignmentCrossRef>(
        new EntityInsertionAdapter<UserIdAssignmentCrossRef>(__db) {
          @Override
          @NonNull
          protected String createQuery() {
            return "INSERT INTO `cross_ref_user_id_assignment` (`user_id`,`assignment_id`) VALUES (?,?)";
          }

          @Override
          protected void bind(@NonNull final SupportSQLiteStatement statement,
              @NonNull final UserIdAssignmentCrossRef entity) {
            statement.bindString(1, entity.getUserId());
            statement.bindString(2, entity.getAssignmentId());
          }
        },
        new EntityDeletionOrUpdateAdapter<UserIdAssignmentCrossRef>(__db) {
          @Override
          @NonNull
          protected String createQuery() {
            return "UPDATE `cross_ref_user_id_assignment` SET `user_id` = ?,`assignment_id` = ? WHERE `user_id` = ? AND `assignment_id` = ?";
          }

          @Override
          protected void bind(@NonNull final SupportSQLiteStatement statement,
              @NonNull final UserIdAssignmentCrossRef entity) {
            statement.bindString(1, entity.getUserId());
            statement.bindString(2, entity.getAssignmentId());
            statement.bindString(3, entity.getUserId());
            statement.bindString(4, entity.getAssignmentId());
          }
        });
  }

  // Shared by the insert and update halves of the upsert, so both write the same columns in the
  // same order. id and service use bindString directly, while the four optional text fields go
  // through bindNullable. The restriction list is stored as one string made by the converter, and
  // readEntry turns it back with stringToList.
  private void bindEntry(final SupportSQLiteStatement statement, final AssignmentEntryEntity entity) {
    statement.bindString(1, entity.getId());
    statement.bindString(2, entity.getService());
    bindNullable(statement, 3, entity.getTitle());
    bindNullable(statement, 4, entity.getType());
    bindNullable(statement, 5, entity.getStartDate());
    bindNullable(statement, 6, entity.getDueDate());
    statement.bindString(7, __converters.listToString(entity.getDownloadRestrictions()));
  }

  private static void bindNullable(final SupportSQLiteStatement statement, final int index,
      final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  // No type converters have to be supplied from outside; Converters is created here directly.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final AssignmentEntryEntity assignmentEntry,
      final Continuation<? super Unit> continuation) {
    // Passing true runs the callable on Room's transaction executor. The explicit begin/end still
    // wraps the upsert, so setTransactionSuccessful marks it committed.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfAssignmentEntryEntity.upsert(assignmentEntry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<AssignmentEntryEntity> assignmentEntries,
      final Continuation<? super Unit> continuation) {
    // The whole list is upserted in one transaction. If any element throws,
    // setTransactionSuccessful is never reached, and endTransaction in finally rolls back the rows
    // already written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfAssignmentEntryEntity.upsert(assignmentEntries);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AssignmentEntryEntity assignmentEntry,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the DELETE by id.
          __deletionAdapterOfAssignmentEntryEntity.handle(assignmentEntry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertUserAssignmentCrossRef(final UserIdAssignmentCrossRef userIdAssignmentCrossRef,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfUserIdAssignmentCrossRef.upsert(userIdAssignmentCrossRef);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertUserAssignmentCrossRefs(
      final List<UserIdAssignmentCrossRef> userIdAssignmentCrossRef,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All links are written in one transaction, so a failure part way leaves none of them
          // stored.
          __upsertionAdapterOfUserIdAssignmentCrossRef.upsert(userIdAssignmentCrossRef);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllAssignmentEntry(
      final Continuation<? super List<AssignmentEntryEntity>> continuation) {
    // The LEFT JOIN keeps entries that have no info row. GROUP BY e.id gives one row per entry
    // even when several info rows point at it; SQLite then takes the info columns from one of
    // those rows. Only the entry columns are read here.
    final String _sql = "SELECT " + ENTRY_WITH_INFO_COLUMNS
        + " FROM assignment_entry e LEFT JOIN assignment_info i ON i.assignment_entry_id = e.id"
        + " GROUP BY e.id";
    // 0 is the placeholder count; it must match the number of ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AssignmentEntryEntity>>() {
      @Override
      @NonNull
      public List<AssignmentEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AssignmentEntryEntity> _result = new ArrayList<AssignmentEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readEntry(_cursor));
          }
          return _result;
        } finally {
          // This is a one-shot query, so the statement is released right after its single run.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllUserAssignments(final String userId,
      final Continuation<? super List<UserAssignmentView>> continuation) {
    // The INNER JOIN on assignment_entry drops links whose assignment id has no entry. The LEFT
    // JOIN on info keeps entries without info, and readInfo returns null for those. Rows come
    // newest id first, by string order of the id.
    final String _sql = "SELECT " + ENTRY_WITH_INFO_COLUMNS + ", x.user_id AS u_user_id"
        + " FROM cross_ref_user_id_assignment x"
        + " INNER JOIN assignment_entry e ON e.id = x.assignment_id"
        + " LEFT JOIN assignment_info i ON i.assignment_entry_id = e.id"
        + " WHERE x.user_id = ? GROUP BY e.id ORDER BY e.id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The user id fills the only placeholder, in x.user_id = ?.
    _statement.bindString(1, userId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserAssignmentView>>() {
      @Override
      @NonNull
      public List<UserAssignmentView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readUserAssignments(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<AssignmentListItemDetails>> getAssignmentListFlow(final String assignmentFilter) {
    // Unlike the one-shot queries, the INNER JOIN here keeps only entries that have info, so
    // readInfo never sees an all-null info row. Sorting by title and then id gives a stable order
    // when titles are equal.
    final String _sql = "SELECT " + ENTRY_WITH_INFO_COLUMNS
        + " FROM assignment_entry e INNER JOIN assignment_info i ON i.assignment_entry_id = e.id"
        + " WHERE " + OPEN_ASSIGNMENTS_CONDITION
        + " GROUP BY e.id ORDER BY e.title ASC, e.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The same filter fills both placeholders of OPEN_ASSIGNMENTS_CONDITION: the LENGTH check and
    // the LIKE pattern.
    _statement.bindString(1, assignmentFilter);
    _statement.bindString(2, assignmentFilter);
    // The Flow runs the callable again whenever assignment_entry or assignment_info changes.
    // Writes to the cross-ref table do not trigger a new run. The bound filter stays fixed for the
    // life of the Flow.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"assignment_entry", "assignment_info"}, new Callable<List<AssignmentListItemDetails>>() {
      @Override
      @NonNull
      public List<AssignmentListItemDetails> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AssignmentListItemDetails> _result = new ArrayList<AssignmentListItemDetails>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new AssignmentListItemDetails(readEntry(_cursor), readInfo(_cursor)));
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement is reused on every run of the
          // query.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement can only be returned to the pool once the Flow's callable is no longer
        // reachable, since any table change may run it again.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<UserAssignmentView>> getAllUserAssignmentsFlow(final String assignmentFilter,
      final String userId) {
    final String _sql = "SELECT " + ENTRY_WITH_INFO_COLUMNS + ", x.user_id AS u_user_id"
        + " FROM cross_ref_user_id_assignment x"
        + " INNER JOIN assignment_entry e ON e.id = x.assignment_id"
        + " INNER JOIN assignment_info i ON i.assignment_entry_id = e.id"
        + " WHERE x.user_id = ? AND " + OPEN_ASSIGNMENTS_CONDITION
        + " GROUP BY e.id ORDER BY e.title ASC, e.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Binding order follows the SQL text: the user id placeholder comes before the two in
    // OPEN_ASSIGNMENTS_CONDITION.
    _statement.bindString(1, userId);
    _statement.bindString(2, assignmentFilter);
    _statement.bindString(3, assignmentFilter);
    // Also watches the cross-ref table, so linking or unlinking a user's assignment emits a new
    // list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"cross_ref_user_id_assignment", "assignment_entry", "assignment_info"}, new Callable<List<UserAssignmentView>>() {
      @Override
      @NonNull
      public List<UserAssignmentView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readUserAssignments(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Expects a cursor from a query that selects u_user_id along with ENTRY_WITH_INFO_COLUMNS. The
  // user id column is looked up once before the loop, while readEntry and readInfo look up their
  // columns on every row. An empty cursor gives an empty list.
  private List<UserAssignmentView> readUserAssignments(final Cursor _cursor) {
    final int _indexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "u_user_id");
    final List<UserAssignmentView> _result = new ArrayList<UserAssignmentView>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new UserAssignmentView(
          new UserEntity(_cursor.getString(_indexOfUserId)),
          new AssignmentListItemDetails(readEntry(_cursor), readInfo(_cursor))));
    }
    return _result;
  }

  // A null restrictions string, or one the converter maps to null, becomes an empty list, so the
  // entity never holds a null list. e_id and e_service are read without a null check, because they
  // are the columns bindEntry always writes.
  private AssignmentEntryEntity readEntry(final Cursor _cursor) {
    List<String> _restrictions = __converters.stringToList(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "e_download_restrictions")));
    if (_restrictions == null) {
      _restrictions = Collections.emptyList();
    }
    return new AssignmentEntryEntity(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "e_id")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "e_service")),
        getStringOrNull(_cursor, "e_title"),
        getStringOrNull(_cursor, "e_type"),
        getStringOrNull(_cursor, "e_start_date"),
        getStringOrNull(_cursor, "e_due_date"),
        _restrictions);
  }

  /** The entry's info, or null when the entry has none (the LEFT JOIN gave nulls). */
  @Nullable
  private AssignmentInfoEntity readInfo(final Cursor _cursor) {
    // The info row's own foreign key serves as the marker: after a LEFT JOIN with no matching info
    // row, every i_ column is null.
    final String _assignmentEntryId = getStringOrNull(_cursor, "i_assignment_entry_id");
    if (_assignmentEntryId == null) {
      return null;
    }
    final String _syncId = getStringOrNull(_cursor, "i_sync_id");
    final String _statePath = getStringOrNull(_cursor, "i_state_path");
    // InitialState is null only when both of its parts are null. A row with just a sync id, for
    // example, gives an InitialState whose state path is null.
    final InitialState _initialState = (_syncId == null && _statePath == null)
        ? null : new InitialState(_syncId, _statePath);
    return new AssignmentInfoEntity(
        getStringOrNull(_cursor, "i_content_id"),
        getStringOrNull(_cursor, "i_context_id"),
        getStringOrNull(_cursor, "i_epub_publish_id"),
        getStringOrNull(_cursor, "i_progress_sync_url"),
        _initialState,
        _assignmentEntryId,
        __converters.stringToAssignmentCompletionState(getStringOrNull(_cursor, "i_completion_state")));
  }

  // Looks the column up by alias on every call and throws if the alias is not in the query. A SQL
  // NULL gives Java null.
  private static String getStringOrNull(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getString(index);
  }
}
