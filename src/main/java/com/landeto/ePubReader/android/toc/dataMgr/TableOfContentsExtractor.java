package com.landeto.ePubReader.android.toc.dataMgr;

import com.landeto.ePubReader.android.models.TocNode;
import com.landeto.ePubReader.android.nativeGlue.SafeNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the table of contents of one package (one chapter group of the book) as a flat list in
 * reading order, and remembers each entry's nesting level per group for indenting the rows.
 */
public final class TableOfContentsExtractor {

    private final Map<Integer, Map<TocNode, Integer>> levelMaps = new HashMap<>();

    /**
     * The entries of the package at packageIndex, depth first; the top-level entries have level 0.
     * Empty while the package is not on disk. Replaces the level map of groupPosition.
     */
    public List<TocNode> extractTOC(int packageIndex, int groupPosition, long containerRef) {
        List<TocNode> flat = new ArrayList<>();
        Map<TocNode, Integer> levels = new HashMap<>();
        for (TocNode node : SafeNative.getTocForPackage(containerRef, packageIndex)) {
            addNode(node, 0, flat, levels);
        }
        levelMaps.put(groupPosition, levels);
        return flat;
    }

    private static void addNode(TocNode node, int level, List<TocNode> flat, Map<TocNode, Integer> levels) {
        flat.add(node);
        levels.put(node, level);
        for (TocNode child : node.getChildren()) {
            addNode(child, level + 1, flat, levels);
        }
    }

    /** Nesting level of each entry last extracted for groupPosition; empty before extraction. */
    public Map<TocNode, Integer> getLevelMap(int groupPosition) {
        Map<TocNode, Integer> levels = levelMaps.get(groupPosition);
        return levels != null ? levels : new HashMap<TocNode, Integer>();
    }
}
