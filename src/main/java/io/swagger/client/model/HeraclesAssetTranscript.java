/*
 * Carries a single text field that Gson maps to and from the JSON key text. text(...) sets it and
 * returns this so it chains, and setText sets it without returning. The value-based equals and
 * hashCode let two transcripts with the same text, or both without one, compare equal.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Gson model of an asset's transcript (the text of an audio or video asset), null when the key
 * is missing.
 */
public class HeraclesAssetTranscript {
    @SerializedName("text")
    private String text = null;

    public HeraclesAssetTranscript text(String text) {
        this.text = text;
        return this;
    }

    /**
     * Get text
     *
     * @return text
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeraclesAssetTranscript heraclesAssetTranscript = (HeraclesAssetTranscript) o;
        return Objects.equals(this.text, heraclesAssetTranscript.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }

    /**
     * A transcript of several lines prints with every line after the first indented four spaces,
     * through toIndentedString.
     */
    @Override
    public String toString() {
        return "class HeraclesAssetTranscript {\n"
                + "    text: " + toIndentedString(text) + "\n"
                + "}";
    }

    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
