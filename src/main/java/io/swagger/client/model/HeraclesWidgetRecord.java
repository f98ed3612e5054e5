package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.time.OffsetDateTime;

import java.util.Objects;

/**
 * Gson model of one widget record. The data field is carried as an opaque string and is never
 * parsed here.
 */
public class HeraclesWidgetRecord {
    @SerializedName("data")
    private String data = null;

    /**
     * Gson must be able to read and write OffsetDateTime for this field. equals and hashCode rely on OffsetDateTime's
     * own equals and hashCode, which match only the same instance unless OffsetDateTime overrides them.
     */
    @SerializedName("clientModifiedAt")
    private OffsetDateTime clientModifiedAt = null;

    @SerializedName("instanceID")
    private String instanceID = null;

    /**
     * Stringifies the Object and formats it with indentations
     * @param o The Object to convert
     * @return Formatted String
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // For clientModifiedAt, this prints whatever OffsetDateTime.toString returns.
        return o.toString().replace("\n", "\n    ");
    }


    public HeraclesWidgetRecord clientModifiedAt(OffsetDateTime clientModifiedAt) {
        this.clientModifiedAt = clientModifiedAt;
        return this;
    }


    public HeraclesWidgetRecord data(String data) {
        this.data = data;
        return this;
    }

    /**
     * Check if obj passed in is equal to the object this method is invoked on.
     *
     * @param o Object in question
     * @return Boolean indicating equality
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeraclesWidgetRecord heraclesWidgetRecord =
            (HeraclesWidgetRecord) o;
        // All three fields must match, so records with the same instanceID but different data or
        // time are unequal.
        return
            Objects.equals(this.data, heraclesWidgetRecord.data) &&
                Objects.equals(
                    this.clientModifiedAt,
                    heraclesWidgetRecord.clientModifiedAt
                ) &&
                Objects.equals(
                    this.instanceID,
                    heraclesWidgetRecord.instanceID
                );
    }

    /**
     * Get clientModifiedAt
     *
     * @return clientModifiedAt
     */
    public OffsetDateTime getClientModifiedAt() {
        return clientModifiedAt;
    }

    /**
     * Get data
     *
     * @return data
     */
    public String getData() {
        return data;
    }

    /**
     * Get instanceID
     *
     * @return instanceID
     */
    public String getInstanceID() {
        return instanceID;
    }

    /**
     * Creates a Hash used for comparing the objects
     *
     * @return Integer of the Objects Hash
     */
    @Override
    public int hashCode() {
        // Same fields as equals; keep the two in sync when adding a field.
        return Objects.hash(data, clientModifiedAt, instanceID);
    }


    public HeraclesWidgetRecord instanceID(String instanceID) {
        this.instanceID = instanceID;
        return this;
    }

    public void setClientModifiedAt(OffsetDateTime clientModifiedAt) {
        this.clientModifiedAt = clientModifiedAt;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    /**
     * Creates a String of properties with their value
     *
     * @return String representation of the object
     */
    @Override
    public String toString() {
        return "class HeraclesWidgetRecord {\n" +
            "    data: " + toIndentedString(data) + "\n" +
            "    clientModifiedAt: " + toIndentedString(clientModifiedAt) + "\n" +
            "    instanceID: " + toIndentedString(instanceID) + "\n" +
            "}";
    }


}
