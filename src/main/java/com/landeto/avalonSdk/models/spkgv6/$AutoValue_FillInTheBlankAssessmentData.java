/*
 * Holds one fill-in-the-blank assessment: a prompt, the list of FillInTheBlankAnswer entries, an
 * input format, audio settings and three matching flags. Every field takes part in equals,
 * hashCode and toString, so nested answers compare through their own value equality. The object
 * only returns what its constructor was given, and none of its code checks or changes those
 * values.
 */
package com.landeto.avalonSdk.models.spkgv6;

import java.util.List;

/**
 * The value class AutoValue generates for FillInTheBlankAssessmentData: its fields, accessors, equals, hashCode and
 * toString. AutoValue_FillInTheBlankAssessmentData adds the Gson adapter.
 */
abstract class $AutoValue_FillInTheBlankAssessmentData extends FillInTheBlankAssessmentData {

    private final String prompt;
    private final List<FillInTheBlankAnswer> answers;
    private final String inputFormat;
    private final List<String> audioSettings;
    private final boolean caseSensitive;
    private final boolean ignoreSpelling;
    private final boolean allowAnyOrder;

    /**
     * Reference arguments may be null, and both lists are stored as passed without a copy. The
     * three booleans have no null state.
     */
    $AutoValue_FillInTheBlankAssessmentData(String prompt,
            List<FillInTheBlankAnswer> answers,
            String inputFormat,
            List<String> audioSettings,
            boolean caseSensitive,
            boolean ignoreSpelling,
            boolean allowAnyOrder) {
        this.prompt = prompt;
        // The object keeps the caller's list, so later edits to that list change both equality and
        // hash while this object sits in a hash set.
        this.answers = answers;
        this.inputFormat = inputFormat;
        this.audioSettings = audioSettings;
        this.caseSensitive = caseSensitive;
        this.ignoreSpelling = ignoreSpelling;
        this.allowAnyOrder = allowAnyOrder;
    }

    @Override
    public String prompt() {
        return prompt;
    }

    @Override
    public List<FillInTheBlankAnswer> answers() {
        return answers;
    }

    @Override
    public String inputFormat() {
        return inputFormat;
    }

    @Override
    public List<String> audioSettings() {
        return audioSettings;
    }

    @Override
    public boolean caseSensitive() {
        return caseSensitive;
    }

    @Override
    public boolean ignoreSpelling() {
        return ignoreSpelling;
    }

    @Override
    public boolean allowAnyOrder() {
        return allowAnyOrder;
    }

    @Override
    public String toString() {
        // Nested answers print through the list's toString, which calls each
        // FillInTheBlankAnswer's toString; null fields print as "null".
        return "FillInTheBlankAssessmentData{"
                + "prompt=" + prompt + ", "
                + "answers=" + answers + ", "
                + "inputFormat=" + inputFormat + ", "
                + "audioSettings=" + audioSettings + ", "
                + "caseSensitive=" + caseSensitive + ", "
                + "ignoreSpelling=" + ignoreSpelling + ", "
                + "allowAnyOrder=" + allowAnyOrder
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FillInTheBlankAssessmentData) {
            FillInTheBlankAssessmentData that = (FillInTheBlankAssessmentData) o;
            // Fields are compared in declaration order, and the chain stops at the first mismatch.
            // answers uses List.equals, which calls FillInTheBlankAnswer.equals element by element
            // in order. The booleans are compared with ==, so an instance that differs only in
            // caseSensitive is unequal.
            return (this.prompt == null ? that.prompt() == null : this.prompt.equals(that.prompt()))
                    && (this.answers == null ? that.answers() == null : this.answers.equals(that.answers()))
                    && (this.inputFormat == null ? that.inputFormat() == null : this.inputFormat.equals(that.inputFormat()))
                    && (this.audioSettings == null ? that.audioSettings() == null : this.audioSettings.equals(that.audioSettings()))
                    && this.caseSensitive == that.caseSensitive()
                    && this.ignoreSpelling == that.ignoreSpelling()
                    && this.allowAnyOrder == that.allowAnyOrder();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 1000003 and then XORs in the next field's
        // hash, so field order changes the result. int overflow wraps without error.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (prompt == null) ? 0 : prompt.hashCode();
        h$ *= 1000003;
        h$ ^= (answers == null) ? 0 : answers.hashCode();
        h$ *= 1000003;
        h$ ^= (inputFormat == null) ? 0 : inputFormat.hashCode();
        h$ *= 1000003;
        h$ ^= (audioSettings == null) ? 0 : audioSettings.hashCode();
        h$ *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h$ ^= caseSensitive ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= ignoreSpelling ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= allowAnyOrder ? 1231 : 1237;
        return h$;
    }
}
