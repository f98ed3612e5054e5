/*
 * Pairs a key with display text as a value that rejects nulls at construction, which lets equals
 * and hashCode call String methods on both fields without null guards.
 */
package com.landeto.avalonSdk.models.spkgv6;

/**
 * The value class AutoValue generates for OrderingChoice: its fields, accessors, equals, hashCode and
 * toString. AutoValue_OrderingChoice adds the Gson adapter.
 */
abstract class $AutoValue_OrderingChoice extends OrderingChoice {

    private final String key;
    private final String text;

    $AutoValue_OrderingChoice(String key, String text) {
        // key is checked before text, so if both are null the exception message is "Null key".
        if (key == null) {
            throw new NullPointerException("Null key");
        }
        this.key = key;
        if (text == null) {
            throw new NullPointerException("Null text");
        }
        this.text = text;
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    public String toString() {
        return "OrderingChoice{"
                + "key=" + key + ", "
                + "text=" + text
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OrderingChoice) {
            OrderingChoice that = (OrderingChoice) o;
            // Reads the other side only through its accessors, so any OrderingChoice with the same
            // key and text is equal.
            return this.key.equals(that.key())
                    && this.text.equals(that.text());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Both fields are non-null here, so no 0 fallback is needed.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= key.hashCode();
        h$ *= 1000003;
        h$ ^= text.hashCode();
        return h$;
    }
}
