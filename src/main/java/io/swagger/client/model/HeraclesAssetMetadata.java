/*
 * Holds one optional string that Gson reads from and writes to JSON under the key credit. The
 * fluent credit method returns this for chaining, while setCredit sets the same field without
 * returning. Equals, hashCode and toString all work from that single field.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Gson model of an asset's metadata: its credit (attribution) line, null when the key is
 * missing.
 */
public class HeraclesAssetMetadata {
    @SerializedName("credit")
    private String credit = null;

    public HeraclesAssetMetadata credit(String credit) {
        this.credit = credit;
        return this;
    }

    /**
     * Get credit
     *
     * @return credit
     */
    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires exactly the same class, so a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeraclesAssetMetadata heraclesAssetMetadata = (HeraclesAssetMetadata) o;
        // Objects.equals treats two missing credits as equal.
        return Objects.equals(this.credit, heraclesAssetMetadata.credit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(credit);
    }

    @Override
    public String toString() {
        return "class HeraclesAssetMetadata {\n"
                + "    credit: " + toIndentedString(credit) + "\n"
                + "}";
    }

    /**
     * A credit of several lines keeps its later lines indented four spaces inside the printed
     * block.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
