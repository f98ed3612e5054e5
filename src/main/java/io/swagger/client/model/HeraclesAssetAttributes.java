/*
 * Gson reads and writes the three fields under their serialized keys. The fluent width, height and
 * mime methods each set one field and return this, so a value can be built in one chain; the set
 * methods do the same without returning anything. Equals, hashCode and toString all work from the
 * same three fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Gson model of an asset's attributes: its size in pixels and its MIME type. Numbers are
 * BigDecimal so JSON values keep their exact digits; each value is null when its key is missing.
 */
public class HeraclesAssetAttributes {
    @SerializedName("width")
    private BigDecimal width = null;

    @SerializedName("height")
    private BigDecimal height = null;

    @SerializedName("mime")
    private String mime = null;

    /**
     * For example, new HeraclesAssetAttributes().width(w).height(h).mime("image/png") gives one
     * filled object.
     */
    public HeraclesAssetAttributes width(BigDecimal width) {
        this.width = width;
        return this;
    }

    /**
     * Get width
     *
     * @return width
     */
    public BigDecimal getWidth() {
        return width;
    }

    public void setWidth(BigDecimal width) {
        this.width = width;
    }

    public HeraclesAssetAttributes height(BigDecimal height) {
        this.height = height;
        return this;
    }

    /**
     * Get height
     *
     * @return height
     */
    public BigDecimal getHeight() {
        return height;
    }

    public void setHeight(BigDecimal height) {
        this.height = height;
    }

    public HeraclesAssetAttributes mime(String mime) {
        this.mime = mime;
        return this;
    }

    /**
     * Get mime
     *
     * @return mime
     */
    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires exactly the same class, so an instance of a subclass never equals this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeraclesAssetAttributes heraclesAssetAttributes = (HeraclesAssetAttributes) o;
        // Objects.equals lets two missing values match, and BigDecimal equality also compares
        // scale, so a width read as 100 does not equal one read as 100.0.
        return Objects.equals(this.width, heraclesAssetAttributes.width) &&
                Objects.equals(this.height, heraclesAssetAttributes.height) &&
                Objects.equals(this.mime, heraclesAssetAttributes.mime);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal attributes share a hash
        // code.
        return Objects.hash(width, height, mime);
    }

    @Override
    public String toString() {
        return "class HeraclesAssetAttributes {\n"
                + "    width: " + toIndentedString(width) + "\n"
                + "    height: " + toIndentedString(height) + "\n"
                + "    mime: " + toIndentedString(mime) + "\n"
                + "}";
    }

    /**
     * A null prints as the word null, and a value spanning several lines gets its later lines
     * indented four spaces so it stays inside the printed block.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
