/*
 * Starts playback of one audio attachment when its play control is tapped, and switches that
 * control to its stop look first. AudioPlayback.playAttachment gets a PlaybackCompletionListener
 * that wraps this object. If playback starts, the card swaps the control over to stop handling. On
 * an IOException the error is logged under the tag ProbeCard, and a cancellable dialog appears
 * whose OK button runs a PlayErrorDialogListener.
 */
package com.landeto.probedecklib.control.probe;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeto.probedecklib.R;
import com.landeto.probedecklib.utils.AudioPlayback;
import com.landeto.probedecklib.model.probe.attachment.ByteAttachment;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.IOException;

public final class AudioPlayClickListener implements View.OnClickListener {

        /**
         * These fields are public so the completion and error-dialog listeners can pass the same
         * card, view, player and attachment back to setAudioPlayButton and restore the play look.
         */
        public final MediaPlayer player;
        public final ByteAttachment attachment;
        public final View view;
        public final ProbeCard card;

        public AudioPlayClickListener(ProbeCard card, View view, MediaPlayer player, ByteAttachment attachment) {
            this.card = card;
            this.player = player;
            this.view = view;
            this.attachment = attachment;
        }
        @Override
        public final void onClick(View v) {
            ((ImageView)view.findViewById(R.id.play_icon)).setImageResource(R.drawable.ic_stop);
            ((TextView)view.findViewById(R.id.play_text)).setText(R.string.button_stop);
            try {
                // The completion listener is registered here, so the play button comes back by
                // itself when the audio ends.
                AudioPlayback.playAttachment(player, attachment, card.getContext(), new PlaybackCompletionListener(this));
                card.setAudioStopButton(view, attachment, player);
            } catch (IOException e) {
                LogInstrumentation.e("ProbeCard", e.getLocalizedMessage(), e);
                Context context = card.getContext();
                PlayErrorDialogListener dialogListener = new PlayErrorDialogListener(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.audio_playback_error_text).setTitle(R.string.audio_playback_error_title)
                        .setNeutralButton(android.R.string.ok, dialogListener).setCancelable(true);
                builder.create().show();
            }
        }
    }
