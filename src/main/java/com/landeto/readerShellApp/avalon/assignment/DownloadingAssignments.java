package com.landeto.readerShellApp.avalon.assignment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The assignments (by full id) whose download was started from the assignment list and has not
 * finished or failed yet, shared by every list for the life of the process.
 */
public final class DownloadingAssignments {
    private static final DownloadingAssignments INSTANCE = new DownloadingAssignments();

    private final Set<String> fullIds = Collections.synchronizedSet(new HashSet<String>());

    private DownloadingAssignments() {
    }

    public static DownloadingAssignments getInstance() {
        return INSTANCE;
    }

    public void add(String fullId) {
        fullIds.add(fullId);
    }

    public boolean contains(String fullId) {
        return fullIds.contains(fullId);
    }

    public void remove(String fullId) {
        fullIds.remove(fullId);
    }
}
