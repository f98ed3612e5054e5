package com.landeto.avalonSdk.probeRendererOperationModes;

/**
 * Describes how a Renderer should behave. An instance of an OperationMode lets a Renderer
 * behave differently based on the mode.
 */
public abstract class OperationMode {

    /**
     * The shared instance of this object.
     */
    public static OperationMode instance;

    /**
     * Subclasses answer with fixed values: EnabledMode returns true for both checks, DisabledMode
     * false for both.
     */
    public abstract boolean isRenderingEnabled();

    public abstract boolean isOverlayEnabled();
}
