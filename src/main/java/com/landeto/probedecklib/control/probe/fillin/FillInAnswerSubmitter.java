/*
 * Links a fill-in question card to its deck. As the scroll view's after-scroll listener, it copies
 * the back and forward scroll permissions onto the deck's swipe flags, and canNotAfterScroll
 * blocks both. submitAnswers turns a map of input field ids to typed text into FillInResponse
 * objects, looks the ids up in the question's blankFields, and hands the array to the deck's
 * submitResponse.
 */
package com.landeto.probedecklib.control.probe.fillin;

import com.landeto.probedecklib.control.AfterScrollListener2;
import com.landeto.probedecklib.control.probe.ProbeCardDeck;
import com.landeto.probedecklib.model.probe.FillInResponse;

import java.util.HashMap;

public final class FillInAnswerSubmitter implements AfterScrollListener2 {
    public final ProbeCardFillInQuestion question;

    @Override
    public void canAfterScroll(boolean scrollBack, boolean scrollForward) {
        ProbeCardDeck deck = ProbeCardFillInQuestion.deckForScrollAllowed(question);
        deck.prevSwipeAllowed = scrollBack;
        deck.nextSwipeAllowed = scrollForward;
    }

    @Override
    public void canNotAfterScroll() {
        ProbeCardDeck deck = ProbeCardFillInQuestion.deckForScrollBlocked(question);
        deck.prevSwipeAllowed = false;
        deck.nextSwipeAllowed = false;
    }

    public FillInAnswerSubmitter(ProbeCardFillInQuestion question) {
        this.question = question;
    }

    /**
     * Array slots follow the map's key order. A key missing from blankFields leaves its slot null
     * but still advances index, so the array length always equals the map size. For example, field
     * blank-0 holding cat yields a response built from that blank's answers-map key and cat.
     */
    public void submitAnswers(HashMap blankAnswers) {
        int index = 0;
        FillInResponse array[] = new FillInResponse[blankAnswers.size()];
        for (Object key : blankAnswers.keySet()) {
            BlankAnswer blankAnswer = (BlankAnswer) question.blankFields.get(key);
            if (blankAnswer != null) {
                String userInput = (String) blankAnswers.get(key);
                String response = blankAnswer.answerText;
                array[index] = new FillInResponse(response, userInput);

            }
            index++;
        }
        ProbeCardFillInQuestion.deckForSubmit(question).submitResponse(array);
    }
}
