/*
 * Holds one ordering assessment: a prompt, the answers as a list of strings, the OrderingChoice
 * items, an int nextKey, a list of distractors and a showDistractors flag. All six fields feed
 * equals, hashCode and toString. The code stores them as given and never derives nextKey from the
 * choices.
 */
package com.landeto.avalonSdk.models.spkgv6;

import java.util.List;

/**
 * The value class AutoValue generates for OrderingAssessmentData: its fields, accessors, equals, hashCode and
 * toString. AutoValue_OrderingAssessmentData adds the Gson adapter.
 */
abstract class $AutoValue_OrderingAssessmentData extends OrderingAssessmentData {

    private final String prompt;
    private final List<String> answers;
    private final List<OrderingChoice> choices;
    private final int nextKey;
    private final List<String> distractors;
    private final boolean showDistractors;

    /**
     * Reference arguments may be null, and the lists are kept as passed. nextKey is a plain int
     * with no range check, so negative or zero values are stored unchanged.
     */
    $AutoValue_OrderingAssessmentData(String prompt,
            List<String> answers,
            List<OrderingChoice> choices,
            int nextKey,
            List<String> distractors,
            boolean showDistractors) {
        this.prompt = prompt;
        this.answers = answers;
        this.choices = choices;
        this.nextKey = nextKey;
        this.distractors = distractors;
        this.showDistractors = showDistractors;
    }

    @Override
    public String prompt() {
        return prompt;
    }

    @Override
    public List<String> answers() {
        return answers;
    }

    @Override
    public List<OrderingChoice> choices() {
        return choices;
    }

    @Override
    public int nextKey() {
        return nextKey;
    }

    @Override
    public List<String> distractors() {
        return distractors;
    }

    @Override
    public boolean showDistractors() {
        return showDistractors;
    }

    @Override
    public String toString() {
        return "OrderingAssessmentData{"
                + "prompt=" + prompt + ", "
                + "answers=" + answers + ", "
                + "choices=" + choices + ", "
                + "nextKey=" + nextKey + ", "
                + "distractors=" + distractors + ", "
                + "showDistractors=" + showDistractors
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OrderingAssessmentData) {
            OrderingAssessmentData that = (OrderingAssessmentData) o;
            // answers, choices and distractors are compared with List.equals, which depends on
            // order, so the same items in another order make the assessments unequal. nextKey is
            // compared by value, so two otherwise identical assessments with different nextKey are
            // unequal.
            return (this.prompt == null ? that.prompt() == null : this.prompt.equals(that.prompt()))
                    && (this.answers == null ? that.answers() == null : this.answers.equals(that.answers()))
                    && (this.choices == null ? that.choices() == null : this.choices.equals(that.choices()))
                    && this.nextKey == that.nextKey()
                    && (this.distractors == null ? that.distractors() == null : this.distractors.equals(that.distractors()))
                    && this.showDistractors == that.showDistractors();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (prompt == null) ? 0 : prompt.hashCode();
        h$ *= 1000003;
        h$ ^= (answers == null) ? 0 : answers.hashCode();
        h$ *= 1000003;
        h$ ^= (choices == null) ? 0 : choices.hashCode();
        h$ *= 1000003;
        // The int is XORed in as it is, so its own value serves as its hash; nextKey 0, for
        // example, leaves the running value unchanged at this step.
        h$ ^= nextKey;
        h$ *= 1000003;
        h$ ^= (distractors == null) ? 0 : distractors.hashCode();
        h$ *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        h$ ^= showDistractors ? 1231 : 1237;
        return h$;
    }
}
