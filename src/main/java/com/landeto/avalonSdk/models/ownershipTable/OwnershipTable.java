package com.landeto.avalonSdk.models.ownershipTable;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which entities each owner holds (an assignment entry its content, a content its assets),
 * saved under the table's name. Every held entity is counted in the reference count table, so an
 * entity is released when its last owner lets go of it.
 */
public class OwnershipTable {

    private static final String TAG = "OwnershipTable";
    private static final Type OWNERSHIP_TYPE = new TypeToken<LinkedHashMap<String, List<String>>>() { }.getType();

    private final String name;
    private final ReferenceCountTable refCountTable;
    private final Map<String, Set<String>> ownership = new LinkedHashMap<>();

    public OwnershipTable(String name, ReferenceCountTable refCountTable) {
        this.name = name;
        this.refCountTable = refCountTable;
    }

    /** The owners in the table, as a read-only view. */
    public Set<String> getOwners() {
        return Collections.unmodifiableSet(ownership.keySet());
    }

    /** Whether the assignment entry (by full id) holds anything, that is, has been downloaded. */
    public boolean checkDownloadedAssignmentId(String assignmentId) {
        return ownership.containsKey(assignmentId);
    }

    /**
     * Makes the owner hold exactly these entities: newly held ones gain a reference, ones no
     * longer held lose theirs.
     */
    public void setOwnership(String ownerId, Collection<String> entityIds) {
        Set<String> previous = ownership.get(ownerId);
        Set<String> next = new LinkedHashSet<>(entityIds);
        for (String entityId : next) {
            if (previous == null || !previous.contains(entityId)) {
                refCountTable.addReference(entityId);
            }
        }
        ownership.put(ownerId, next);
        if (previous != null) {
            for (String entityId : previous) {
                if (!next.contains(entityId)) {
                    refCountTable.removeReference(entityId);
                }
            }
        }
    }

    /** The owner lets go of everything it holds; an unknown owner changes nothing. */
    public void removeOwner(String ownerId) {
        Set<String> held = ownership.remove(ownerId);
        if (held != null) {
            for (String entityId : new ArrayList<>(held)) {
                refCountTable.removeReference(entityId);
            }
        }
    }

    /** Replaces the ownership with the saved one; a missing or unreadable file leaves none. */
    public void load() {
        ownership.clear();
        String json = ReferenceCountTable.readFile(tableFile());
        if (json == null) {
            return;
        }
        try {
            Map<String, List<String>> saved = ReferenceCountTable.GSON.fromJson(json, OWNERSHIP_TYPE);
            if (saved != null) {
                for (Map.Entry<String, List<String>> entry : saved.entrySet()) {
                    ownership.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));
                }
            }
        } catch (JsonParseException e) {
            LogInstrumentation.e(TAG, "Unreadable ownership table " + name, e);
        }
    }

    /** Saves the ownership and, as they change together, the reference counts. */
    public void save() {
        Map<String, List<String>> saved = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> entry : ownership.entrySet()) {
            saved.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        ReferenceCountTable.writeFile(tableFile(), ReferenceCountTable.GSON.toJson(saved, OWNERSHIP_TYPE));
        refCountTable.save();
    }

    private File tableFile() {
        return ReferenceCountTable.savedTableFile(name);
    }
}
