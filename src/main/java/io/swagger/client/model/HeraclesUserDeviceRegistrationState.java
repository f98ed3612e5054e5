/*
 * Holds four numeric values about a user's device registrations, each bound by Gson to the JSON
 * key in its SerializedName annotation and kept as a BigDecimal object, so each may be null when
 * unset. Fields are filled either by the chained methods, which return this, or by the void
 * setters, which write the same fields. equals, hashCode and toString each cover all four fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

public class HeraclesUserDeviceRegistrationState {
    /**
     * Every field starts null, and no method checks range or sign, so negative or fractional
     * counts are stored as given.
     */
    @SerializedName("maxDeviceRegistrations")
    private BigDecimal maxDeviceRegistrations = null;

    @SerializedName("coolingOffInterval")
    private BigDecimal coolingOffInterval = null;

    @SerializedName("pingInterval")
    private BigDecimal pingInterval = null;

    @SerializedName("registeredDeviceCount")
    private BigDecimal registeredDeviceCount = null;

    /**
     * Stringifies the Object and formats it with indentations
     * @param o The Object to convert
     * @return Formatted String
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // BigDecimal text has no line breaks, so for this class the replace leaves values
        // unchanged and only null is special-cased to the text "null".
        return o.toString().replace("\n", "\n    ");
    }


    /**
     * Returns this so calls chain, for example new
     * HeraclesUserDeviceRegistrationState().maxDeviceRegistrations(BigDecimal.valueOf(3)).pingInterval(BigDecimal.TEN).
     */
    public HeraclesUserDeviceRegistrationState coolingOffInterval(BigDecimal coolingOffInterval) {
        this.coolingOffInterval = coolingOffInterval;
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
        // Comparing getClass rather than using instanceof keeps a subclass instance from ever
        // equalling this class, so equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeraclesUserDeviceRegistrationState
            heraclesUserDeviceRegistrationState =
            (HeraclesUserDeviceRegistrationState) o;
        // BigDecimal.equals also compares scale, so 5 and 5.0 are unequal here and two states
        // differing only in scale are treated as different.
        return
            Objects.equals(
                this.maxDeviceRegistrations,
                heraclesUserDeviceRegistrationState.maxDeviceRegistrations
            ) &&
                Objects.equals(
                    this.coolingOffInterval,
                    heraclesUserDeviceRegistrationState.coolingOffInterval
                ) &&
                Objects.equals(
                    this.pingInterval,
                    heraclesUserDeviceRegistrationState.pingInterval
                ) &&
                Objects.equals(
                    this.registeredDeviceCount,
                    heraclesUserDeviceRegistrationState.registeredDeviceCount
                );
    }

    /**
     * Get coolingOffInterval
     *
     * @return coolingOffInterval
     */
    public BigDecimal getCoolingOffInterval() {
        return coolingOffInterval;
    }

    /**
     * Get maxDeviceRegistrations
     *
     * @return maxDeviceRegistrations
     */
    public BigDecimal getMaxDeviceRegistrations() {
        return maxDeviceRegistrations;
    }

    /**
     * Get pingInterval
     *
     * @return pingInterval
     */
    public BigDecimal getPingInterval() {
        return pingInterval;
    }

    /**
     * Get registeredDeviceCount
     *
     * @return registeredDeviceCount
     */
    public BigDecimal getRegisteredDeviceCount() {
        return registeredDeviceCount;
    }

    /**
     * Creates a Hash used for comparing the objects
     *
     * @return Integer of the Objects Hash
     */
    @Override
    public int hashCode() {
        // Hashes the same four fields as equals; BigDecimal.hashCode also depends on scale, so 5
        // and 5.0 hash differently, matching equals.
        return
            Objects.hash(
                maxDeviceRegistrations,
                coolingOffInterval,
                pingInterval,
                registeredDeviceCount
            );
    }

    public HeraclesUserDeviceRegistrationState maxDeviceRegistrations(BigDecimal maxDeviceRegistrations) {
        this.maxDeviceRegistrations = maxDeviceRegistrations;
        return this;
    }

    public HeraclesUserDeviceRegistrationState pingInterval(BigDecimal pingInterval) {
        this.pingInterval = pingInterval;
        return this;
    }


    public HeraclesUserDeviceRegistrationState registeredDeviceCount(BigDecimal registeredDeviceCount) {
        this.registeredDeviceCount = registeredDeviceCount;
        return this;
    }

    /**
     * The void setters write the same fields as the chained methods, so either style, or a mix,
     * gives the same state.
     */
    public void setCoolingOffInterval(BigDecimal coolingOffInterval) {
        this.coolingOffInterval = coolingOffInterval;
    }

    public void setMaxDeviceRegistrations(BigDecimal maxDeviceRegistrations) {
        this.maxDeviceRegistrations = maxDeviceRegistrations;
    }

    public void setPingInterval(BigDecimal pingInterval) {
        this.pingInterval = pingInterval;
    }

    public void setRegisteredDeviceCount(BigDecimal registeredDeviceCount) {
        this.registeredDeviceCount = registeredDeviceCount;
    }

    /**
     * Creates a String of properties with their value
     *
     * @return String representation of the object
     */
    @Override
    public String toString() {
        // BigDecimal.toString may use exponent notation, so a value with unscaled value 1 and
        // scale -3 prints as 1E+3 rather than 1000.
        return "class HeraclesUserDeviceRegistrationState {\n" +
            "    maxDeviceRegistrations: " + toIndentedString(maxDeviceRegistrations) + "\n" +
            "    coolingOffInterval: " + toIndentedString(coolingOffInterval) + "\n" +
            "    pingInterval: " + toIndentedString(pingInterval) + "\n" +
            "    registeredDeviceCount: " + toIndentedString(registeredDeviceCount) + "\n" +
            "}";
    }


}
