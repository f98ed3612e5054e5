/*
 * Restores the play button when the audio error dialog's OK is tapped. It reuses the play
 * listener's card, view, attachment and player, and ignores which button was pressed.
 */
package com.landeto.probedecklib.control.probe;

import android.content.DialogInterface;

public final class PlayErrorDialogListener implements DialogInterface.OnClickListener {
        public final AudioPlayClickListener playListener;

        public PlayErrorDialogListener(AudioPlayClickListener playListener) {
            this.playListener = playListener;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            playListener.card.setAudioPlayButton(playListener.view, playListener.attachment, playListener.player);
        }
    }
