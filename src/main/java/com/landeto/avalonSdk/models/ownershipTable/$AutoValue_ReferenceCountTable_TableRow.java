/*
 * An immutable pairing of an entity id with its reference count. ReferenceCountTable.save builds
 * these rows from its count map and load reads them back. Two rows with the same id and count are
 * equal whatever their concrete class.
 */
package com.landeto.avalonSdk.models.ownershipTable;

/**
 * The value class AutoValue generates for ReferenceCountTable.TableRow: its fields, accessors, equals, hashCode and
 * toString. AutoValue_ReferenceCountTable_TableRow adds the Gson adapter.
 */
abstract class $AutoValue_ReferenceCountTable_TableRow extends ReferenceCountTable.TableRow {

    private final String entityId;
    private final int refCount;

    /**
     * A null entityId is rejected here, so equals and hashCode can dereference it without checks.
     * refCount is not range-checked.
     */
    $AutoValue_ReferenceCountTable_TableRow(String entityId, int refCount) {
        if (entityId == null) {
            throw new NullPointerException("Null entityId");
        }
        this.entityId = entityId;
        this.refCount = refCount;
    }

    @Override
    public String entityId() {
        return entityId;
    }

    @Override
    public int refCount() {
        return refCount;
    }

    @Override
    public String toString() {
        return "TableRow{"
                + "entityId=" + entityId + ", "
                + "refCount=" + refCount
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The comparison goes through the accessors of any TableRow, so it also matches other
        // subclasses.
        if (o instanceof ReferenceCountTable.TableRow) {
            ReferenceCountTable.TableRow that = (ReferenceCountTable.TableRow) o;
            return this.entityId.equals(that.entityId())
                    && this.refCount == that.refCount();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and then XORs in each field: starting from 1, the entityId hash is
        // mixed in first and the count second. This uses the same two fields as equals.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= entityId.hashCode();
        h$ *= 1000003;
        h$ ^= refCount;
        return h$;
    }
}
