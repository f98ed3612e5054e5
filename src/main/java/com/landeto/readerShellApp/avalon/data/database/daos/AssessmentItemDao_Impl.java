/*
 * Stores, replaces, deletes and looks up single assessment items for the suspend functions of
 * AssessmentItemDao. The constructor builds one insert statement and one delete statement once,
 * and each public method wraps its work in a Callable that CoroutinesRoom.execute runs for the
 * given continuation, so the caller suspends until the database work is done. Inserts and the
 * delete bind an entity to those statements. The lookup queries by id and rebuilds the entity
 * column by column, reversing the way the insert binds it, including the rule that turns three
 * NULL schema columns back into a null schema.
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
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.landeto.readerShellApp.avalon.data.database.Converters;
import com.landeto.readerShellApp.avalon.data.database.entities.AssessmentItemEntity;
import com.landeto.smartfactory.air.model.AssetRef;
import com.landeto.smartfactory.air.model.Schema;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room data access for the assessment_item table, in the form Room generates it (the schema is the
 * one AssignmentDatabase_Impl creates; the item's schema is embedded with the schema_ prefix and
 * its asset references are stored through Converters). Writes run inside a transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AssessmentItemDao_Impl implements AssessmentItemDao {
  // The database that runs every statement and transaction of this class.
  private final RoomDatabase __db;

  // Because the statement is INSERT OR REPLACE, inserting an item whose assessment_item_id is
  // already stored overwrites that row instead of failing.
  private final EntityInsertionAdapter<AssessmentItemEntity> __insertionAdapterOfAssessmentItemEntity;

  // Turns the asset reference list into the text kept in the assets column and back again; insert
  // and lookup use this same instance.
  private final Converters __converters = new Converters();

  // Matches on assessment_item_id alone, so the other fields of the entity passed in play no part
  // in the delete.
  private final EntityDeletionOrUpdateAdapter<AssessmentItemEntity> __deletionAdapterOfAssessmentItemEntity;

  public AssessmentItemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssessmentItemEntity = new EntityInsertionAdapter<AssessmentItemEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `assessment_item` (`assessment_item_id`,`data`,`type`,`assets`,`schema_revision`,`schema_type`,`schema_version`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssessmentItemEntity entity) {
        // Positions 1 to 7 follow the column order of the insert text; id and type are bound as
        // strings with no null check, so the entity must carry both.
        statement.bindString(1, entity.getAssessmentItemId());
        // data is optional and is written as SQL NULL when the entity has none.
        if (entity.getData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getData());
        }
        statement.bindString(3, entity.getType());
        statement.bindString(4, __converters.listOfAssetRefToString(entity.getAssets()));
        // A null schema writes NULL to all three schema columns, which is exactly the case
        // getAssessmentItem reads back as a null schema.
        final Schema _tmpSchema = entity.getSchema();
        if (_tmpSchema == null) {
          statement.bindNull(5);
          statement.bindNull(6);
          statement.bindNull(7);
        } else {
          statement.bindLong(5, _tmpSchema.getRevision());
          statement.bindString(6, _tmpSchema.getType());
          statement.bindLong(7, _tmpSchema.getVersion());
        }
      }
    };
    this.__deletionAdapterOfAssessmentItemEntity = new EntityDeletionOrUpdateAdapter<AssessmentItemEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `assessment_item` WHERE `assessment_item_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssessmentItemEntity entity) {
        statement.bindString(1, entity.getAssessmentItemId());
      }
    };
  }

  // Reports that no extra type converters have to be supplied to this class.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final AssessmentItemEntity assessmentItem,
      final Continuation<? super Unit> continuation) {
    // The true argument marks the work as a transaction; the explicit begin and end below make the
    // write and its commit one unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAssessmentItemEntity.insert(assessmentItem);
          // Only a call that reaches this point commits; if the insert throws, endTransaction in
          // finally rolls it back and the exception goes to the caller.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<AssessmentItemEntity> assessmentItems,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is written in one transaction, so either every item is stored or, on an
          // exception, none of them is.
          __insertionAdapterOfAssessmentItemEntity.insert(assessmentItems);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AssessmentItemEntity assessmentItem,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle deletes the row with the matching id; an id with no stored row changes nothing
          // and raises no error.
          __deletionAdapterOfAssessmentItemEntity.handle(assessmentItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAssessmentItem(final String withId,
      final Continuation<? super AssessmentItemEntity> continuation) {
    // With LIMIT 1 at most one matching row is read.
    final String _sql = "SELECT * FROM assessment_item WHERE assessment_item_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, withId);
    // The signal lets a cancelled coroutine stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AssessmentItemEntity>() {
      @Override
      @Nullable
      public AssessmentItemEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // No matching row gives null to the caller rather than an exception.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // Columns are found by name, so a missing column throws instead of reading the wrong
          // value.
          final int _indexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_item_id");
          final int _indexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _indexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _indexOfAssets = CursorUtil.getColumnIndexOrThrow(_cursor, "assets");
          final int _indexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_revision");
          final int _indexOfSchemaType = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_type");
          final int _indexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schema_version");
          // Like Room's embedded objects: the schema is null only when all its columns are null.
          final Schema _schema;
          // Example: schema_revision 2, schema_type NULL and schema_version 1 is not all NULL, so
          // the result is a Schema with revision 2, type "" and version 1, not a null schema.
          if (_cursor.isNull(_indexOfRevision) && _cursor.isNull(_indexOfSchemaType)
              && _cursor.isNull(_indexOfVersion)) {
            _schema = null;
          } else {
            _schema = new Schema(_cursor.getInt(_indexOfRevision),
                _cursor.isNull(_indexOfSchemaType) ? "" : _cursor.getString(_indexOfSchemaType),
                _cursor.getInt(_indexOfVersion));
          }
          // A null from the converter becomes an empty list, so the entity never holds a null
          // asset list.
          List<AssetRef> _assets = __converters.stringToListOfAssetRef(_cursor.getString(_indexOfAssets));
          if (_assets == null) {
            _assets = Collections.emptyList();
          }
          return new AssessmentItemEntity(
              _cursor.getString(_indexOfId),
              _cursor.isNull(_indexOfData) ? null : _cursor.getString(_indexOfData),
              _schema,
              _cursor.getString(_indexOfType),
              _assets);
        } finally {
          // Closing the cursor and releasing the pooled query in finally happens even when
          // building the entity throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
