/*
 * Result card for fill-in and deconstruction probes. populateResults grades the submitted
 * FillInResponse array and shows the question twice: once with the user's text, where wrong
 * entries are red, and once with the accepted answers. It then adds any remediation texts and a
 * correct or incorrect header with the chosen confidence. initCard must run first, since it looks
 * up every view that populateResults writes to. fillAnswerText does the blank substitution for
 * both views, and getCorrectAnswers supplies the accepted answers for each answers-map key.
 */
package com.landeto.probedecklib.control.probe.fillin;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MergedCallbacks;
import com.landeto.probedecklib.R;
import com.landeto.probedecklib.control.AfterScrollView;
import com.landeto.probedecklib.control.probe.ProbeCardDeck;
import com.landeto.probedecklib.control.probe.ProbeCardResult;
import com.landeto.probedecklib.control.probe.util.PopulateCardData;
import com.landeto.probedecklib.control.probeText.ProbeText;
import com.landeto.probedecklib.core.Confidence;
import com.landeto.probedecklib.model.answer.Answer;
import com.landeto.probedecklib.model.answer.ScoredAnswer;
import com.landeto.probedecklib.model.probe.FillInProbe;
import com.landeto.probedecklib.model.probe.FillInResponse;
import com.landeto.probedecklib.model.probe.ProbeType;
import com.landeto.probedecklib.model.probe.fillIn.FillInBlank;
import com.landeto.probedecklib.utils.FragmentLauncher;
import com.landeto.probedecklib.utils.HtmlTextKt;
import com.landeto.probedecklib.utils.ImageViewExtKt;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

@Instrumented
public class ProbeCardFillInResult extends ProbeCardResult<FillInResponse[]> {
    public boolean isDeconstruction;
    public TextView confidenceLevelText;
    public ImageView resultIcon;
    public TextView resultLabel;
    public ViewStub givenAnswerStub;
    public ViewStub correctAnswerStub;
    public TextView explanationLabel;
    public LinearLayout explanationContent;
    public AfterScrollView scroller;
    /**
     * The responses last passed to populateResults.
     */
    public FillInResponse[] givenAnswers;
    /**
     * False when the card is one of a deck's pair (ProbeCardDeck sets it); true for a result card
     * shown on its own.
     */
    public boolean standalone = true;

    public ProbeCardFillInResult(Context context, PopulateCardData populateCardData) {
        super(context, populateCardData);
    }

    /**
     * Static accessors to the card's deck, matching those on the question card.
     */
    public static ProbeCardDeck deckForScrollAllowed(ProbeCardFillInResult result) {
        return result.deck;
    }

    public static ProbeCardDeck deckForScrollBlocked(ProbeCardFillInResult result) {
        return result.deck;
    }

    @Override
    public int getLayoutId() {
        return R.layout.control_card_result_fill;
    }

