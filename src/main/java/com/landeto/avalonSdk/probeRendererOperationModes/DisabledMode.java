package com.landeto.avalonSdk.probeRendererOperationModes;

/**
 * Mode in which both rendering and overlays are disabled.
 */
public final class DisabledMode extends OperationMode {

    /**
     * Both answers are constant false, independent of any runtime state.
     */
    @Override
    public final boolean isRenderingEnabled(){
        return false;
    }

    @Override
    public final boolean isOverlayEnabled(){
        return false;
    }
}
