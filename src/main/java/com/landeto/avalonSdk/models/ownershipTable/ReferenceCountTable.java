package com.landeto.avalonSdk.models.ownershipTable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.landeto.avalonSdk.models.ModelsTypeAdapterFactory;
import com.landeto.avalonSdk.util.TextFileWriter;
import com.landeto.common.utils.MHEFileUtils;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import constants.AvalonConstantsHolder;

/**
 * How many owners hold each entity (content, asset, publish), saved under the table's name in the
 * SDK's files folder. When an entity's count drops to zero it is released (see onEntityReleased).
 */
public abstract class ReferenceCountTable {

    private static final String TAG = "ReferenceCountTable";

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(ModelsTypeAdapterFactory.create())
            .create();

    private final String name;
    private final Map<String, Integer> refCounts = new LinkedHashMap<>();

    protected ReferenceCountTable(String name) {
        this.name = name;
    }

    /** The entity's count; 0 for an entity no one holds. */
    public int refCount(String entityId) {
        Integer count = refCounts.get(entityId);
        return count == null ? 0 : count;
    }

    void addReference(String entityId) {
        refCounts.put(entityId, refCount(entityId) + 1);
    }

    /** Drops one reference; at zero the entity leaves the table and is released. */
    void removeReference(String entityId) {
        int count = refCount(entityId) - 1;
        if (count > 0) {
            refCounts.put(entityId, count);
        } else if (refCounts.remove(entityId) != null) {
            onEntityReleased(entityId);
        }
    }

    /** Called once an entity has no owner left. */
    protected abstract void onEntityReleased(String entityId);

    /** Replaces the counts with the saved ones; a missing or unreadable file leaves none. */
    public void load() {
        refCounts.clear();
        String json = readFile(tableFile(""));
        if (json == null) {
            return;
        }
        try {
            TableRowSet rowSet = GSON.fromJson(json, TableRowSet.class);
            if (rowSet != null) {
                for (TableRow row : rowSet.rows()) {
                    refCounts.put(row.entityId(), row.refCount());
                }
            }
        } catch (JsonParseException | NullPointerException e) {
            LogInstrumentation.e(TAG, "Unreadable reference count table " + name, e);
        }
    }

    public void save() {
        List<TableRow> rows = new ArrayList<>(refCounts.size());
        for (Map.Entry<String, Integer> entry : refCounts.entrySet()) {
            rows.add(new AutoValue_ReferenceCountTable_TableRow(entry.getKey(), entry.getValue()));
        }
        writeFile(tableFile(""), GSON.toJson(new AutoValue_ReferenceCountTable_TableRowSet(rows), TableRowSet.class));
    }

    /** The file of this table with the given suffix, in the SDK's files folder. */
    protected File tableFile(String suffix) {
        return savedTableFile(name + suffix);
    }

    /** Where a table of this name is saved: a JSON file in the SDK's files folder. */
    static File savedTableFile(String tableName) {
        return new File(AvalonConstantsHolder.instance().getFilesDir(), tableName + ".json");
    }

    /** The saved text of a table file; null when there is none yet. */
    static String readFile(File file) {
        return file.isFile() ? MHEFileUtils.fileToString(file) : null;
    }

    static void writeFile(File file, String json) {
        new TextFileWriter(file).writeText(json);
    }

    /** One entity and how many owners hold it. */
    @AutoValue
    public abstract static class TableRow {
        public abstract String entityId();

        public abstract int refCount();

        public static TypeAdapter<TableRow> typeAdapter(Gson gson) {
            return new AutoValue_ReferenceCountTable_TableRow.GsonTypeAdapter(gson);
        }
    }

    /** The saved form of a table: all its rows. */
    @AutoValue
    public abstract static class TableRowSet {
        public abstract List<TableRow> rows();

        public static TypeAdapter<TableRowSet> typeAdapter(Gson gson) {
            return new AutoValue_ReferenceCountTable_TableRowSet.GsonTypeAdapter(gson);
        }
    }
}
