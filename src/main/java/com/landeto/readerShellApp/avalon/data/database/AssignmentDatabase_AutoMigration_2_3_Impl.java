package com.landeto.readerShellApp.avalon.data.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The automatic migration AssignmentDatabase_Impl lists (schema 2 to 3), in the form Room
 * generates it: assignment_content keeps the package's ignoreSpelling, NOT NULL with the default 0
 * that createAllTables declares, so rows stored before it read as not ignoring spelling.
 */
final class AssignmentDatabase_AutoMigration_2_3_Impl extends Migration {
  public AssignmentDatabase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `assignment_content` ADD COLUMN `ignoreSpelling` INTEGER NOT NULL DEFAULT 0");
  }
}
