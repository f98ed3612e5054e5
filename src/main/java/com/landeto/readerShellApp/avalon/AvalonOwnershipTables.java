/*
 * Holds the persisted ownership and reference-count tables for three kinds of entity, one pair
 * each, behind static accessors. resetInstance must be called before any accessor, since they all
 * go through the static instance, which starts null. Building an instance constructs and loads all
 * six tables at once.
 */
package com.landeto.readerShellApp.avalon;

import com.landeto.avalonSdk.models.ownershipTable.OwnershipTable;
import com.landeto.avalonSdk.models.ownershipTable.ReferenceCountTableForFiles;

import java.util.EnumMap;

public final class AvalonOwnershipTables {

    private static AvalonOwnershipTables instance;

    public enum Entity {
        CONTENT,
        ASSET,
        PUBLISH
    }

    public static OwnershipTable getOwnershipTable(Entity entity) {
        return instance.tables.get(entity).ownershipTable();
    }

    public static ReferenceCountTableForFiles getRefCountTable(Entity entity) {
        return instance.tables.get(entity).refCountTable();
    }

    public static void removeOwner(Entity entity, String ownerId) {
        // The removal is saved straight away. The ownership table is looked up twice, but both
        // lookups return the same object.
        getOwnershipTable(entity).removeOwner(ownerId);
        getOwnershipTable(entity).save();
    }

    public static void resetInstance() {
        instance = new AvalonOwnershipTables();
    }

    private final EnumMap<Entity, TablePair> tables = new EnumMap<>(Entity.class);

    private static final class TablePair {

        private final ReferenceCountTableForFiles refCountTable;
        private final OwnershipTable ownershipTable;

        /**
         * The reference-count table is built and loaded first because the ownership table is
         * created around it. linkedTable, when not null, is passed into the reference-count table.
         */
        public TablePair(String ownershipTableName, String refCountTableName, OwnershipTable linkedTable) {
            refCountTable = new ReferenceCountTableForFiles(refCountTableName, linkedTable);
            refCountTable.load();
            ownershipTable = new OwnershipTable(ownershipTableName, refCountTable);
            ownershipTable.load();
        }

        public OwnershipTable ownershipTable() {
            return ownershipTable;
        }

        public ReferenceCountTableForFiles refCountTable() {
            return refCountTable;
        }
    }

    public AvalonOwnershipTables() {
        // ASSET goes in first because CONTENT's reference-count table is linked to ASSET's
        // ownership table, which is read back from the map. ASSET and PUBLISH get no linked table.
        Entity targetEntity = Entity.ASSET;
        tables.put(targetEntity, new TablePair("assetsOwnershipTable", "assetsReferenceCountTable", null ));

        targetEntity = Entity.CONTENT;
        tables.put(targetEntity, new TablePair("contentOwnershipTable", "contentReferenceCountTable", tables.get(Entity.ASSET).ownershipTable));

        targetEntity = Entity.PUBLISH;
        tables.put(targetEntity, new TablePair("publishOwnershipTable", "publishReferenceCountTable", null));
    }
}
