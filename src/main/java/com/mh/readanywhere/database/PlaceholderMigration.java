/*
 * Empty Room auto-migration spec that adds no migration callbacks of its own.
 */
package com.mh.readanywhere.database;

import androidx.room.migration.AutoMigrationSpec;

public final class PlaceholderMigration implements AutoMigrationSpec {
}