    /**
     * Inflates answerStub into a ProbeText and writes the question with its blanks replaced, one
     * response per blank in array order. The first response with non-empty text triggers one
     * substitution pass over all responses, and the method returns after that pass. If the array
     * is null, empty or holds only empty texts, the no_answer_entered message is shown in red
     * italics instead. correctness must hold an entry for every response's blankId.
     */
    public final void fillAnswerText(FillInResponse[] answers, HashMap correctness, ViewStub answerStub, String question) {
        ProbeText answerText = ProbeText.fillStub(answerStub, getContext());
        answerText.setTextSize(R.dimen.text_scale_detail_medium);
        int margin = (int) getResources().getDimension(R.dimen.fill_in_the_blank_result_text_margin);
        answerText.setMargin(margin, 0, margin, 0);
        if (answers != null && answers.length != 0) {
            FillInResponse[] responseArray = answers;
            int responseCount = answers.length;

            for (int responseIndex = 0; responseIndex < responseCount; ++responseIndex) {
                FillInResponse fillInResponse = responseArray[responseIndex];

                if (!TextUtils.isEmpty(fillInResponse.answerText)) {
                    // An empty question cannot be substituted, so only the no_question_decoded
                    // message is shown.
                    if (TextUtils.isEmpty(question)) {
                        answerText.fillText(getContext().getString(R.string.no_question_decoded), probe.getBlankMarker());
                        return;
                    }

                    StringBuilder errorMessage = new StringBuilder(question);
                    // This appends the same extra blank that the question card added for
                    // deconstruction.
                    if (isDeconstruction) {
                        errorMessage.append("\n____");
                    }

                    FillInResponse[] blankResponses = answers;
                    int blankCount = answers.length;

                    // Each pass finds the next blank in the text built so far, so responses fill
                    // blanks from left to right. For two blanks answered cat (correct) and hat
                    // (incorrect), the first blank becomes cat and the second becomes hat wrapped
                    // in a red font element.
                    for (int blankIndex = 0; blankIndex < blankCount; ++blankIndex) {
                        FillInResponse answer = blankResponses[blankIndex];
                        boolean isCorrect = (boolean) correctness.get(answer.blankId);
                        FillInBlank blank = getProbe().getNextBlankField(errorMessage.toString());
                        if (blank != null) {
                            if (blank.contains(errorMessage.toString())) {
                                String userInput = answer.answerText;
                                if (!TextUtils.isEmpty(userInput)) {
                                    if (!isCorrect) {
                                        userInput = "<font color='red'>" + userInput + "</font>";
                                    }

                                    blank.replace(errorMessage, userInput);
                                    // The stub is refilled after every replacement, so it ends up
                                    // showing the text after the last one.
                                    answerText.fillText(errorMessage.toString(), probe.getBlankMarker());
                                    continue;
                                }
                            }
                            // Reached when the blank is not in the text or the response text is
                            // empty; that blank stays in place and the loop moves on.
                            LogInstrumentation.e("ProbeCardResult_Fill", "[initCard] question didn't contain!");
                        } else {
                            LogInstrumentation.e("ProbeCardResult_Fill", "[initCard] blank was null!");
                        }
                    }
                    return;
                }
            }
        }

        String errorMessage = getContext().getString(R.string.no_answer_entered);
        answerText.fillText(errorMessage, probe.getBlankMarker());
        answerText.setTextColor(R.color.text_red);
        // Style 2 is Typeface.ITALIC.
        answerText.setTypeface(Typeface.defaultFromStyle(2));
    }

    @Override
    public final void initCard(ProbeCardDeck deck, boolean isRestoring, boolean dontStackCards, FragmentLauncher fragmentLauncher) {
        // Both flags are ignored and passed to the base card as false.
        super.initCard(deck, false, false, fragmentLauncher);
        handleChallengeMode();

        isDeconstruction = getProbe().getType() == ProbeType.deconstruction;

        confidenceLevelText = card.findViewById(R.id.result_confidence_level);
        resultIcon = card.findViewById(R.id.result_icon);
        resultLabel = card.findViewById(R.id.result_label);
        givenAnswerStub = card.findViewById(R.id.given_answer_stub);
        correctAnswerStub = card.findViewById(R.id.correct_answer_stub);
        explanationLabel = card.findViewById(R.id.explanation_label);
        explanationContent = card.findViewById(R.id.explanation_content);

        scroller = card.findViewById(R.id.probe_scroller);
        // Scroll reports go to a MergedCallbacks built from this card, and notifyScrollState is
        // called once right after registering it.
        scroller.setOnAfterScrollListener(new MergedCallbacks(this, 27));
        scroller.notifyScrollState();
    }

