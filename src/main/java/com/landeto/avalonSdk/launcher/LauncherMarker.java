package com.landeto.avalonSdk.launcher;

/**
 * Marker interface with no members; it adds no behaviour of its own.
 */
public interface LauncherMarker {
}
