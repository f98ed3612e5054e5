/*
 * Holds one single-select multiple-choice assessment: prompt, random flag, Choice list,
 * max-choices string, audio settings, metaBeforeChoices flag and one answer string. The answer can
 * be read only through a protected accessor, yet toString prints it and equals and hashCode
 * include it, so it still shapes equality and any logged text of the object.
 */
package com.landeto.avalonSdk.models.spkgv6;

import java.util.List;

/**
 * The value class AutoValue generates for MultipleChoiceSingleSelectAssessmentData: its fields, accessors, equals, hashCode and
 * toString. AutoValue_MultipleChoiceSingleSelectAssessmentData adds the Gson adapter.
 */
abstract class $AutoValue_MultipleChoiceSingleSelectAssessmentData extends MultipleChoiceSingleSelectAssessmentData {

    private final String prompt;
    private final boolean random;
    private final List<Choice> choices;
    private final String maxChoices;
    private final List<String> audioSettings;
    private final boolean metaBeforeChoices;
    private final String answer;

    /**
     * Reference arguments may be null, and the choices and audioSettings lists are stored as
     * passed, not copied.
     */
    $AutoValue_MultipleChoiceSingleSelectAssessmentData(String prompt,
            boolean random,
            List<Choice> choices,
            String maxChoices,
            List<String> audioSettings,
            boolean metaBeforeChoices,
            String answer) {
        this.prompt = prompt;
        this.random = random;
        this.choices = choices;
        this.maxChoices = maxChoices;
        this.audioSettings = audioSettings;
        this.metaBeforeChoices = metaBeforeChoices;
        this.answer = answer;
    }

    @Override
    public String prompt() {
        return prompt;
    }

    @Override
    public boolean random() {
        return random;
    }

    @Override
    public List<Choice> choices() {
        return choices;
    }

    @Override
    public String maxChoices() {
        return maxChoices;
    }

    @Override
    public List<String> audioSettings() {
        return audioSettings;
    }

    @Override
    public boolean metaBeforeChoices() {
        return metaBeforeChoices;
    }

    /**
     * Protected, so only subclasses and code in this package can call it; the Nullable mark tells
     * callers that a null answer is expected.
     */
    @androidx.annotation.Nullable
    @Override
    protected String answer() {
        return answer;
    }

    @Override
    public String toString() {
        // The answer appears in this text even though its accessor is protected, so logging the
        // object shows it.
        return "MultipleChoiceSingleSelectAssessmentData{"
                + "prompt=" + prompt + ", "
                + "random=" + random + ", "
                + "choices=" + choices + ", "
                + "maxChoices=" + maxChoices + ", "
                + "audioSettings=" + audioSettings + ", "
                + "metaBeforeChoices=" + metaBeforeChoices + ", "
                + "answer=" + answer
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MultipleChoiceSingleSelectAssessmentData) {
            MultipleChoiceSingleSelectAssessmentData that = (MultipleChoiceSingleSelectAssessmentData) o;
            // Fields are compared null-safely in declaration order, and the chain stops at the
            // first mismatch. The other side's answer is read through the protected accessor,
            // which is allowed because this class sits in the same package.
            return (this.prompt == null ? that.prompt() == null : this.prompt.equals(that.prompt()))
                    && this.random == that.random()
                    && (this.choices == null ? that.choices() == null : this.choices.equals(that.choices()))
                    && (this.maxChoices == null ? that.maxChoices() == null : this.maxChoices.equals(that.maxChoices()))
                    && (this.audioSettings == null ? that.audioSettings() == null : this.audioSettings.equals(that.audioSettings()))
                    && this.metaBeforeChoices == that.metaBeforeChoices()
                    && (this.answer == null ? that.answer() == null : this.answer.equals(that.answer()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and then XORs in each field's hash; a null field adds 0, and a
        // boolean adds 1231 or 1237.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (prompt == null) ? 0 : prompt.hashCode();
        h$ *= 1000003;
        h$ ^= random ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= (choices == null) ? 0 : choices.hashCode();
        h$ *= 1000003;
        h$ ^= (maxChoices == null) ? 0 : maxChoices.hashCode();
        h$ *= 1000003;
        h$ ^= (audioSettings == null) ? 0 : audioSettings.hashCode();
        h$ *= 1000003;
        h$ ^= metaBeforeChoices ? 1231 : 1237;
        h$ *= 1000003;
        // Because answer comes last, two objects that differ only in answer differ only in this
        // final XOR.
        h$ ^= (answer == null) ? 0 : answer.hashCode();
        return h$;
    }
}