    @Override
    public final void populateResults(FillInResponse[] answer, Confidence confidence) {
        givenAnswers = answer;
        handleMedia(card, probe);

        FillInResponse[] submitted = givenAnswers;
        FillInResponse[] submittedCopy = submitted;

        HashMap correctness = new HashMap();
        FillInResponse[] submittedArray = submittedCopy;
        int submittedCount = submittedCopy.length;

        // Each blank is flagged on its own: it is correct when the whole submission is correct
        // (under the probe's rules), or when one of its matched answers has status CORRECT.
        boolean allCorrect = probe.isCorrect(submitted);
        // For example, if the probe rejects the whole submission but one blank's text matches a
        // CORRECT answer, that blank is still true, and only blanks without such a match are shown
        // in red.
        for (int submittedIndex = 0; submittedIndex < submittedCount; ++submittedIndex) {
            FillInResponse answer2 = submittedArray[submittedIndex];
            boolean correct = allCorrect;
            for (ScoredAnswer match : getProbe().getMatchedAnswers(answer2.blankId, answer2.answerText)) {
                if (match.status() == ScoredAnswer.Status.CORRECT) {
                    correct = true;
                }
            }
            correctness.put(answer2.blankId, correct);
        }

        // First view: the user's own answers, coloured by correctness.
        fillAnswerText(submitted, correctness, givenAnswerStub, getProbe().getQuestion());

        ArrayList currectAnswers = new ArrayList();
        HashMap seenAnswers = new HashMap();
        // Every key of the probe's answers map, each holding only its CORRECT-status answers.
        Map<String, ScoredAnswer[]> correctAnswers = this.getCorrectAnswers();
        Iterator iterator = correctAnswers.keySet().iterator();


        // The outer loop body runs once: the inner loop drains the key iterator, and the body ends
        // in return.
        while (true) {
            String blankId;
            ScoredAnswer[] scoredAnswers;
            while (iterator.hasNext()) {
                blankId = (String) iterator.next();
                scoredAnswers = correctAnswers.get(blankId);
                StringBuilder correctAnswerString = new StringBuilder();
                ScoredAnswer[] answerArray = scoredAnswers;
                int answerCount = scoredAnswers.length;

                // Duplicate texts within one blank are skipped through seenAnswers. Each new
                // distinct answer is joined to the previous ones with the localized "or", and one
                // entry holding the whole string is added per blank. For example, a blank accepting
                // A and B adds one entry built from "A … or … B".
                for (int answerIndex = 0; answerIndex < answerCount; ++answerIndex) {
                    ScoredAnswer scoredAnswer = answerArray[answerIndex];
                    String correctAnswer = scoredAnswer.getText();
                    // seenAnswers holds one HashSet per blank id, created on that blank's first
                    // answer.
                    HashSet set = (HashSet) seenAnswers.get(blankId);

                    if (set == null) {
                        set = new HashSet();
                    }
                    if (!set.contains(correctAnswer)) {
                        if (correctAnswerString.length() > 0) {
                            correctAnswerString.append("</u>").append(" ").append(getResources().getString(R.string.fill_in_remediation_or)).append(" ").append("<u>");
                        }

                        correctAnswerString.append(HtmlTextKt.renderForTextView(correctAnswer));
                        set.add(correctAnswer);
                        seenAnswers.put(blankId, set);
                    }
                }
                // A blank with no CORRECT answers adds no entry.
                if (correctAnswerString.length() > 0) {
                    FillInResponse correctResponse = new FillInResponse(blankId, correctAnswerString.toString());
                    currectAnswers.add(correctResponse);
                }
            }
            // correctness is rebuilt so every listed accepted answer counts as correct, and
            // fillAnswerText shows none of them in red.
            correctness.clear();
            iterator = currectAnswers.iterator();

            while(iterator.hasNext()) {
                FillInResponse response = (FillInResponse) iterator.next();
                if (response.answerText != null) {
                    correctness.put(response.blankId, true);
                }
            }
            // Second view: the accepted answers written into the question.
            fillAnswerText((FillInResponse[]) currectAnswers.toArray(new FillInResponse[0]), correctness, correctAnswerStub, getProbe().getQuestion());

            HashMap matchedAnswers = new HashMap();
            FillInResponse[] responses = submitted;
            int responseCount = submitted.length;

            // For each submitted response, this keeps the matched answer whose text equals the
            // submitted text exactly. If several match, the last one in the matched array wins for
            // that blank, so there is at most one remediation per blank.
            for (int responseIndex = 0; responseIndex < responseCount; ++responseIndex) {
                FillInResponse response = responses[responseIndex];
                blankId = response.blankId;
                String comparisonString = response.answerText;
                scoredAnswers = getProbe().getMatchedAnswers(blankId, comparisonString);
                ScoredAnswer[] matchArray = scoredAnswers;
                int matchCount = scoredAnswers.length;

                for (int matchIndex = 0; matchIndex < matchCount; ++matchIndex) {
                    ScoredAnswer answer3 = matchArray[matchIndex];
                    if (answer3.getText().equals(comparisonString)) {
                        matchedAnswers.put(blankId, answer3);
                    }
                }
            }

            Collection remediationAnswers = matchedAnswers.values();
            int displayedRemediation = 0;
            Iterator remediationIterator = remediationAnswers.iterator();
            int remediationSize = 0;

            // Each kept answer with a non-empty remediation gets its own ViewStub appended to
            // explanationContent and filled with that text. For example, three blanks of which two
            // matched answers carry remediation add two texts.
            while(remediationIterator.hasNext()) {
                Answer matchedAnswer = (ScoredAnswer) remediationIterator.next();
                if (!TextUtils.isEmpty(matchedAnswer.getRemediation())) {
                    String remediationString = matchedAnswer.getRemediation();
                    ViewStub remediationStub = new ViewStub(getContext());
                    explanationContent.addView(remediationStub);
                    ProbeText remediationText = ProbeText.fillStub(remediationStub, getContext());
                    remediationText.setTextSize(R.dimen.text_scale_title_small);
                    remediationText.fillText(remediationString, probe.getBlankMarker());
                    ++displayedRemediation;
                }
            }

            remediationSize = displayedRemediation;
            // The explanation heading and area are shown only when at least one remediation was
            // added.
            if (remediationSize == 0) {
                explanationLabel.setVisibility(View.GONE);
                explanationContent.setVisibility(View.GONE);
            } else {
                explanationLabel.setVisibility(View.VISIBLE);
                explanationContent.setVisibility(View.VISIBLE);
            }

            // The header follows the probe's whole-submission check alone, so it can read
            // incorrect while some blanks above are marked correct.
            if (getProbe().isCorrect(submitted)) {
                ImageView resultIcon = this.resultIcon;
                // The correct icon is tinted with spec_c15, while the incorrect icon is set
                // without a tint.
                ImageViewExtKt.setTintedImageResource(resultIcon, R.drawable.test_icon_correct, R.color.spec_c15);
                TextView resultLabel = this.resultLabel;
                resultLabel.setText(R.string.correct);
                resultLabel = this.resultLabel;
                resultLabel.setTextColor(getContext().getColor(R.color.spec_c15));
            } else {
                ImageView resultIcon = this.resultIcon;
                resultIcon.setImageResource(R.drawable.test_icon_incorrect);
                TextView resultLabel = this.resultLabel;
                resultLabel.setText(R.string.incorrect);
                resultLabel = this.resultLabel;
                resultLabel.setTextColor(this.getContext().getColor(R.color.text_red));
            }
            TextView confidenceLevelText = this.confidenceLevelText;
            // confidence must be non-null, because its title is read here.
            confidenceLevelText.setText(confidence.getTitle());
            return;
        }
    }

