package com.landeto.readerShellApp.avalon.rest;

import com.landeto.readerShellApp.avalon.AvalonOwnershipTables;
import com.landeto.readerShellApp.avalon.assignment.AssignmentData;
import com.landeto.readerShellApp.avalon.assignment.AssignmentDataCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible with removing from Avalon SDK ownership tables the references
 * that are related to discarded assignments.
 */
public final class DiscardedAssignmentsDataRemover {

    private final Set<String> currentEntryIds = new HashSet<>();

    /**
     * A null collection leaves the id set empty, so every owner is later removed.
     */
    public DiscardedAssignmentsDataRemover(AssignmentDataCollection assignmentDataCollection) {
        if (assignmentDataCollection == null) {
            return;
        }

        for (AssignmentData assignmentData : assignmentDataCollection.getData()) {
            this.currentEntryIds.add(assignmentData.getEntry().getFullId());
        }
    }

    private void removeData(AvalonOwnershipTables.Entity entity) {
        Set<String> owners =  AvalonOwnershipTables.getOwnershipTable(entity).getOwners();
        if (owners.size() < 1) {
            return;
        }

        // Iterates a copy, so removals cannot disturb the loop even if getOwners() returns the
        // live set.
        List<String> allOwners = new ArrayList<>(owners);
        for (String contextId : allOwners) {
            // Owners are matched against full entry ids, not plain ids.
            if (!currentEntryIds.contains(contextId)) {
                AvalonOwnershipTables.getOwnershipTable(entity).removeOwner(contextId);
            }
        }

        // Saved once after all removals. An empty owner set returns early and nothing is saved.
        AvalonOwnershipTables.getOwnershipTable(entity).save();
    }

    /**
     * Method used to remove from Avalon SDK related tables any references to assignments
     * that are no longer part of the assignment list, and thus, ready to be removed.
     */
    public void removeDataFromDiscardedAssignments() {
        // Both tables are cleaned with the same set of current ids.
        removeData(AvalonOwnershipTables.Entity.CONTENT);
        removeData(AvalonOwnershipTables.Entity.PUBLISH);
    }

}
