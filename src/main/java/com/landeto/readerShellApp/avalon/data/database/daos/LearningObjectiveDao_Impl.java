/*
 * Implements the learning-objective DAO over a Room database: objective rows live in
 * learning_objective, and two link tables tie objectives to content ids and to assessment item
 * ids. The constructor builds an insert adapter for each of the three tables, a delete-by-key
 * adapter for objectives and two reusable delete statements. Each suspend method hands its work to
 * CoroutinesRoom.execute together with the Kotlin continuation. Writes run inside a begin,
 * mark-successful, end transaction, so a failed call keeps none of its changes. Reads bind their
 * argument before dispatch and read only the first cursor row. One Converters instance turns the
 * list columns into text when writing and back into lists when reading.
 */
package com.landeto.readerShellApp.avalon.data.database.daos;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.Continuation;

import com.landeto.readerShellApp.avalon.data.database.Converters;
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentLearningObjectiveEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.SelectedContent;
import com.landeto.readerShellApp.avalon.data.database.relationships.ContentLearningObjectiveCrossRef;
import com.landeto.readerShellApp.avalon.data.database.relationships.LearningObjectiveAssessmentItemCrossRef;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

/**
 * All fields are final and are set once in the constructor, so every adapter and statement stays
 * bound to the database passed there.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LearningObjectiveDao_Impl implements LearningObjectiveDao {
  // Every adapter, shared statement and query runs against this database, and each write method
  // opens and ends its transaction on it.
  private final RoomDatabase __db;

  // Both insert overloads, for one objective and for a list, reuse this adapter, so they share its
  // OR REPLACE behaviour.
  private final EntityInsertionAdapter<AssignmentLearningObjectiveEntity> __insertionAdapterOfAssignmentLearningObjectiveEntity;

  // The same instance serialises lists in bind and parses them in getLearningObjective, so a
  // stored value reads back correctly only while each pair of converter methods agrees on the text
  // format.
  private final Converters __converters = new Converters();

  // Uses INSERT OR IGNORE, so a link that conflicts with an existing key is skipped without error
  // and the rest of the batch is still written.
  private final EntityInsertionAdapter<ContentLearningObjectiveCrossRef> __insertionAdapterOfContentLearningObjectiveCrossRef;

  // Uses INSERT OR IGNORE as well: if an objective and assessment item pair conflicts with a
  // stored key, it is dropped and no error is raised.
  private final EntityInsertionAdapter<LearningObjectiveAssessmentItemCrossRef> __insertionAdapterOfLearningObjectiveAssessmentItemCrossRef;

  // Deletes by learning_objective_id alone; the name and list fields of the entity passed in play
  // no part in which row is removed.
  private final EntityDeletionOrUpdateAdapter<AssignmentLearningObjectiveEntity> __deletionAdapterOfAssignmentLearningObjectiveEntity;

  // Shared statement: acquire hands out the compiled delete and release returns it for reuse,
  // which is why deleteContentLearningObjectiveCrossRef releases it in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteContentLearningObjectiveCrossRef;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLearningObjectiveAssessmentItemCrossRef;

  // Nothing is queried here; each adapter only receives the SQL text and bind code that a DAO
  // method later runs through it.
  public LearningObjectiveDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssignmentLearningObjectiveEntity = new EntityInsertionAdapter<AssignmentLearningObjectiveEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE replaces a row that conflicts with a key or unique constraint, as the DAO
        // declares. Inserting an objective whose row already exists therefore stores the new name
        // and lists.
        return "INSERT OR REPLACE INTO `learning_objective` (`learning_objective_id`,`name`,`selected_content`,`learning_resources`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssignmentLearningObjectiveEntity value) {
        // Placeholder numbers follow the column list in createQuery: 1 id, 2 name, 3
        // selected_content, 4 learning_resources. Reordering either side without the other would
        // write values into the wrong columns.
        stmt.bindLong(1, value.getLearningObjectiveId());
        // A null name is written with bindNull because bindString cannot be given null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // If the converter yields null for the selected content, the column is stored as SQL NULL
        // instead.
        final String _tmp = __converters.listSelectedContentToString(value.getSelectedContent());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // An objective without learning resources keeps a null list (the converter takes none).
        final String _tmp_1 = value.getLearningResources() == null ? null
            : __converters.listToString(value.getLearningResources());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfContentLearningObjectiveCrossRef = new EntityInsertionAdapter<ContentLearningObjectiveCrossRef>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `cross_ref_content_learning_objective` (`content_id`,`learning_objective_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentLearningObjectiveCrossRef value) {
        // content_id is a nullable string, so a missing id is stored as NULL in the link row.
        if (value.getContentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getContentId());
        }
        // The objective id is a primitive and is bound as a long, so this position needs no null
        // check.
        stmt.bindLong(2, value.getLearningObjectiveId());
      }
    };
    this.__insertionAdapterOfLearningObjectiveAssessmentItemCrossRef = new EntityInsertionAdapter<LearningObjectiveAssessmentItemCrossRef>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `cross_ref_learning_objective_assessment_item` (`learning_objective_id`,`assessment_item_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LearningObjectiveAssessmentItemCrossRef value) {
        // Column order here is objective id first and item id second, the reverse of the content
        // link table.
        stmt.bindLong(1, value.getLearningObjectiveId());
        if (value.getAssessmentItemId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAssessmentItemId());
        }
      }
    };
    this.__deletionAdapterOfAssignmentLearningObjectiveEntity = new EntityDeletionOrUpdateAdapter<AssignmentLearningObjectiveEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `learning_objective` WHERE `learning_objective_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssignmentLearningObjectiveEntity value) {
        // Only the key is bound. If no row has that id, nothing is deleted and no error is raised.
        stmt.bindLong(1, value.getLearningObjectiveId());
      }
    };
    this.__preparedStmtOfDeleteContentLearningObjectiveCrossRef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every link for one content id, whichever objectives it pointed to; the objective
        // rows themselves are left in place.
        final String _query = "DELETE FROM cross_ref_content_learning_objective WHERE content_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLearningObjectiveAssessmentItemCrossRef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every assessment-item link of one objective while its learning_objective row
        // stays.
        final String _query = "DELETE FROM cross_ref_learning_objective_assessment_item WHERE learning_objective_id = ?";
        return _query;
      }
    };
  }

  // Passing true marks the call as transactional, so Room runs it on its transaction dispatcher.
  // The continuation resumes with Unit once the row is committed.
  @Override
  public Object insert(final AssignmentLearningObjectiveEntity learningObjective,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAssignmentLearningObjectiveEntity.insert(learningObjective);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Writes content-to-objective links in one transaction. Duplicate pairs are ignored while the
  // others commit; an empty list commits nothing.
  @Override
  public Object insertAssignmentLearningObjectiveCrossRef(
      final List<ContentLearningObjectiveCrossRef> contentLearningObjectiveCrossRef,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfContentLearningObjectiveCrossRef.insert(contentLearningObjectiveCrossRef);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Writes objective-to-assessment-item links in one transaction, with conflicting pairs ignored
  // as the adapter's OR IGNORE directs.
  @Override
  public Object insertLearningObjectiveAssessmentItemCrossRef(
      final List<LearningObjectiveAssessmentItemCrossRef> learningObjectiveAssessmentItemCrossRef,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfLearningObjectiveAssessmentItemCrossRef.insert(learningObjectiveAssessmentItemCrossRef);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The whole list goes in under one transaction. For example, with three objectives where the
  // second reuses a stored id, that row is replaced and all three commit; any other failure keeps
  // none of them.
  @Override
  public Object insert(final List<AssignmentLearningObjectiveEntity> learningObjectives,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAssignmentLearningObjectiveEntity.insert(learningObjectives);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removal of the matching row is wrapped in its own transaction so it commits or rolls back as a
  // unit.
  @Override
  public Object delete(final AssignmentLearningObjectiveEntity learningObjective,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfAssignmentLearningObjectiveEntity.handle(learningObjective);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The content id is bound before the transaction opens. A null id binds NULL, and because
  // content_id = NULL is never true in SQL, such a call deletes no rows.
  @Override
  public Object deleteContentLearningObjectiveCrossRef(final String withContentId,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContentLearningObjectiveCrossRef.acquire();
        int _argIndex = 1;
        if (withContentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, withContentId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // The statement is released only after endTransaction, and inside finally, so it returns
          // to the pool even when the delete throws.
          __preparedStmtOfDeleteContentLearningObjectiveCrossRef.release(_stmt);
        }
      }
    }, continuation);
  }

  // The integer id is bound with bindLong, so unlike the content variant there is no null case.
  @Override
  public Object deleteLearningObjectiveAssessmentItemCrossRef(final int withLearningObjectiveId,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLearningObjectiveAssessmentItemCrossRef.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, withLearningObjectiveId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteLearningObjectiveAssessmentItemCrossRef.release(_stmt);
        }
      }
    }, continuation);
  }

  // Runs outside a transaction (false) and creates a cancellation signal for the coroutine. The
  // statement is acquired and bound on the calling thread, then released in the callable's finally
  // block. The continuation receives null when no row matches.
  @Override
  public Object getLearningObjective(final String learningObjectiveId,
      final Continuation<? super AssignmentLearningObjectiveEntity> continuation) {
    final String _sql = "SELECT * FROM learning_objective WHERE learning_objective_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (learningObjectiveId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, learningObjectiveId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AssignmentLearningObjectiveEntity>() {
      @Override
      public AssignmentLearningObjectiveEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails with an exception if the table lacks a column, so a schema
          // change breaks loudly here rather than returning wrong data.
          final int _cursorIndexOfLearningObjectiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "learning_objective_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSelectedContent = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_content");
          final int _cursorIndexOfLearningResources = CursorUtil.getColumnIndexOrThrow(_cursor, "learning_resources");
          final AssignmentLearningObjectiveEntity _result;
          // Only the first matching row is read; if none matches, the result is null.
          if(_cursor.moveToFirst()) {
            final int _tmpLearningObjectiveId;
            _tmpLearningObjectiveId = _cursor.getInt(_cursorIndexOfLearningObjectiveId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final List<SelectedContent> _tmpSelectedContent;
            final String _tmp;
            // A NULL column is passed to the converter as null, and the list built from it is
            // whatever stringToListSelectedContent returns for null.
            if (_cursor.isNull(_cursorIndexOfSelectedContent)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSelectedContent);
            }
            _tmpSelectedContent = __converters.stringToListSelectedContent(_tmp);
            final List<String> _tmpLearningResources;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLearningResources)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfLearningResources);
            }
            // Unlike the write path, which skips the converter for a null list, a NULL column here
            // still goes through stringToList.
            _tmpLearningResources = __converters.stringToList(_tmp_1);
            // Arguments follow the entity constructor order: id, name, selected content, learning
            // resources.
            _result = new AssignmentLearningObjectiveEntity(_tmpLearningObjectiveId,_tmpName,_tmpSelectedContent,_tmpLearningResources);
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

  // Counts the content links of one objective. COUNT(content_id) skips NULL ids: three links with
  // one NULL content_id give 2. As an aggregate it returns exactly one row, so moveToFirst
  // succeeds and no links give 0.
  @Override
  public Object getAssignmentCount(final int learningObjectiveId,
      final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(content_id) FROM cross_ref_content_learning_objective WHERE learning_objective_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, learningObjectiveId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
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

  // Counts the objectives linked to one assessment item. A null item id binds NULL, which matches
  // no row, so the count comes back as 0.
  @Override
  public Object getLearningObjectiveCount(final String assessmentItemId,
      final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(learning_objective_id) FROM cross_ref_learning_objective_assessment_item WHERE assessment_item_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (assessmentItemId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assessmentItemId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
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

  // Converters is created directly in this class, so there are no converter instances for the
  // database builder to supply, and this list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
