/*
 * Holds a Choice's key, content and rationale as three strings and gives the object value
 * semantics: equals and hashCode both read all three fields, so two instances with the same
 * strings match in hash sets and as map keys.
 */
package com.landeto.avalonSdk.models.spkgv6;

/**
 * The value class AutoValue generates for Choice: its fields, accessors, equals, hashCode and
 * toString. AutoValue_Choice adds the Gson adapter.
 */
abstract class $AutoValue_Choice extends Choice {

    private final String key;
    private final String content;
    private final String rationale;

    /**
     * No argument is null-checked, so any of the three fields may be null, and equals and hashCode
     * treat null as a value of its own.
     */
    $AutoValue_Choice(String key, String content, String rationale) {
        this.key = key;
        this.content = content;
        this.rationale = rationale;
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public String content() {
        return content;
    }

    @Override
    public String rationale() {
        return rationale;
    }

    @Override
    public String toString() {
        return "Choice{"
                + "key=" + key + ", "
                + "content=" + content + ", "
                + "rationale=" + rationale
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Choice) {
            Choice that = (Choice) o;
            // Each field is compared null-safely, and it counts as equal when both sides are null.
            return (this.key == null ? that.key() == null : this.key.equals(that.key()))
                    && (this.content == null ? that.content() == null : this.content.equals(that.content()))
                    && (this.rationale == null ? that.rationale() == null : this.rationale.equals(that.rationale()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // With all three fields null the result is 1000003 cubed, wrapped to int: 583896283.
        h$ ^= (key == null) ? 0 : key.hashCode();
        h$ *= 1000003;
        h$ ^= (content == null) ? 0 : content.hashCode();
        h$ *= 1000003;
        h$ ^= (rationale == null) ? 0 : rationale.hashCode();
        return h$;
    }
}
