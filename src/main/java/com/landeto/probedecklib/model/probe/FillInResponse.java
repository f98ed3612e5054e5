package com.landeto.probedecklib.model.probe;

/**
 * What the learner gave for one blank: the blank's id and the text entered or chosen.
 */
public class FillInResponse {
    public final String blankId;
    public final String answerText;

    public FillInResponse(String blankId, String answerText) {
        this.blankId = blankId;
        this.answerText = answerText;
    }

    /** The text entered or chosen. */
    public String getText() {
        return answerText;
    }

    @Override
    public String toString() {
        return "FillInResponse(blankId=" + blankId + ", answerText=" + answerText + ")";
    }
}
