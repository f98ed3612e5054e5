/*
 * Pairs one key of a fill-in probe's answers map with that key's scored answers; question cards
 * keep one per input field id.
 */
package com.landeto.probedecklib.control.probe.fillin;

import com.landeto.probedecklib.model.answer.ScoredAnswer;

public final class BlankAnswer {
    public final String answerText;
    public final ScoredAnswer[] scoredAnswers;

    public BlankAnswer(String answerText, ScoredAnswer[] scoredAnswers) {
        this.answerText = answerText;
        this.scoredAnswers = scoredAnswers;
    }
}
