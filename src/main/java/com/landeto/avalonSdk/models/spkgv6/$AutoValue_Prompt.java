/*
 * Pairs an optional key with optional content. Either may be null, and both take part in equals
 * and hashCode, with null treated as a value of its own.
 */
package com.landeto.avalonSdk.models.spkgv6;

import androidx.annotation.Nullable;

/**
 * The value class AutoValue generates for Prompt: its fields, accessors, equals, hashCode and
 * toString. AutoValue_Prompt adds the Gson adapter.
 */
abstract class $AutoValue_Prompt extends Prompt {

    private final String key;
    private final String content;

    $AutoValue_Prompt(@Nullable String key, @Nullable String content) {
        this.key = key;
        this.content = content;
    }

    @Nullable
    @Override
    public String key() {
        return key;
    }

    @Nullable
    @Override
    public String content() {
        return content;
    }

    @Override
    public String toString() {
        return "Prompt{"
                + "key=" + key + ", "
                + "content=" + content
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Prompt) {
            Prompt that = (Prompt) o;
            // Both null counts as equal; a null on one side against a string on the other does
            // not.
            return (this.key == null ? that.key() == null : this.key.equals(that.key()))
                    && (this.content == null ? that.content() == null : this.content.equals(that.content()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With key and content both null: 1 times 1000003 is 1000003, XOR 0 keeps it, times
        // 1000003 wraps to -721379959, and XOR 0 returns -721379959.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (key == null) ? 0 : key.hashCode();
        h$ *= 1000003;
        h$ ^= (content == null) ? 0 : content.hashCode();
        return h$;
    }
}
