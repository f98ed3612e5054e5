/*
 * An immutable wrapper around the list of rows that ReferenceCountTable writes as one JSON value.
 * Two sets are equal when their lists hold equal rows in the same order.
 */
package com.landeto.avalonSdk.models.ownershipTable;

import java.util.List;

/**
 * The value class AutoValue generates for ReferenceCountTable.TableRowSet: its fields, accessors, equals, hashCode and
 * toString. AutoValue_ReferenceCountTable_TableRowSet adds the Gson adapter.
 */
abstract class $AutoValue_ReferenceCountTable_TableRowSet extends ReferenceCountTable.TableRowSet {

    private final List<ReferenceCountTable.TableRow> rows;

    /**
     * Rejects null but keeps the caller's list itself, so later changes to that list show through
     * rows().
     */
    $AutoValue_ReferenceCountTable_TableRowSet(List<ReferenceCountTable.TableRow> rows) {
        if (rows == null) {
            throw new NullPointerException("Null rows");
        }
        this.rows = rows;
    }

    @Override
    public List<ReferenceCountTable.TableRow> rows() {
        return rows;
    }

    @Override
    public String toString() {
        return "TableRowSet{"
                + "rows=" + rows
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ReferenceCountTable.TableRowSet) {
            ReferenceCountTable.TableRowSet that = (ReferenceCountTable.TableRowSet) o;
            // List.equals is order-sensitive: the same rows in a different order are unequal.
            return this.rows.equals(that.rows());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes only the list's hash into the same 1000003 multiply-and-XOR scheme, which matches
        // equals.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= rows.hashCode();
        return h$;
    }
}