    /**
     * Casts the base card's probe field to FillInProbe.
     */
    private FillInProbe getProbe() {
        return (FillInProbe) probe;
    }

    /**
     * Every key of the probe's answers map gets an entry, possibly an empty array, that keeps only
     * CORRECT-status answers in their original order. For example, a key with A (CORRECT) and B
     * (any other status) maps to [A].
     */
    private Map<String, ScoredAnswer[]> getCorrectAnswers() {
        HashMap map = new HashMap();
        Iterator keyIterator = getProbe().getAnswers().keySet().iterator();

        while (keyIterator.hasNext()) {
            String blankId = (String) keyIterator.next();
            ArrayList correctAnswers = new ArrayList();
            ScoredAnswer[] answers = (ScoredAnswer[]) getProbe().getAnswers().get(blankId);
            ScoredAnswer[] answerArray = answers;
            int answerCount = answers.length;

            for (int answerIndex = 0; answerIndex < answerCount; ++answerIndex) {
                ScoredAnswer answer = answerArray[answerIndex];
                if (answer.status() == ScoredAnswer.Status.CORRECT) {
                    correctAnswers.add(answer);
                }
            }

            map.put(blankId, (ScoredAnswer[]) correctAnswers.toArray(new ScoredAnswer[correctAnswers.size()]));
        }

        return map;
    }

    @Override
    public final boolean isScrollable() {
        return scroller.canScroll();
    }

    @Override
    public final boolean isScrolledToLimit(boolean limit) {
        // true asks for the start of the scroller, false for its end.
        return limit ? scroller.scrolledToStart : scroller.scrolledToEnd;
    }

    @Override
    public final void postChallengeClicked() {
    }


    @Override
    public final void showMasteredUI() {
        // In the mastered state, the next button shows the finish label.
        nextButton.setText(R.string.finish_button);
    }

    @Override
    public final void reset() {
        // Only the scroll position is reset; remediation views added by populateResults stay in
        // place.
        scroller.resetScroll();
    }
}
