/*
 * Holds a stack of probe cards in a FrameLayout. addProbe builds a question card and its result
 * card from the probe's type. layoutCards stacks them with growing top margins and parks every
 * card after the first below the deck. onInterceptTouchEvent decides whether a vertical drag is a
 * swipe and records its start and direction, which onTouchEvent then uses to move a card and, on
 * release, to settle it through animateCardSwipe. cards.currentIndex marks the card the user is on
 * and drives updateAccessibility.
 */
package com.landeto.probedecklib.control.probe;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.landeto.probedecklib.R;
import com.landeto.probedecklib.control.probe.fillin.ProbeCardFillInQuestion;
import com.landeto.probedecklib.control.probe.fillin.ProbeCardFillInResult;
import com.landeto.probedecklib.control.probe.matching.ProbeCardMatchQuestion;
import com.landeto.probedecklib.control.probe.matching.ProbeCardMatchResult;
import com.landeto.probedecklib.control.probe.multiplechoice.ProbeCardMultipleChoice;
import com.landeto.probedecklib.control.probe.multiplechoice.ProbeCardScoredAnswerResult;
import com.landeto.probedecklib.control.probe.selecttext.ProbeCardSelectTextQuestion;
import com.landeto.probedecklib.control.probe.selecttext.ProbeCardSelectTextResult;
import com.landeto.probedecklib.control.probe.util.PopulateCardData;
import com.landeto.probedecklib.core.Confidence;
import com.landeto.probedecklib.fragment.ProbeCardStackFragment;
import com.landeto.probedecklib.fragment.ProbePagerFragment;
import com.landeto.probedecklib.fragment.ResponseCallback;
import com.landeto.probedecklib.model.probe.Probe;
import com.landeto.probedecklib.utils.FragmentLauncher;

/**
 * Probe card stack
 *
 */
public class ProbeCardDeck<T> extends FrameLayout {

    /**
     * These are static, so every deck shares them, and each initDimensions call overwrites them
     * from resources.
     */
    public static float cardDragBoundary;
    public static int cardOverlap;

    public FragmentLauncher fragmentLauncher;

    /**
     * Must be a ProbeCardStackFragment, because submitResponse casts it;
     * ProbeCardButtonClickListener casts it the same way.
     */
    public ProbeCardCallback callbackListener;
    public Probe probe;
    public final ProbeCardList cards = new ProbeCardList(this);
    /**
     * Set through ProbeCardSwipeCallback. Either flag lets a swipe start even when the current
     * card can scroll and is not at its limit. Both are cleared after each gesture and in
     * layoutCards.
     */
    public boolean prevSwipeAllowed = false;
    public boolean nextSwipeAllowed = false;
    /**
     * Chosen in onInterceptTouchEvent and read by onTouchEvent: true moves the current card down,
     * false pulls the next card up.
     */
    public boolean swipingBackward = false;
    public int touchSlop = 0;
    /**
     * The Y of the ACTION_DOWN seen in onInterceptTouchEvent; move and release distances are
     * measured from it.
     */
    public float touchStartY = 0;
    public int probeNumber = 0;
    public Confidence confidence;
    /**
     * Set when layoutCards finds an unmeasured card; onMeasure then runs layoutCards again.
     */
    public boolean pendingLayout = false;

    public ProbeCardDeck(Context context) {
        super(context);
        initDimensions(context);
        // Only this constructor sets the transparent background and the LayoutTransition; the
        // other two don't.
        setBackgroundResource(android.R.color.transparent);
        setLayoutTransition(new LayoutTransition());
    }

