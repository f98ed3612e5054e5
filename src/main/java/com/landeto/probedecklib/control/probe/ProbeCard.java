package com.landeto.probedecklib.control.probe;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.TransitionManager;

import com.landeto.avalonSdk.bottomToolbar.DialogButtonListener;
import com.landeto.common.view.ImageZoomFragment;
import com.landeto.probedecklib.R;
import com.landeto.probedecklib.control.AfterScrollListener;
import com.landeto.probedecklib.control.probe.matching.ProbeCardMatchQuestion;
import com.landeto.probedecklib.core.Confidence;
import com.landeto.probedecklib.core.ProbeRenderingConfig;
import com.landeto.probedecklib.fragment.ProbeCardStackFragment;
import com.landeto.probedecklib.model.probe.Probe;
import com.landeto.probedecklib.model.probe.attachment.Attachment;
import com.landeto.probedecklib.model.probe.attachment.AttachmentType;
import com.landeto.probedecklib.model.probe.attachment.ByteAttachment;
import com.landeto.probedecklib.model.probe.attachment.FileAttachment;
import com.landeto.probedecklib.model.probe.attachment.ImageFileAttachment;
import com.landeto.probedecklib.model.probe.attachment.ViewAttachment;
import com.landeto.probedecklib.utils.FragmentLauncher;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An abstract class providing common functionality and structure for concrete {ProbeCard} implementations.
 *
 * @param <T> The response type the ProbeCard is dealing with (ie the type of the answer/response NOT the probe).
 */
public abstract class ProbeCard<T> extends CardView {
    private static final String TAG = "ProbeCard";
    /**
     * The temp file last written for a zoomed byte attachment, removed when the next one is written.
     */
    private static File lastZoomTempFile = null;
    private Space confidenceNoneSpace = null;
    private LinearLayout confidenceButtonContainer;
    /**
     * Once true, recycle no longer frees the probe image bitmap.
     */
    private boolean didUsePicasso = false;
    private FragmentLauncher fragmentLauncher;

    protected ProbeRenderingConfig probeRenderingConfig;
    protected ProbeCardDeck<T> deck;
    protected ViewGroup card;
    protected boolean canSwipeNext = true;
    protected boolean canSwipePrev = true;
    private boolean showChallengeMode = false;

    protected Button nextButton;
    protected Button challengeButton;
    protected Button challengeSubmitButton;

    /**
     * {MediaPlayer} associated with this {ProbeCard}.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Constructor delegating directly to {CardView} constructor. This is invoked when
     * the {ProbeCard} is inflated.
     * @param context {Context}
     * @param attrs {AttributeSet}
     */
    public ProbeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor delegating directly to {CardView} constructor.
     * @param context {Context}
     * @param attrs {AttributeSet}
     * @param defStyle Default style to apply to this ProbeCard. This value may be 0 to use no default style.
     */
    public ProbeCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor delegating to {CardView} constructor and enabling layout transitions.
     * @param context {Context}
     */
    public ProbeCard(Context context) {
        super(context);
        // Only cards created in code get a LayoutTransition. Inflated cards use the other
        // constructors and do not animate layout changes.
        setLayoutTransition(new LayoutTransition());
    }

    /**
     * Field initializers run for every constructor, after the CardView constructor returns.
     */
    protected AfterScrollListener afterScrollListener = new ProbeCardSwipeCallback(ProbeCard.this);

    /**
     * Listeners are created once per card, and handleChallengeMode reuses the same instances each
     * time it binds the buttons.
     */
    protected OnClickListener nextButtonClickListener = new ProbeCardButtonClickListener(this, 0);

    protected OnClickListener challengeButtonClickListener = new ProbeCardButtonClickListener(this, 2);

    protected OnClickListener challengeSubmitButtonClickListener = new ProbeCardButtonClickListener(this, 3);

    protected OnClickListener challengeCancelButtonClickListener = new ProbeCardButtonClickListener(this, 1);

    /**
     * Returns whether swiping to the next card is allowed.
     */
    public boolean canSwipeNext() {
        return canSwipeNext;
    }

    /**
     * Returns whether swiping to the previous card is allowed.
     */
    public boolean canSwipePrev() {
        return canSwipePrev;
    }

    protected Button challengeCancelButton;

    /**
     * Returns the confidence button container of the given card.
     */
    public static LinearLayout getConfidenceButtonContainer(ProbeCard card) {
        // The container is null until initConfidenceButtons has run on the card.
        return card.confidenceButtonContainer;
    }

