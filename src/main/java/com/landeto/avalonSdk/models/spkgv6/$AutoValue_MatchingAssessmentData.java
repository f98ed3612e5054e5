/*
 * Holds one matching assessment: a prompt string, answers, choices and prompts as lists of their
 * own value types, a randomize flag, a max-choices string, audio settings and a metaBeforeChoices
 * flag. Equality reaches into the lists because each element type is compared by its own equals,
 * and every field feeds equals, hashCode and toString. Nothing here validates the data or relates
 * answers to choices or prompts.
 */
package com.landeto.avalonSdk.models.spkgv6;

import java.util.List;

/**
 * The value class AutoValue generates for MatchingAssessmentData: its fields, accessors, equals, hashCode and
 * toString. AutoValue_MatchingAssessmentData adds the Gson adapter.
 */
abstract class $AutoValue_MatchingAssessmentData extends MatchingAssessmentData {

    private final String prompt;
    private final List<Answer> answers;
    private final List<Choice> choices;
    private final List<Prompt> prompts;
    private final boolean randomize;
    private final String maxChoices;
    private final List<String> audioSettings;
    private final boolean metaBeforeChoices;

    /**
     * No argument is null-checked. The three lists and audioSettings are kept as passed, and
     * maxChoices stays a String exactly as given.
     */
    $AutoValue_MatchingAssessmentData(String prompt,
            List<Answer> answers,
            List<Choice> choices,
            List<Prompt> prompts,
            boolean randomize,
            String maxChoices,
            List<String> audioSettings,
            boolean metaBeforeChoices) {
        this.prompt = prompt;
        this.answers = answers;
        this.choices = choices;
        this.prompts = prompts;
        this.randomize = randomize;
        this.maxChoices = maxChoices;
        this.audioSettings = audioSettings;
        this.metaBeforeChoices = metaBeforeChoices;
    }

    @Override
    public String prompt() {
        return prompt;
    }

    @Override
    public List<Answer> answers() {
        return answers;
    }

    @Override
    public List<Choice> choices() {
        return choices;
    }

    @Override
    public List<Prompt> prompts() {
        return prompts;
    }

    @Override
    public boolean randomize() {
        return randomize;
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

    @Override
    public String toString() {
        // Each list prints through its own toString, so Choice and Prompt elements appear in their
        // Choice{...} and Prompt{...} forms.
        return "MatchingAssessmentData{"
                + "prompt=" + prompt + ", "
                + "answers=" + answers + ", "
                + "choices=" + choices + ", "
                + "prompts=" + prompts + ", "
                + "randomize=" + randomize + ", "
                + "maxChoices=" + maxChoices + ", "
                + "audioSettings=" + audioSettings + ", "
                + "metaBeforeChoices=" + metaBeforeChoices
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MatchingAssessmentData) {
            MatchingAssessmentData that = (MatchingAssessmentData) o;
            // Each field is compared null-safely, so both null counts as equal and one null does
            // not. The lists use List.equals, which goes element by element in order, so the same
            // choices in another order make the two assessments unequal. Booleans are compared
            // with ==, and the other side is read through its accessors, so any
            // MatchingAssessmentData with the same values matches.
            return (this.prompt == null ? that.prompt() == null : this.prompt.equals(that.prompt()))
                    && (this.answers == null ? that.answers() == null : this.answers.equals(that.answers()))
                    && (this.choices == null ? that.choices() == null : this.choices.equals(that.choices()))
                    && (this.prompts == null ? that.prompts() == null : this.prompts.equals(that.prompts()))
                    && this.randomize == that.randomize()
                    && (this.maxChoices == null ? that.maxChoices() == null : this.maxChoices.equals(that.maxChoices()))
                    && (this.audioSettings == null ? that.audioSettings() == null : this.audioSettings.equals(that.audioSettings()))
                    && this.metaBeforeChoices == that.metaBeforeChoices();
        }
        // Null and any object that is not a MatchingAssessmentData are unequal.
        return false;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1; for each field it multiplies by 1000003 and then XORs in that
        // field's hash. A null field adds 0, and a boolean adds 1231 or 1237.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (prompt == null) ? 0 : prompt.hashCode();
        h$ *= 1000003;
        h$ ^= (answers == null) ? 0 : answers.hashCode();
        h$ *= 1000003;
        // List.hashCode depends on element order, which keeps it consistent with the
        // order-sensitive List.equals used in equals.
        h$ ^= (choices == null) ? 0 : choices.hashCode();
        h$ *= 1000003;
        h$ ^= (prompts == null) ? 0 : prompts.hashCode();
        h$ *= 1000003;
        // Every field hashed here is also compared in equals, which keeps equal objects hashing
        // alike; a new field needs both places.
        h$ ^= randomize ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= (maxChoices == null) ? 0 : maxChoices.hashCode();
        h$ *= 1000003;
        h$ ^= (audioSettings == null) ? 0 : audioSettings.hashCode();
        h$ *= 1000003;
        h$ ^= metaBeforeChoices ? 1231 : 1237;
        return h$;
    }
}
