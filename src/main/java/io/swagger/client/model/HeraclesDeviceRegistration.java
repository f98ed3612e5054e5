/*
 * Keeps the registration state as a plain String rather than an enum. Whatever string the server
 * sends, including one outside the four listed or in another casing, is stored unchanged, so
 * callers must compare strings themselves.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Gson model of a device's registration: its state as the wire string ("registered",
 * "deregistered", "notEnforced" or "unknown"), null when the key is missing.
 */
public class HeraclesDeviceRegistration {
    @SerializedName("state")
    private String state = null;

    /**
     * Returns this, so new HeraclesDeviceRegistration().state("registered") yields the filled
     * object in one expression.
     */
    public HeraclesDeviceRegistration state(String state) {
        this.state = state;
        return this;
    }

    /**
     * Get state
     *
     * @return state
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Equality rests on the state string alone: two registrations with the same state, or both
        // without one, are equal and share a hash code.
        HeraclesDeviceRegistration heraclesDeviceRegistration = (HeraclesDeviceRegistration) o;
        return Objects.equals(this.state, heraclesDeviceRegistration.state);
    }

    @Override
    public int hashCode() {
        return Objects.hash(state);
    }

    @Override
    public String toString() {
        return "class HeraclesDeviceRegistration {\n"
                + "    state: " + toIndentedString(state) + "\n"
                + "}";
    }

    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
