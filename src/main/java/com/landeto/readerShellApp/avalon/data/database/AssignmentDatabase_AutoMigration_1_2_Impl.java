package com.landeto.readerShellApp.avalon.data.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The automatic migration AssignmentDatabase_Impl lists (schema 1 to 2), in the form Room
 * generates it: the chunks of a publish are embedded into assignment_publish (the
 * EmbedChunksIntoPublish step). The column is NOT NULL with an empty-string default, exactly as
 * createAllTables declares it, so existing rows stay valid and onValidateSchema accepts the
 * migrated table.
 */
final class AssignmentDatabase_AutoMigration_1_2_Impl extends Migration {
  public AssignmentDatabase_AutoMigration_1_2_Impl() {
    super(1, 2);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `assignment_publish` ADD COLUMN `chunks` TEXT NOT NULL DEFAULT ''");
  }
}
