package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Gson model of a named system's status. Every field starts null, so a key missing from the JSON
 * stays null.
 */
public class HeraclesSystem {
    @SerializedName("name")
    private String name = null;

    /**
     * Boxed Boolean: null means the key was absent, which is different from false.
     */
    @SerializedName("healthy")
    private Boolean healthy = null;

    @SerializedName("message")
    private String message = null;

    /**
     * Stringifies the Object and formats it with indentations
     * @param o The Object to convert
     * @return Formatted String
     */
    private String toIndentedString(Object o) {
        // Gives the text null for a missing field, so toString never throws on one.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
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
        // Exact class match, so a subclass never compares equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeraclesSystem heraclesSystem = (HeraclesSystem) o;
        return
            Objects.equals(this.name, heraclesSystem.name) &&
                Objects.equals(this.healthy, heraclesSystem.healthy) &&
                Objects.equals(this.message, heraclesSystem.message);
    }

    /**
     * Get message
     *
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Name of the System
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Creates a Hash used for comparing the objects
     *
     * @return Integer of the Objects Hash
     */
    @Override
    public int hashCode() {
        // Same three fields as equals, keeping the hashes of equal objects identical.
        return Objects.hash(name, healthy, message);
    }


    public HeraclesSystem healthy(Boolean healthy) {
        this.healthy = healthy;
        return this;
    }

    /**
     * is the System healthy
     *
     * @return healthy
     */
    public Boolean isHealthy() {
        // May return null; unboxing it directly in a condition throws NullPointerException.
        return healthy;
    }


    public HeraclesSystem message(String message) {
        this.message = message;
        return this;
    }


    public HeraclesSystem name(String name) {
        this.name = name;
        return this;
    }

    public void setHealthy(Boolean healthy) {
        this.healthy = healthy;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Creates a String of properties with their value
     *
     * @return String representation of the object
     */
    @Override
    public String toString() {
        return "class HeraclesSystem {\n" +
            "    name: " + toIndentedString(name) + "\n" +
            "    healthy: " + toIndentedString(healthy) + "\n" +
            "    message: " + toIndentedString(message) + "\n" +
            "}";
    }


}
