package com.landeto.avalonSdk.probeRendererOperationModes;

/**
 * Mode in which both rendering and overlays are enabled.
 */
public final class EnabledMode extends OperationMode {

    /**
     * Both answers are constants, so this mode never varies at runtime.
     */
    @Override
    public final boolean isRenderingEnabled(){
        return true;
    }

    @Override
    public final boolean isOverlayEnabled(){
        return true;
    }
}
