/*
 * Writes, deletes and reads assignment asset rows and counts how many contents still link to an
 * asset. Each public method is a suspend entry point that hands a Callable to
 * CoroutinesRoom.execute. Writes go through one insert statement and one delete statement built in
 * the constructor, and reads go through a pooled RoomSQLiteQuery that is released in finally.
 * Optional values pass through the bindNullable and get...OrNull helpers, so a missing value is
 * SQL NULL on disk and null on the entity. In this class cross_ref_content_asset is only read, and
 * only by getContentCount.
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

import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentAssetEntity;
import com.landeto.readerShellApp.avalon.data.database.entities.Attributes;
import com.landeto.readerShellApp.avalon.data.database.entities.MetadataDb;
import com.landeto.readerShellApp.avalon.data.database.entities.Transcript;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room data access for the assignment_asset table, in the form Room generates it (the schema is the
 * one AssignmentDatabase_Impl creates; transcript, attributes and metadata are embedded with their
 * column prefixes). Writes run inside a transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AssetDao_Impl implements AssetDao {
  // The database that runs every statement and transaction of this class.
  private final RoomDatabase __db;

  // INSERT OR REPLACE: storing an asset whose asset_id already exists overwrites the whole row
  // with the new values.
  private final EntityInsertionAdapter<AssignmentAssetEntity> __insertionAdapterOfAssignmentAssetEntity;

  // Matches on asset_id alone, so the rest of the entity does not affect which row is deleted.
  private final EntityDeletionOrUpdateAdapter<AssignmentAssetEntity> __deletionAdapterOfAssignmentAssetEntity;

  public AssetDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssignmentAssetEntity = new EntityInsertionAdapter<AssignmentAssetEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `assignment_asset` (`asset_id`,`path`,`type`,`title`,`alt_text`,`file_name`,`long_text`,`extension`,`download_url`,`transcript_text`,`attributes_width`,`attributes_height`,`attributes_mime`,`metadata_credit`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssignmentAssetEntity entity) {
        // Bind positions follow the column list of the insert; asset_id, path, type and file_name
        // are bound with no null check, so they must be present.
        statement.bindString(1, entity.getAssetId());
        statement.bindString(2, entity.getPath());
        statement.bindString(3, entity.getType());
        bindNullable(statement, 4, entity.getTitle());
        bindNullable(statement, 5, entity.getAltText());
        statement.bindString(6, entity.getFileName());
        bindNullable(statement, 7, entity.getLongText());
        bindNullable(statement, 8, entity.getExtension());
        bindNullable(statement, 9, entity.getDownloadURL());
        // A null transcript is written the same way as a transcript with null text, as NULL
        // transcript_text; getAsset cannot tell the two apart and always builds a Transcript.
        final Transcript _tmpTranscript = entity.getTranscript();
        bindNullable(statement, 10, _tmpTranscript == null ? null : _tmpTranscript.getText());
        // Attributes are read here with no null check, so the entity must carry an Attributes
        // object; its width, height and mime may each be null.
        final Attributes _tmpAttributes = entity.getAttributes();
        bindNullable(statement, 11, _tmpAttributes.getWidth());
        bindNullable(statement, 12, _tmpAttributes.getHeight());
        bindNullable(statement, 13, _tmpAttributes.getMime());
        // A null metadata object writes a NULL credit, and getAsset turns a NULL credit back into
        // a null MetadataDb.
        final MetadataDb _tmpMetadataDb = entity.getMetadataDb();
        bindNullable(statement, 14, _tmpMetadataDb == null ? null : _tmpMetadataDb.getCredit());
      }
    };
    this.__deletionAdapterOfAssignmentAssetEntity = new EntityDeletionOrUpdateAdapter<AssignmentAssetEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `assignment_asset` WHERE `asset_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssignmentAssetEntity entity) {
        statement.bindString(1, entity.getAssetId());
      }
    };
  }

  // Binds SQL NULL for a missing string instead of passing null to bindString.
  private static void bindNullable(SupportSQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  // Does the same for width and height; passing a null Double straight to bindDouble would fail
  // when it is unboxed.
  private static void bindNullable(SupportSQLiteStatement statement, int index, Double value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindDouble(index, value);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final AssignmentAssetEntity asset,
      final Continuation<? super Unit> continuation) {
    // The true argument marks the work as a transaction, and the begin and end below hold the
    // single insert and its commit together.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAssignmentAssetEntity.insert(asset);
          // Commits only after the insert returns; on an exception endTransaction in finally rolls
          // the write back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final List<AssignmentAssetEntity> assets,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The list is stored in a single transaction, so a failure part way through leaves none
          // of it written.
          __insertionAdapterOfAssignmentAssetEntity.insert(assets);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AssignmentAssetEntity asset,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An asset_id with no stored row changes nothing; the delete removes no link rows in
          // cross_ref_content_asset.
          __deletionAdapterOfAssignmentAssetEntity.handle(asset);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAsset(final String withAssetId,
      final Continuation<? super AssignmentAssetEntity> continuation) {
    final String _sql = "SELECT * FROM assignment_asset WHERE asset_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, withAssetId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Reads run outside a transaction, with a signal that stops the query if the coroutine is
    // cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AssignmentAssetEntity>() {
      @Override
      @Nullable
      public AssignmentAssetEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only the first matching row is used, and no match gives null.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // The transcript is built even when transcript_text is NULL, so a read entity always has
          // a Transcript whose text may be null.
          final Transcript _transcript = new Transcript(
              getStringOrNull(_cursor, "transcript_text"));
          final Attributes _attributes = new Attributes(
              getDoubleOrNull(_cursor, "attributes_width"),
              getDoubleOrNull(_cursor, "attributes_height"),
              getStringOrNull(_cursor, "attributes_mime"));
          // Metadata is rebuilt only when a credit is stored; a NULL credit gives a null
          // MetadataDb.
          final String _credit = getStringOrNull(_cursor, "metadata_credit");
          final MetadataDb _metadataDb = _credit == null ? null : new MetadataDb(_credit);
          // Each value is found by column name and passed in the constructor's parameter order.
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
              _transcript,
              _attributes,
              _metadataDb);
        } finally {
          // Releasing in finally returns the pooled query even when reading throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getContentCount(final String forAssetId,
      final Continuation<? super Integer> continuation) {
    // How many assignment contents still use the asset; 0 means its file may be deleted.
    final String _sql = "SELECT COUNT(*) FROM cross_ref_content_asset WHERE asset_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, forAssetId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) yields one row, so the result is its count; the 0 fallback covers a cursor
          // with no rows. Example: an asset linked from two contents gives 2.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Reads a text column by name and maps SQL NULL to null; an unknown column name throws.
  private static String getStringOrNull(Cursor cursor, String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  // Reads a REAL column as a boxed Double, so a NULL stays null.
  private static Double getDoubleOrNull(Cursor cursor, String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getDouble(index);
  }
}
