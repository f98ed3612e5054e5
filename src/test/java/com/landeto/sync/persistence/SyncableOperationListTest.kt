/*
 * Feeds add, modify and remove operations to SyncableOperationList through insert and merge, and
 * checks what stays queued for each value id. describe lists each remaining operation's class, id
 * and data, so one assertion covers both kind and content. The last argument to value is the date,
 * which decides between two modifies of one value.
 */
package com.landeto.sync.persistence

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules by which queued operations of one value merge into one. */
class SyncableOperationListTest {

    private fun describe(list: SyncableOperationList) =
        list.operations.map { "${it.javaClass.simpleName}:${it.id}:${it.syncable.getDataCopy()}" }

    @Test
    fun anAddAndARemoveOfOneValueCancelOutInEitherOrder() {
        val list = SyncableOperationList()
        list.insert(AddOperation(value("a", "s", "new", 1)))
        list.insert(RemoveOperation(value("a", "s", "new", 1)))
        list.insert(RemoveOperation(value("b", "s", "old", 1)))
        list.insert(AddOperation(value("b", "s", "old", 1)))
        // An add followed by a remove (a) and a remove followed by an add (b) both leave nothing
        // queued.
        assertTrue(list.isEmpty())
    }

    @Test
    fun modificationsFoldIntoAPendingAddAndTheLatestModificationWins() {
        val list = SyncableOperationList()
        list.merge(arrayOf(
            AddOperation(value("a", "s", "v1", 1)),
            ModifyOperation(value("a", "s", "v2", 2)),
            ModifyOperation(value("m", "s", "later", 5)),
            ModifyOperation(value("m", "s", "earlier", 4)),
            ModifyOperation(value("r", "s", "edit", 2)),
            RemoveOperation(value("r", "s", "edit", 2)),
            ModifyOperation(value("r", "s", "edit again", 3))
        ))
        // For a, the modify folds into the pending add, which stays an add carrying v2. For m, the
        // modify dated 5 wins although the one dated 4 came later. For r, a modify after the
        // remove is dropped.
        assertEquals(
            listOf("AddOperation:a:v2", "ModifyOperation:m:later", "RemoveOperation:r:edit"),
            describe(list)
        )
        // The ids come out in the order each was first queued.
        assertEquals(listOf("a", "m", "r"), list.operationsForSecondaryId("s").map { it.id })
    }

    @Test
    fun anAddAfterAPendingModifyCarriesTheAddedValue() {
        val list = SyncableOperationList()
        list.insert(ModifyOperation(value("a", "s", "edited", 1)))
        list.insert(AddOperation(value("a", "s", "added", 2)))
        // The add replaces the pending modify and carries the add's data.
        assertEquals(listOf("AddOperation:a:added"), describe(list))
    }
}
