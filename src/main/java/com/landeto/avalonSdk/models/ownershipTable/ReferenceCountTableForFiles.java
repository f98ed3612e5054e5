package com.landeto.avalonSdk.models.ownershipTable;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.io.FilesKt;

/**
 * A reference count table whose entities are files on the device. The files of an entity are
 * deleted once no owner holds it, and the entity then stops owning anything in the linked table
 * (a released content, for one, lets go of its assets).
 */
public class ReferenceCountTableForFiles extends ReferenceCountTable {

    private static final String TAG = "RefCountTableForFiles";
    private static final String FILES_SUFFIX = "Files";
    private static final Type FILES_TYPE = new TypeToken<LinkedHashMap<String, List<String>>>() { }.getType();

    private final OwnershipTable linkedTable;
    private final Map<String, List<String>> filenames = new LinkedHashMap<>();

    /** linkedTable may be null. */
    public ReferenceCountTableForFiles(String name, OwnershipTable linkedTable) {
        super(name);
        this.linkedTable = linkedTable;
    }

    /** Records a file that belongs to the entity; a path already recorded is not added twice. */
    public void addFilename(String entityId, String filename) {
        List<String> files = filenames.get(entityId);
        if (files == null) {
            files = new ArrayList<>();
            filenames.put(entityId, files);
        }
        if (!files.contains(filename)) {
            files.add(filename);
        }
    }

    @Override
    protected void onEntityReleased(String entityId) {
        List<String> files = filenames.remove(entityId);
        if (files != null) {
            for (String filename : files) {
                if (!FilesKt.deleteRecursively(new File(filename))) {
                    LogInstrumentation.w(TAG, "Could not delete " + filename);
                }
            }
        }
        if (linkedTable != null) {
            linkedTable.removeOwner(entityId);
            linkedTable.save();
        }
    }

    @Override
    public void load() {
        super.load();
        filenames.clear();
        String json = readFile(tableFile(FILES_SUFFIX));
        if (json == null) {
            return;
        }
        try {
            Map<String, List<String>> saved = GSON.fromJson(json, FILES_TYPE);
            if (saved != null) {
                for (Map.Entry<String, List<String>> entry : saved.entrySet()) {
                    filenames.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                }
            }
        } catch (JsonParseException e) {
            LogInstrumentation.e(TAG, "Unreadable file list of a reference count table", e);
        }
    }

    @Override
    public void save() {
        super.save();
        writeFile(tableFile(FILES_SUFFIX), GSON.toJson(filenames, FILES_TYPE));
    }
}
