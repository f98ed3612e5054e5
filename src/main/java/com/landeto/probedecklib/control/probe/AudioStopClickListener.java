/*
 * Stops playback when the control in its stop look is tapped. The view's icon and label go back to
 * play, the MediaPlayer is stopped, and the card is asked to install play handling again.
 */
package com.landeto.probedecklib.control.probe;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeto.probedecklib.R;
import com.landeto.probedecklib.model.probe.attachment.ByteAttachment;

public final class AudioStopClickListener implements View.OnClickListener  {
        public final MediaPlayer player;
        public final ByteAttachment attachment;
        public final View view;
        public final ProbeCard card;

        public AudioStopClickListener(ProbeCard card, View view, MediaPlayer player, ByteAttachment attachment) {
            this.card = card;
            this.view = view;
            this.player = player;
            this.attachment = attachment;
        }

        @Override
        public final void onClick(View v) {
            ((ImageView)view.findViewById(R.id.play_icon)).setImageResource(R.drawable.ic_play);
            ((TextView)view.findViewById(R.id.play_text)).setText(R.string.button_play);
            player.stop();
            // The same view, attachment and player go back to the card, mirroring the
            // setAudioStopButton call in AudioPlayClickListener.
            card.setAudioPlayButton(view, attachment, player);
        }
    }
