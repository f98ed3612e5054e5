/*
 * Forwards every checked-state change of a compound button to the card's collapseExpand for one
 * fixed layout.
 */
package com.landeto.probedecklib.control.probe;

import android.widget.CompoundButton;
import android.widget.RelativeLayout;

public final class CollapseExpandListener implements CompoundButton.OnCheckedChangeListener {

        public final RelativeLayout layout;
        public final ProbeCard card;

        public CollapseExpandListener(ProbeCard card, RelativeLayout layout) {
            this.card = card;
            this.layout = layout;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isChecked is ignored, so each toggle, on or off, makes the same call.
            card.collapseExpand(layout);
        }
    }