    public ProbeCardDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public ProbeCardDeck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);

    }

    public void setCallbackListener(ProbeCardCallback listener) {
        callbackListener = listener;
    }

    public void setFragmentLauncher(FragmentLauncher fragmentLauncher) {
        this.fragmentLauncher = fragmentLauncher;
    }

    /**
     * Animates the card's swipe motion up or down
     *
     * @param index    the card to swipe off the screen
     * @param prev          was this swipe backward or forward
     * @param userInitiated whether the swipe goes through and the cards behind it move along
     */
    public final void animateCardSwipe(int index, boolean prev, boolean userInitiated) {
        final ProbeCardList list = cards;
        if (index >= 0 && index < list.size()) {
            // When forward is true, the card slides down by its full height. A confirmed backward
            // swipe slides the current card off, and a confirmed forward swipe brings the next
            // card to 0. When the swipe is not user-initiated the direction flips, so the dragged
            // card goes back to where it started.
            boolean forward = userInitiated ? prev : !prev;
            ProbeCard card = list.get(index);
            // The card ignores input while it animates. The non-user path re-enables it at once;
            // the user path hands it to the AnimationEnableListener set on each card beneath it.
            card.setEnabled(false);

            // With a single value, the animator starts from the card's current translation, so a
            // partly dragged card continues from where the finger left it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(card, "translationY", new float[]{forward ? card.getMeasuredHeight() : 0});
            animator.setDuration(300L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            if (userInitiated) {
                // Cards beneath the swiped one (lower indices) each scale and shift by one step,
                // so the stack moves along with it.
                for (int i = index - 1; i >= 0 && i < list.size(); i--) {
                    ProbeCard previousCard = list.get(i);
                    // Each step down the stack is 5% smaller. With index 3, card 1 has scale 0.9
                    // and animates from 0.9 to 0.95 when forward, or from 0.95 to 0.9 otherwise.
                    // Both axes scale around the card's top centre.
                    float scale = 1f - 0.05f * (index - i);
                    float startScale = forward ? scale : scale + 0.05f;
                    float endScale = forward ? scale + 0.05f : scale;
                    ScaleAnimation scaleAnimation = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previousCard.getLayoutParams();
                    int marginTop = params.topMargin;

                    int newMarginTop = marginTop;
                    if (userInitiated) {
                        // A backward swipe pushes each card beneath down by cardOverlap; a forward
                        // swipe pulls it up by the same amount.
                        newMarginTop = prev ? marginTop + cardOverlap : marginTop - cardOverlap;
                    }

                    TopMarginAnimation marginAnimation = new TopMarginAnimation(newMarginTop, marginTop < newMarginTop, marginTop, params, previousCard);
                    AnimationSet animation = new AnimationSet(true);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(300);
                    // fillAfter keeps the final scale after the 300 ms animation ends; layoutCards
                    // clears it later.
                    animation.setFillAfter(true);
                    animation.addAnimation(scaleAnimation);
                    animation.addAnimation(marginAnimation);
                    animation.setAnimationListener(new AnimationEnableListener(card));
                    previousCard.startAnimation(animation);
                }
            } else {
                card.setEnabled(true);
            }
        }

    }

    /**
     * Submits a response
     */
    public final void submitResponse(Object response) {
        System.currentTimeMillis();
        final ProbeCardList list = cards;
        // visibleIndex points at the result card that addProbe added last, and the cast depends on
        // that.
        ProbeCard card = list.getCard(list.visibleIndex);
        ProbeCardResult resultCard = (ProbeCardResult) card;
        resultCard.populateResults(response, confidence);
        // Not backward and user-initiated, so the result card slides to translationY 0, and the
        // cards beneath shrink one step and move up by cardOverlap.
        animateCardSwipe(list.visibleIndex, false, true);

        System.currentTimeMillis();
        // The result card becomes current, so accessibility and the next swipe start from it.
        list.currentIndex = list.visibleIndex;

        /**
         * Done with the animations, update post response values
         */
        ProbePagerFragment pagerFragment = ((ProbeCardStackFragment) callbackListener).pagerFragment;
        pagerFragment.answered = true;
        // Example: a probe shown at 10,000 ms and answered at 14,500 ms reports 4,500 ms.
        long responseTime = System.currentTimeMillis() - pagerFragment.probeShownTime;
        // The ResponseCallback carries a ProbeCardSwipeCallback for the result card, through which
        // the swipe flags of that card's deck can later be set.
        pagerFragment.probeListener.responseSubmitted(response,
                probe,
                confidence,
                probe.isCorrect(response),
                responseTime,
                new ResponseCallback(pagerFragment, new ProbeCardSwipeCallback(resultCard))
        );

        updateAccessibility();
    }

    /**
     * Moves a card to a Y offset of diff
     *
     * @param index the index of the card
     * @param diff the Y offset
     * @param prev is it the previous card
     */
    public final void moveCard(int index, float diff, boolean  prev) {
        final ProbeCardList list = cards;
        if (index >= 0 && index < list.size()) {
            ProbeCard card = list.get(index);
            float maxDrag = card.getMeasuredHeight();
            // For a forward drag, diff is how far the finger moved up, so the offset is height
            // minus that. With height 800, moving up 300 gives 500, and moving up 900 gives -100,
            // which is clamped to 0.
            if (!prev) {
                diff = card.getMeasuredHeight() - diff;
            }
            // The card stays between fully in place (0) and one card height down.
            if (diff > maxDrag) {
                diff = maxDrag;
            }
            if (diff < 0) {
                diff = 0;
            }
            card.setTranslationY(diff);
        }
    }

    public final void initDimensions(Context context){
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Confidence starts as null until setConfidence supplies one; submitResponse passes on
        // whatever it holds.
        confidence = null;
        cardDragBoundary = context.getResources().getDimension(R.dimen.card_drag_boundary);
        cardOverlap = context.getResources().getDimensionPixelSize(R.dimen.card_overlap);
    }

    /**
     * add a probe and its results
     *
     * @param data has all inputs for rendering the card
     */
    public final void addProbe(PopulateCardData data) {
        probe = (Probe) data.getProbe();
        // Without a probe, no cards are added and layoutCards is not run.
        if (probe == null){
            return;
        }
        ProbeCard questionCard = null;
        ProbeCardResult resultCard = null;

        // Type ordinals come in pairs: 0-1 multiple choice, 2-3 matching, 4-5 fill in, 6-7 select
        // text. Any other ordinal leaves both cards null.
        switch (probe.getType().ordinal()) {
            // multiple choice
            case 0:
            case 1:
                questionCard = ProbeCardMultipleChoice.newInstance(getContext(), data);
                resultCard = new ProbeCardScoredAnswerResult(getContext(), data);
                break;
            // matching
            case 2:
            case 3:
                questionCard = new ProbeCardMatchQuestion(getContext(), data);
                resultCard = new ProbeCardMatchResult(getContext(), data);
                break;
            // fill in
            case 4:
            case 5: {
                questionCard = new ProbeCardFillInQuestion(getContext(), data);
                ProbeCardFillInResult fillInResult = new ProbeCardFillInResult(getContext(), data);
                resultCard = fillInResult;
                fillInResult.standalone = false;
                break;
            }
            // select text
            case 6:
            case 7:
                questionCard = new ProbeCardSelectTextQuestion(getContext(), data);
                resultCard = new ProbeCardSelectTextResult(getContext(), data);
                break;
        }

        // Every case sets both cards together, so resultCard is non-null whenever questionCard is.
        if (questionCard != null) {
            questionCard.initCard(this, false, false, fragmentLauncher);
            // The question card goes in before its result card, so the result card sits one index
            // above it in cards and, being added to the FrameLayout later, draws on top.
            cards.add(questionCard);
            addView(questionCard, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            resultCard.initCard(this, false, false, fragmentLauncher);
            cards.add(resultCard);
            // This is the result card's index; submitResponse and getResultCard read it.
            cards.visibleIndex = cards.size() - 1;
            addView(resultCard, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        layoutCards();
    }

    /**
     * Lays out the deck
     */
    public final void layoutCards() {

        // if child's measure is not ready, mark the layout as pending
        for (int i = 0; i < cards.size(); i++) {
            View child = cards.getCard(i);
            // A card with zero measured height would be parked only 180 px down, so the whole pass
            // waits; onMeasure runs it again once pendingLayout is set.
            if (child != null && child.getMeasuredHeight() == 0) {
                pendingLayout = true;
                return;
            }
        }

        for (int i = 0; i < cards.size(); i++) {
            // Each card sits cardOverlap lower than the one before it; with cardOverlap 24, card 2
            // gets a top margin of 48.
            int marginTop = i * cardOverlap;
            ProbeCard card = cards.getCard(i);
            if (card != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) card.getLayoutParams();
                params.setMarginStart(0);
                params.setMarginEnd(0);
                params.setMargins(0, marginTop, 0, 0);
                card.setLayoutParams(params);

                // Leftover animations are cleared so that an earlier fillAfter scale does not
                // stick.
                card.clearAnimation();
                // Only the first card is shown. Every other card is moved below by its height plus
                // 180 px, so a forward swipe can pull it up.
                card.setTranslationY(i == 0 ? 0 : card.getMeasuredHeight() + 180);
                card.reset();
            }
        }


        long time = System.currentTimeMillis();
        // Layout always restarts at the first card, with both swipe flags cleared.
        cards.currentIndex = 0;
        prevSwipeAllowed = false;
        nextSwipeAllowed = false;

        updateAccessibility();
    }

    /**
     * Enables the topmost card for access and disable the rest
     */
    public final void updateAccessibility() {
        final ProbeCardList list = cards;
        int currentIndex = list.currentIndex;
        for (int i = 0; i < list.size(); i++) {
            // Only the current card is exposed; the other cards and everything inside them are
            // hidden from accessibility services.
            if (i == currentIndex) {
                list.get(i).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                list.get(i).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }

        }

    }

    public Probe getProbe() {
        return probe;
    }

    public void setConfidence(Confidence confidence) {
        this.confidence = confidence;
    }

    public int getProbeNumber() {
        return probeNumber;
    }

    public void setProbeNumber(int probeNumber) {
        this.probeNumber = probeNumber;
    }

    public ProbeCardResult getResultCard() {
        // Valid only once addProbe has set visibleIndex to a result card.
        return (ProbeCardResult)cards.getCard(cards.visibleIndex);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Finishes a layoutCards pass that was put off because a card had no measured height. The
        // flag is cleared first, so each deferral is run once.
        if (pendingLayout) {
            pendingLayout = false;
            layoutCards();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        final int action = event.getAction();
        final ProbeCardList list = cards;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down that reaches this deck directly was not intercepted, so it is not a swipe.
                handled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipingBackward) {
                    // Dragging down by d pixels moves the current card down by d; moveCard clamps
                    // the value.
                    moveCard(list.currentIndex, event.getY() - touchStartY, true);
                } else {
                    // Dragging up pulls the next card up from below; touchStartY minus y is the
                    // upward distance.
                    moveCard(list.nextIndex(), touchStartY - event.getY(), false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swipingBackward) {
                    // The swipe counts only when the drag went past cardDragBoundary. Otherwise
                    // animateCardSwipe gets userInitiated false and the card springs back.
                    boolean needConfirmation = (event.getY() - touchStartY) > cardDragBoundary;
                    animateCardSwipe(list.currentIndex, true, needConfirmation);
                    if (needConfirmation) {
                        // Clamped at 0: from 1 it becomes 0, and from 0 it stays 0.
                        list.currentIndex = list.currentIndex - (list.currentIndex <= 0 ? 0 : 1);
                        ProbeCardDeck deck = list.deck;
                        deck.updateAccessibility();
                        if (deck.cards.size() != 0) {
                            deck.cards.get(deck.cards.currentIndex);
                        }
                    }
                } else {
                    boolean needConfirmation = (touchStartY - event.getY()) > cardDragBoundary;
                    animateCardSwipe(list.nextIndex(), false, needConfirmation);
                    if (needConfirmation) {
                        // Clamped at the last card: with two cards, 0 becomes 1 and 1 stays 1.
                        list.currentIndex = list.currentIndex + (list.currentIndex >= list.size() - 1 ? 0 : 1);
                        ProbeCardDeck deck = list.deck;
                        deck.updateAccessibility();
                        if (deck.cards.size() != 0) {
                            deck.cards.get(deck.cards.currentIndex);
                        }
                    }
                }
                prevSwipeAllowed = false;
                nextSwipeAllowed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture returns the card being dragged to where it started, without
                // shifting any other card.
                animateCardSwipe(swipingBackward ? list.currentIndex : list.nextIndex(), swipingBackward, false);
                prevSwipeAllowed = false;
                nextSwipeAllowed = false;
                break;
        }

        return handled;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        final ProbeCardList list = cards;
        if (list == null || list.size() == 0) {
            return false;
        }

        ProbeCard card = (list.size() == 0) ? null : list.get(list.currentIndex);

        boolean forwardCard = false;
        boolean backwardCard = false;
        // A backward swipe needs a previous card and canSwipePrev, plus one of these: the flag is
        // set, the card reports its backward scroll limit, or the card can't scroll.
        if (prevSwipeAllowed || card.isScrolledToLimit(true) || !card.isScrollable()) {
            // The value is -1 at the first card, so there is no backward target.
            int prevIndex = list.currentIndex <= 0 ? -1 : list.currentIndex - 1;
            backwardCard = (prevIndex < 0 ? null : list.get(prevIndex)) != null && card.canSwipePrev();
        }

        // A forward swipe follows the same rule, using the forward limit, the next card and
        // canSwipeNext.
        if (nextSwipeAllowed || card.isScrolledToLimit(false) || !card.isScrollable()) {
            forwardCard = (list.nextIndex() < 0 ? null : list.get(list.nextIndex())) != null && card.canSwipeNext();
        }

        if (backwardCard || forwardCard) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // ACTION_DOWN is never intercepted, so the child still receives it; only
                    // touchStartY is recorded here.
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float dY = event.getY() - touchStartY;
                    // Movement within touchSlop stays with the child. Past it, the sign of dY
                    // picks the direction: down (dY > 0) is backward, up is forward.
                    if (Math.abs(dY) > touchSlop) {
                        if (backwardCard && dY > 0) {
                            // Returning true sends the rest of the gesture to onTouchEvent;
                            // swipingBackward is true here because a previous card exists.
                            swipingBackward = (list.currentIndex > 0 ?
                                    list.get(list.currentIndex - 1) : null) != null;
                            return true;
                        } else if (forwardCard && dY < 0) {
                            // forwardCard already required a next card, so swipingBackward comes
                            // out false on this branch.
                            swipingBackward = (list.nextIndex() >= 0 ?
                                    list.get(list.nextIndex()) : null) == null;
                            return true;
                        }
                    }
                    break;
            }
        }
        return false;
    }

}
