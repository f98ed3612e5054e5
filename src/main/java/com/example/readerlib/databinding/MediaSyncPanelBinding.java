/*
 * Holds the eleven child views of the media sync control panel, looked up once by bind, so callers
 * reach play, stop and the speed options through fields instead of repeated findViewById calls.
 * The constructor is private, so bind is the only way in, and getRoot returns the same FrameLayout
 * that bind received.
 */
package com.example.readerlib.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.readerlib.R;

/**
 * The views of media_sync_bottom_control_panel_layout.xml (the read-aloud and audio sync controls
 * below the pages), by field.
 */
public final class MediaSyncPanelBinding {
    /**
     * Private, unlike the child fields, so the root is reached only through getRoot.
     */
    private final FrameLayout rootView;
    public final LinearLayout mediaSyncBottomControlPanel;
    public final ImageButton playPauseButton;
    public final ImageButton stopButton;
    public final ImageButton speedControlButton;
    public final LinearLayout speedControlPanel;
    public final TextView speedControlSlow;
    public final TextView speedControlNormal;
    public final TextView speedControlFast;
    public final ImageView speedControlSlowSelectedIcon;
    public final ImageView speedControlNormalSelectedIcon;
    public final ImageView speedControlFastSelectedIcon;

    /**
     * Arguments are positional. The three TextViews share one type and the three ImageViews share
     * another, so swapping two of them in bind still compiles but binds the wrong view to a field.
     */
    private MediaSyncPanelBinding(FrameLayout rootView, LinearLayout mediaSyncBottomControlPanel,
                                  ImageButton playPauseButton, ImageButton stopButton, ImageButton speedControlButton,
                                  LinearLayout speedControlPanel, TextView speedControlSlow, TextView speedControlNormal,
                                  TextView speedControlFast, ImageView speedControlSlowSelectedIcon,
                                  ImageView speedControlNormalSelectedIcon, ImageView speedControlFastSelectedIcon) {
        this.rootView = rootView;
        this.mediaSyncBottomControlPanel = mediaSyncBottomControlPanel;
        this.playPauseButton = playPauseButton;
        this.stopButton = stopButton;
        this.speedControlButton = speedControlButton;
        this.speedControlPanel = speedControlPanel;
        this.speedControlSlow = speedControlSlow;
        this.speedControlNormal = speedControlNormal;
        this.speedControlFast = speedControlFast;
        this.speedControlSlowSelectedIcon = speedControlSlowSelectedIcon;
        this.speedControlNormalSelectedIcon = speedControlNormalSelectedIcon;
        this.speedControlFastSelectedIcon = speedControlFastSelectedIcon;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Each lookup searches the whole subtree under root, so a view is found however deeply it sits
     * inside the panels. An id missing from the layout leaves its field null instead of failing
     * here. A root that is not a FrameLayout throws ClassCastException.
     */
    public static MediaSyncPanelBinding bind(View root) {
        return new MediaSyncPanelBinding(
                (FrameLayout) root,
                root.findViewById(R.id.mediaSyncBottomControlPanel),
                root.findViewById(R.id.playPauseButton),
                root.findViewById(R.id.stopButton),
                root.findViewById(R.id.speedControlButton),
                root.findViewById(R.id.speedControlPanel),
                root.findViewById(R.id.speedControlSlow),
                root.findViewById(R.id.speedControlNormal),
                root.findViewById(R.id.speedControlFast),
                root.findViewById(R.id.speedControlSlowSelectedIcon),
                root.findViewById(R.id.speedControlNormalSelectedIcon),
                root.findViewById(R.id.speedControlFastSelectedIcon));
    }
}
