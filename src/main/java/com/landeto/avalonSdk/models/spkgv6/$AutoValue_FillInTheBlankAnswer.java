/*
 * Bundles the accepted values, a response string and rationale lines for one blank into a value
 * whose equality and hash cover all three fields. The constructor stores what it is given, and the
 * accessors, equals, hashCode and toString all read those same final fields.
 */
package com.landeto.avalonSdk.models.spkgv6;

import java.util.List;

/**
 * The value class AutoValue generates for FillInTheBlankAnswer: its fields, accessors, equals, hashCode and
 * toString. AutoValue_FillInTheBlankAnswer adds the Gson adapter.
 */
abstract class $AutoValue_FillInTheBlankAnswer extends FillInTheBlankAnswer {

    private final List<String> values;
    private final String response;
    private final List<String> rationale;

    /**
     * Both lists are kept as the given references without a copy, so a caller that later edits one
     * changes what values() or rationale() return and also changes this object's hash.
     */
    $AutoValue_FillInTheBlankAnswer(List<String> values, String response, List<String> rationale) {
        this.values = values;
        this.response = response;
        this.rationale = rationale;
    }

    @Override
    public List<String> values() {
        return values;
    }

    @Override
    public String response() {
        return response;
    }

    @Override
    public List<String> rationale() {
        return rationale;
    }

    @Override
    public String toString() {
        return "FillInTheBlankAnswer{"
                + "values=" + values + ", "
                + "response=" + response + ", "
                + "rationale=" + rationale
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FillInTheBlankAnswer) {
            FillInTheBlankAnswer that = (FillInTheBlankAnswer) o;
            // List.equals depends on order, so values ["a","b"] and ["b","a"] make two answers
            // unequal.
            return (this.values == null ? that.values() == null : this.values.equals(that.values()))
                    && (this.response == null ? that.response() == null : this.response.equals(that.response()))
                    && (this.rationale == null ? that.rationale() == null : this.rationale.equals(that.rationale()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // A null field adds 0 at its step.
        h$ ^= (values == null) ? 0 : values.hashCode();
        h$ *= 1000003;
        h$ ^= (response == null) ? 0 : response.hashCode();
        h$ *= 1000003;
        h$ ^= (rationale == null) ? 0 : rationale.hashCode();
        return h$;
    }
}
