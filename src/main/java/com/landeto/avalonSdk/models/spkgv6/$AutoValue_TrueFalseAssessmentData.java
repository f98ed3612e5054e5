/*
 * Holds one true/false assessment: a prompt, the answer as a string, audio settings, a rationale
 * for each of the two options and a metaBeforeChoices flag. All six fields take part in equals,
 * hashCode and toString. The answer is kept as free text, so nothing here limits it to two values
 * or checks it against the rationales.
 */
package com.landeto.avalonSdk.models.spkgv6;

import java.util.List;

/**
 * The value class AutoValue generates for TrueFalseAssessmentData: its fields, accessors, equals, hashCode and
 * toString. AutoValue_TrueFalseAssessmentData adds the Gson adapter.
 */
abstract class $AutoValue_TrueFalseAssessmentData extends TrueFalseAssessmentData {

    private final String prompt;
    private final String answer;
    private final List<String> audioSettings;
    private final String trueRationale;
    private final String falseRationale;
    private final boolean metaBeforeChoices;

    /**
     * No argument is null-checked. audioSettings is stored as the given list reference, so later
     * edits by its owner show through audioSettings() and change the hash.
     */
    $AutoValue_TrueFalseAssessmentData(String prompt,
            String answer,
            List<String> audioSettings,
            String trueRationale,
            String falseRationale,
            boolean metaBeforeChoices) {
        this.prompt = prompt;
        this.answer = answer;
        this.audioSettings = audioSettings;
        this.trueRationale = trueRationale;
        this.falseRationale = falseRationale;
        this.metaBeforeChoices = metaBeforeChoices;
    }

    @Override
    public String prompt() {
        return prompt;
    }

    @Override
    public String answer() {
        return answer;
    }

    @Override
    public List<String> audioSettings() {
        return audioSettings;
    }

    @Override
    public String trueRationale() {
        return trueRationale;
    }

    @Override
    public String falseRationale() {
        return falseRationale;
    }

    @Override
    public boolean metaBeforeChoices() {
        return metaBeforeChoices;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and audioSettings prints through the list's own toString.
        return "TrueFalseAssessmentData{"
                + "prompt=" + prompt + ", "
                + "answer=" + answer + ", "
                + "audioSettings=" + audioSettings + ", "
                + "trueRationale=" + trueRationale + ", "
                + "falseRationale=" + falseRationale + ", "
                + "metaBeforeChoices=" + metaBeforeChoices
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TrueFalseAssessmentData) {
            TrueFalseAssessmentData that = (TrueFalseAssessmentData) o;
            // Each reference field is compared null-safely in declaration order, and the chain
            // stops at the first mismatch. answer uses String.equals, so case matters: "True" and
            // "true" are unequal.
            return (this.prompt == null ? that.prompt() == null : this.prompt.equals(that.prompt()))
                    && (this.answer == null ? that.answer() == null : this.answer.equals(that.answer()))
                    && (this.audioSettings == null ? that.audioSettings() == null : this.audioSettings.equals(that.audioSettings()))
                    && (this.trueRationale == null ? that.trueRationale() == null : this.trueRationale.equals(that.trueRationale()))
                    && (this.falseRationale == null ? that.falseRationale() == null : this.falseRationale.equals(that.falseRationale()))
                    && this.metaBeforeChoices == that.metaBeforeChoices();
        }
        // Null and objects of any other type are unequal.
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 before each field and XORs in that field's hash, so swapping the
        // trueRationale and falseRationale strings gives a different hash.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (prompt == null) ? 0 : prompt.hashCode();
        h$ *= 1000003;
        h$ ^= (answer == null) ? 0 : answer.hashCode();
        h$ *= 1000003;
        h$ ^= (audioSettings == null) ? 0 : audioSettings.hashCode();
        h$ *= 1000003;
        h$ ^= (trueRationale == null) ? 0 : trueRationale.hashCode();
        h$ *= 1000003;
        h$ ^= (falseRationale == null) ? 0 : falseRationale.hashCode();
        h$ *= 1000003;
        // The flag adds 1231 when true and 1237 when false, as Boolean.hashCode does.
        h$ ^= metaBeforeChoices ? 1231 : 1237;
        return h$;
    }
}
