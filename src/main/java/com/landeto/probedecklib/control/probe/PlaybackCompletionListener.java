/*
 * Restores the play button when the MediaPlayer finishes, passing back the card, view, attachment
 * and player held by the play listener that started playback.
 */
package com.landeto.probedecklib.control.probe;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        public final AudioPlayClickListener playHandler;

        public PlaybackCompletionListener(AudioPlayClickListener playHandler) {
            this.playHandler = playHandler;
        }

        @Override
        public final void onCompletion(MediaPlayer mediaPlayer) {
            playHandler.card.setAudioPlayButton(playHandler.view, playHandler.attachment, playHandler.player);
        }
    }