    /**
     * Returns the {MediaPlayer} of the given card.
     */
    public static MediaPlayer getMediaPlayer(ProbeCard card) {
        return card.mediaPlayer;
    }

    /**
     * This method must provide a basic animation for collapsing expanding a region of the probe card.
     */
    public void collapseExpand(ViewGroup group) {
        // card is set by initCard, so call this only after it. Any visibility other than GONE,
        // including INVISIBLE, becomes GONE.
        TransitionManager.beginDelayedTransition(card, null);
        group.setVisibility((group.getVisibility() == GONE) ? VISIBLE : GONE);
    }

    /**
     * This method is responsible for invalidating all the memory used by this {ProbeCard} implementation
     * it should also be implemented to ensure all field references on the probe card are recycled.
     *
     * The base implementation recycles the probe image bitmap unless it was loaded through Picasso.
     */
    @CallSuper
    public void recycle() {
        // Bitmaps loaded through Picasso are skipped because Picasso may cache them and hand the
        // same bitmap to other views. Recycling one here would break those views.
        if (card != null && !didUsePicasso) {
            ImageView image = (ImageView) card.findViewById(R.id.probe_image_view);
            if (image != null) {
                Drawable drawable = image.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // The check keeps a repeated recycle call from touching a bitmap that is
                    // already recycled.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * Clear the value selected for this {ProbeCard}.
     */
    @CallSuper
    public void reset() {
    }

    /**
     * Initializes the card with the specified parameters {ProbeCardDeck}, whether backward/forward
     * swiping can happen and the {FragmentLauncher} used to show fragments.
     *
     * @param deck {ProbeCardDeck} containing this {ProbeCard}
     * @param canSwipePrev boolean specifying whether backward swiping is allowed or not
     * @param canSwipeNext boolean specifying whether forward swiping is allowed or not
     * @param fragmentLauncher {FragmentLauncher} used to show fragments
     */
    public void initCard(ProbeCardDeck<T> deck, boolean canSwipePrev, boolean canSwipeNext,
                         FragmentLauncher fragmentLauncher) {
        this.deck = deck;
        this.canSwipeNext = canSwipeNext;
        this.canSwipePrev = canSwipePrev;
        this.fragmentLauncher = fragmentLauncher;
        // With a non-null root, LayoutInflater attaches the layout to this card and returns the
        // root, so card is this ProbeCard itself and not the layout's top view. Calling initCard
        // again inflates the layout a second time and adds duplicate children.
        this.card = (ViewGroup) ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(getLayoutId(), this);
        this.setBackgroundColor(getContext().getColor(android.R.color.transparent));
    }

    /**
     * Method responsible for setting up the confidence buttons
     * @param confidenceLevels the confidence levels, one button each
     * @param confidencePrompt the text of the confidence label
     */
    public void initConfidenceButtons(Confidence[] confidenceLevels, String confidencePrompt) {
        TextView confidenceLabel = card.findViewById(R.id.confidence_label);
        confidenceLabel.setText(confidencePrompt);
        confidenceButtonContainer = card.findViewById(R.id.confidence_button_container);
        // Each button has weight 1 and the sum equals the count, so the buttons get equal widths.
        // With 4 levels each takes 1/4. The margins are raw pixels, not dp.
        confidenceButtonContainer.setWeightSum(confidenceLevels.length);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        params.leftMargin = 10;
        params.rightMargin = 10;
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < confidenceLevels.length; i++) {
            Confidence confidenceLevel = confidenceLevels[i];
            // Inflating with a null root drops the layout params from the XML, so each button gets
            // its params in addView below.
            AppCompatButton button = (AppCompatButton) layoutInflater.inflate(R.layout.control_confidence_button, null);
            button.setText(confidenceLevel.getTitle());
            // The id is the button's index into confidenceLevels, 0 to length - 1. Calling this
            // method again adds another full set of buttons after the existing ones.
            button.setId(i);
            button.setContentDescription(confidenceLevel.getTitle() + ", " + getContext()
                    .getString(R.string.accessibility_list_item, i + 1, confidenceLevels.length));
            button.setOnClickListener(new ConfidenceClickListener(this, confidenceLevel));
            confidenceButtonContainer.addView(button, params);
        }
    }

    /**
     * Responsible for checking if confidence click allowed for the current probe
     *
     * @return {boolean}
     */
    public boolean isConfidenceClickAllowed(){
        return true;
    }

    /**
     * Responsible for checking whether the keyboard is showing. Currently always returns false.
     *
     * @return {boolean}
     */
    public boolean isKeyboardShowing() {
        // deck must already be set by initCard. A non-null callbackListener must be a
        // ProbeCardStackFragment or the cast throws.
        if(null != deck.callbackListener){
            ProbeCardStackFragment fragment = ((ProbeCardStackFragment)deck.callbackListener);
        }
        return false;
    }

    /**
     * Stops the audio playback when the card is detached.
     */
    @Override
    public void onDetachedFromWindow() {
        // Stopping before the view detaches ends any audio still playing when the card leaves the
        // window.
        mediaPlayer.stop();
        super.onDetachedFromWindow();
    }

    /**
     * Gets the layout associated with this card.
     *
     * @return {int} layout identifier of the layout.
     */
    public abstract int getLayoutId();

    /**
     * This is a method that will be invoked by the framework wishing to determine if the underlying
     * View in this {ProbeCard} can scroll vertically. The question is must be answered only for
     * the vertical dimension.
     *
     * @return boolean, true if the underlying {View} can scroll in the vertical direction false otherwise.
     */
    public abstract boolean isScrollable();

    /**
     * Returns true if the underlying {View} has been scrolled all the way to the limit
     * in the respective vertical (up/down) direction identified by the flag {isUp}.
     *
     * @param isUp If true indicates the scrolling happen in the upward direction (to the top)
     *             If false the scrolling happen in the opposite direction.
     *
     * @return {boolean} true if the underlying view has scrolled all the way to the limit
     * in the respective direction.
     */
    public abstract boolean isScrolledToLimit(boolean isUp);

    /**
     * This is the hook for subclasses to specify whether they are displaying a result card or not.
     * The default implementation indicates that the probe card is not a result card by returning false.
     * Subclasses may override to provide more sophisticated logic for this.
     *
     * @return {boolean} true if the card is a result card, false otherwise.
     */
    public boolean isResultCard() {
        return false;
    }

    public void challengeSubmitClicked() {
        //do nothing
    }

    public void challengeCancelClicked() {
        //do nothing
    }
    public void postChallengeClicked() {
        //do nothing
    }

    public void postConfidenceClicked() {
        //do nothing
    }


    public void handleChallengeMode() {
        // In challenge mode the layout may lack any of these views, so each lookup is
        // null-checked. challenge_next_button takes over as nextButton.
        if (showChallengeMode) {
            View buttonPanel = card.findViewById(R.id.button_panel);
            if(buttonPanel != null) {
                buttonPanel.setVisibility(VISIBLE);
            }

            View nextButtonView = card.findViewById(R.id.next_button);
            if(nextButtonView != null) {
                nextButtonView.setVisibility(GONE);
            }

            challengeButton = card.findViewById(R.id.challenge_button);

            if(challengeButton != null) {
                challengeButton.setOnClickListener(challengeButtonClickListener);
            }

            nextButton = card.findViewById(R.id.challenge_next_button);
            if(nextButton != null) {
                nextButton.setOnClickListener(nextButtonClickListener);
            }
            challengeSubmitButton = card.findViewById(R.id.submit_button);
            if(challengeSubmitButton != null) {
                challengeSubmitButton.setOnClickListener(challengeSubmitButtonClickListener);
            }

            challengeCancelButton = card.findViewById(R.id.cancel_button);
            if(challengeCancelButton != null) {
                challengeCancelButton.setOnClickListener(challengeCancelButtonClickListener);
            }
        } else {
            // Outside challenge mode the layout must contain both button_panel and next_button,
            // because these lookups are not null-checked.
            card.findViewById(R.id.button_panel).setVisibility(GONE);
            card.findViewById(R.id.next_button).setVisibility(VISIBLE);
            nextButton = card.findViewById(R.id.next_button);
            nextButton.setOnClickListener(nextButtonClickListener);
        }
    }

    /**
     * Displays the image zoomed in showing the image credit text.
     *
     * @param card {ProbeCard} whose fragment launcher shows the zoomed image
     * @param attachment {ByteAttachment} holding the image
     */
    public static void showAttachmentZoom(ProbeCard card, ByteAttachment attachment) {
        File file = null;
        try {
            if (attachment instanceof FileAttachment) {
                file = ((FileAttachment) attachment).getFile();
            } else {
                byte[] bytes = attachment.getBytes(card.getContext());
                // The zoom fragment takes a file path, so byte attachments are first written to a
                // temp file. The null suffix gives the platform default.
                File tempFile = File.createTempFile("imageAttachment", null);
                if (lastZoomTempFile != null) {
                    lastZoomTempFile.delete();
                }
                lastZoomTempFile = tempFile;
                FileOutputStream out = new FileOutputStream(tempFile);
                out.write(bytes);
                out.close();
                // file is assigned only after a complete write, so an IOException anywhere leaves
                // it null and no zoom is shown.
                file = tempFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file != null && file.exists()) {
            ImageZoomFragment imageZoom = ImageZoomFragment.getInstance(file.getPath(), attachment.getCredit(), false);
            // fragmentLauncher stays null until initCard runs, and in that case the zoom is
            // silently skipped.
            FragmentLauncher fragmentLauncher = card.fragmentLauncher;
            if (fragmentLauncher != null) {
                fragmentLauncher.launchFragment(imageZoom);
            }
        }
    }

    public void handleMedia(View v, Probe probe) {

        ByteAttachment probeImage = null;
        ByteAttachment probeAudio = null;

        // If a probe has several image or audio attachments, the last one of each type wins.
        for (Attachment attachment : probe.getAttachments()) {
            if (attachment instanceof ByteAttachment) {
                ByteAttachment byteAttachment = (ByteAttachment) attachment;
                if (byteAttachment.getType() == AttachmentType.image) {
                    probeImage = byteAttachment;
                }
                if (byteAttachment.getType() == AttachmentType.audio) {
                    probeAudio = byteAttachment;
                }
            } else if (attachment instanceof ViewAttachment){
                ViewAttachment viewAttachment = (ViewAttachment) attachment;

                View attachmentView = viewAttachment.getView();
                if(attachmentView != null) {
                    // A view that already has a parent cannot be added to another one, so it is
                    // detached first. This lets the same attachment view move to a new card.
                    if(attachmentView.getParent() != null) {
                        ((ViewGroup)attachmentView.getParent()).removeView(attachmentView);
                    }
                    FrameLayout viewAttachmentContainer = v.findViewById(R.id.view_attachment);
                    if(viewAttachmentContainer != null) {
                        viewAttachmentContainer.addView(attachmentView);
                    }
                }
                // This runs even when the attachment has no view.
                viewAttachment.setOnProbeResult(isResultCard());
            }
        }

        // Either display the image or hide the container
        if (probeImage != null) {
            ViewGroup probeImageContainer = v.findViewById(R.id.probe_image);
            ImageView probeImageView = v.findViewById(R.id.probe_image_view);
            ProgressBar spinner = v.findViewById(R.id.spinner);
            TextView imageFooter = v.findViewById(R.id.footer);
            TextView probeImageCredit = v.findViewById(R.id.probe_image_credit);
            if (probeImageContainer != null) {
                probeImageContainer.setVisibility(VISIBLE);

                // Credit text
                if (!TextUtils.isEmpty(probeImage.getCredit())) {
                    // The credit view is only ever made visible here, so a card with no credit
                    // relies on the layout's initial visibility.
                    probeImageCredit.setVisibility(VISIBLE);
                    probeImageCredit.setText(probeImage.getCredit());
                }

                // Image Footer
                String footerText = null;
                if (TextUtils.isEmpty(footerText)) {
                    imageFooter.setVisibility(GONE);
                } else {
                    imageFooter.setVisibility(VISIBLE);
                    imageFooter.setText(footerText);
                }

                ViewTreeObserver vto = probeImageView.getViewTreeObserver();
                // Adding a listener to an observer that is no longer alive throws, so the observer
                // is checked first. Each call to handleMedia adds another listener.
                if(vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new ImageLayoutListener(this, probeImageView, probeImage));
                }

                probeImageView.setContentDescription(probeImage.getAccessibilityDescription());
                spinner.setVisibility(INVISIBLE);

                if (probeImage instanceof ImageFileAttachment) {
                    ImageFileAttachment attachment = (ImageFileAttachment) probeImage;
                    // The flag is set before the load starts and is never cleared, so once one
                    // Picasso image has been used, recycle leaves every later image on this card
                    // alone.
                    didUsePicasso = true;

                    RequestCreator request = Picasso.get().load(attachment.getFile());
                    attachment.getAnnotator();
                    request.into(probeImageView, null);
                }

                probeImageContainer.setOnClickListener(
                        new DialogButtonListener(6, this, probeImage));
            }
        } else {
            ViewGroup probeImageContainer = v.findViewById(R.id.probe_image);
            if (probeImageContainer != null) {
                probeImageContainer.setVisibility(GONE);
            }
        }

        if (probeAudio != null) {
            ViewGroup audioContainer = v.findViewById(R.id.linear_audio_container);
            ConstraintLayout mediaPlayButton = v.findViewById(R.id.probe_media_play_button);
            TextView audioCredit = v.findViewById(R.id.probe_audio_credit);
            if (audioContainer != null) {
                audioContainer.setVisibility(VISIBLE);
                // Any layout that has linear_audio_container is expected to also have the play
                // button, spinner and transcript views.
                mediaPlayButton.setVisibility(VISIBLE);
                ProgressBar progressBar = mediaPlayButton.findViewById(R.id.sound_spinner);
                CheckBox viewTranscript = v.findViewById(R.id.check_transcript);
                RelativeLayout transcriptContainer = v.findViewById(
                        R.id.probe_audio_transcript_container);

                progressBar.setVisibility(VISIBLE);
                progressBar.setVisibility(INVISIBLE);
                viewTranscript.setOnCheckedChangeListener(
                        new CollapseExpandListener(this, transcriptContainer));

                if (!TextUtils.isEmpty(probeAudio.getCredit())) {
                    audioCredit.setVisibility(VISIBLE);
                    audioCredit.setText(probeAudio.getCredit());
                }

                setAudioPlayButton(mediaPlayButton, probeAudio, mediaPlayer);
            }
            // Matching question cards don't show the audio transcript
            if (!(v instanceof ProbeCardMatchQuestion)) {
                // Trimming first means a whitespace-only description does not show the transcript
                // checkbox.
                if (probeAudio.getAccessibilityDescription() != null &&
                        !probeAudio.getAccessibilityDescription().trim().isEmpty()) {
                    TextView transcriptText = (TextView) v.findViewById(R.id.text_audio_transcript);
                    CheckBox viewTranscript = v.findViewById(R.id.check_transcript);
                    transcriptText.setText(probeAudio.getAccessibilityDescription());
                    viewTranscript.setVisibility(VISIBLE);
                }
            }

        } else {
            // Without audio only the play button is hidden. The audio container keeps whatever
            // visibility the layout gives it.
            ConstraintLayout mediaPlayButton = v.findViewById(R.id.probe_media_play_button);
            if (mediaPlayButton != null) {
                mediaPlayButton.setVisibility(GONE);
            }
        }
    }

    /**
     * This method sets up an audio play button provided a {View} to act as the parent of the button,
     * the respective {ByteAttachment} holding the bytes of the audio, and the {MediaPlayer} which will
     * play the audio.
     *
     * @param mediaPlayButton {View} parent of the audio play button
     * @param audioAttachment {ByteAttachment} holding the audio bytes
     * @param mediaPlayer {MediaPlayer} player responsible for playing audio.
     *
     */
    public void setAudioPlayButton(View mediaPlayButton, ByteAttachment audioAttachment,
                                      MediaPlayer mediaPlayer) {
        // The play and stop setups swap the same view between the two states. Each call replaces
        // the previous click listener, and both pass on the card's single MediaPlayer.
        ImageView playIcon = mediaPlayButton.findViewById(R.id.play_icon);
        playIcon.setImageResource(R.drawable.ic_play);
        TextView text = mediaPlayButton.findViewById(R.id.play_text);
        text.setText(R.string.button_play);
        mediaPlayButton.setOnClickListener(new AudioPlayClickListener(
                this, mediaPlayButton, mediaPlayer, audioAttachment));
    }

    /**
     * This method sets up an audio stop button provided a {View} to act as the parent of the button,
     * the respective {ByteAttachment} holding the bytes of the audio, and the {MediaPlayer} which plays the audio.
     *
     * @param mediaPlayButton {View} parent of the audio stop button
     * @param audioAttachment {ByteAttachment} holding the audio bytes
     * @param mediaPlayer {MediaPlayer} player responsible for playing audio.
     *
     */
    public void setAudioStopButton(View mediaPlayButton, ByteAttachment audioAttachment,
                                      MediaPlayer mediaPlayer) {
        ImageView playIcon = mediaPlayButton.findViewById(R.id.play_icon);
        playIcon.setImageResource(R.drawable.ic_stop);
        TextView text = mediaPlayButton.findViewById(R.id.play_text);
        text.setText(R.string.button_stop);
        mediaPlayButton.setOnClickListener(new AudioStopClickListener(
                this, mediaPlayButton, mediaPlayer, audioAttachment));
    }
}
