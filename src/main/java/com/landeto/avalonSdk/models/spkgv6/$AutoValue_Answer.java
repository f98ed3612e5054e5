/*
 * An immutable pairing of a prompt with its list of choices, compared by value. Two answers are
 * equal when both prompts match and the choice lists hold equal strings in the same order.
 */
package com.landeto.avalonSdk.models.spkgv6;

import java.util.List;

/**
 * The value class AutoValue generates for Answer: its fields, accessors, equals, hashCode and
 * toString. AutoValue_Answer adds the Gson adapter.
 */
abstract class $AutoValue_Answer extends Answer {

    private final String prompt;
    private final List<String> choices;

    /**
     * The checks run prompt first, so when both are null the exception names the prompt.
     */
    $AutoValue_Answer(String prompt, List<String> choices) {
        if (prompt == null) {
            throw new NullPointerException("Null prompt");
        }
        this.prompt = prompt;
        if (choices == null) {
            throw new NullPointerException("Null choices");
        }
        // The list is kept as passed, not copied.
        this.choices = choices;
    }

    @Override
    public String prompt() {
        return prompt;
    }

    @Override
    public List<String> choices() {
        return choices;
    }

    @Override
    public String toString() {
        return "Answer{"
                + "prompt=" + prompt + ", "
                + "choices=" + choices
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Answer) {
            Answer that = (Answer) o;
            // Choice order counts: ["a","b"] and ["b","a"] make different answers.
            return this.prompt.equals(that.prompt())
                    && this.choices.equals(that.choices());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The prompt's hash is mixed in before the choices' hash, each step multiplying by 1000003
        // and then XOR-ing, which keeps equal answers at equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= prompt.hashCode();
        h$ *= 1000003;
        h$ ^= choices.hashCode();
        return h$;
    }
}
