/*
 * Holds one user record that Gson maps to and from JSON, with each field bound to the JSON key
 * named in its SerializedName annotation. Callers fill it either through the chained methods,
 * which set a field and return this, or through the void setters; both write the same fields.
 * Feature flags travel as strings and become FeatureFlagsEnum values through the nested Adapter,
 * which Gson uses because of the JsonAdapter annotation. equals, hashCode and toString all cover
 * the same eight fields, so a new field has to be added to all three to keep them consistent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HeraclesUser {
    /**
     * All fields but featureFlags start as null, so a getter returns null for any field that was
     * never set.
     */
    @SerializedName("accessToken")
    private String accessToken = null;

    @SerializedName("id")
    private String id = null;

    @SerializedName("username")
    private String username = null;

    @SerializedName("firstName")
    private String firstName = null;

    @SerializedName("lastName")
    private String lastName = null;

    @SerializedName("deviceRegistration")
    private HeraclesDeviceRegistration deviceRegistration = null;

    @SerializedName("userDeviceRegistrationState")
    private HeraclesUserDeviceRegistrationState userDeviceRegistrationState = null;

    /**
     * The JsonAdapter annotation makes Gson read and write this enum through Adapter, so the JSON
     * carries the strings given below, not the constant names.
     */
    @JsonAdapter(FeatureFlagsEnum.Adapter.class)
    public enum FeatureFlagsEnum {
        RESOURCESTAB("resourcesTab"),
        ASSIGNMENTSTAB("assignmentsTab"),
        ADDBOOKS("addBooks");

        /**
         * The exact JSON text for the constant; fromValue and Adapter.write both depend on it.
         */
        private String value;

        /**
         * Creates a FeatureFlagsEnum object
         */
        FeatureFlagsEnum(String value) {
            this.value = value;
        }

        /**
         * @return FeatureFlagsEnum matching the string. If not found, null
         * is returned.
         */
        public static FeatureFlagsEnum fromValue(String text) {
            // Linear scan with a case-sensitive match: "resourcesTab" gives RESOURCESTAB, while
            // "ResourcesTab" or any unknown flag falls through to null.
            for (FeatureFlagsEnum b : FeatureFlagsEnum.values()) {
                // Calling equals on the constant's value means a null text does not throw; it
                // matches nothing and yields null.
                if (b.value.equals(text)) {
                    return b;
                }
            }
            return null;
        }

        /**
         * Gets the string value of the enum
         */
        public String getValue() {
            return value;
        }

        /**
         * Returns the string value of the enum object
         */
        @Override
        public String toString() {
            return String.valueOf(value);
        }

        public static class Adapter extends
            TypeAdapter<FeatureFlagsEnum> {
            /**
             * Reads an enum and returns the enum object
             */
            @Override
            public FeatureFlagsEnum read(final JsonReader reader)
                throws IOException {
                // An unknown flag string is not rejected: fromValue returns null, so a decoded
                // list can hold null entries.
                String value = reader.nextString();
                return FeatureFlagsEnum.fromValue(value);
            }

            /**
             * Writes the json value of the enum object
             */
            @Override
            public void write(final JsonWriter writer,
                              final FeatureFlagsEnum enumValue) throws
                IOException {
                // Writes the stored text, so a flag goes out as the same string it was read from.
                writer.value(String.valueOf(enumValue.getValue()));
            }
        }
    }

    /**
     * Starts as an empty list rather than null so addFeatureFlagsItem works on a new object;
     * setFeatureFlags and featureFlags can replace it, including with null.
     */
    @SerializedName("featureFlags")
    private List<FeatureFlagsEnum> featureFlags = new ArrayList<FeatureFlagsEnum>();

    /**
     * Stringifies the Object and formats it with indentations
     * @param o The Object to convert
     * @return Formatted String
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four spaces so a nested object's multi-line
        // toString lines up under its field; for example "class A {\n    x: 1\n}" becomes "class A
        // {\n        x: 1\n    }".
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Get accessToken
     *
     * @return accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }


    public HeraclesUser accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }


    /**
     * Appends to the current list, so featureFlags must be non-null; duplicates and null are added
     * as given, and the change is visible through getFeatureFlags.
     */
    public HeraclesUser addFeatureFlagsItem(FeatureFlagsEnum ffe) {
        featureFlags.add(ffe);
        return this;
    }


    public HeraclesUser deviceRegistration(HeraclesDeviceRegistration deviceRegistration) {
        this.deviceRegistration = deviceRegistration;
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
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a HeraclesUser, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeraclesUser heraclesUser = (HeraclesUser) o;
        // Objects.equals treats two nulls as equal; featureFlags uses List equality, so the same
        // flags in a different order make two users unequal.
        return
            Objects.equals(this.accessToken, heraclesUser.accessToken) &&
                Objects.equals(this.id, heraclesUser.id) &&
                Objects.equals(this.username, heraclesUser.username) &&
                Objects.equals(this.firstName, heraclesUser.firstName) &&
                Objects.equals(this.lastName, heraclesUser.lastName) &&
                Objects.equals(
                    this.deviceRegistration,
                    heraclesUser.deviceRegistration
                ) &&
                Objects.equals(
                    this.userDeviceRegistrationState,
                    heraclesUser.userDeviceRegistrationState
                ) &&
                Objects.equals(this.featureFlags, heraclesUser.featureFlags);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes made through that list show up
     * in this object, in equals and in hashCode.
     */
    public HeraclesUser featureFlags(List<FeatureFlagsEnum> featureFlags) {
        this.featureFlags = featureFlags;
        return this;
    }


    public HeraclesUser firstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    /**
     * Get deviceRegistration
     *
     * @return deviceRegistration
     */
    public HeraclesDeviceRegistration getDeviceRegistration() {
        return deviceRegistration;
    }

    /**
     * Get featureFlags
     *
     * @return featureFlags
     */
    public List<FeatureFlagsEnum> getFeatureFlags() {
        // Returns the live list, so adding to or removing from it changes this user directly.
        return featureFlags;
    }

    /**
     * First name of the user
     *
     * @return firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Get id
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Last name of the user
     *
     * @return lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Get userDeviceRegistrationState
     *
     * @return userDeviceRegistrationState
     */
    public HeraclesUserDeviceRegistrationState getUserDeviceRegistrationState() {
        return userDeviceRegistrationState;
    }

    /**
     * Username for the user
     *
     * @return username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Creates a Hash used for comparing the objects
     *
     * @return Integer of the Objects Hash
     */
    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal users give equal hash codes;
        // changing a field after the object is stored in a hash-based collection changes its hash.
        return Objects.hash(
            accessToken,
            id,
            username,
            firstName,
            lastName,
            deviceRegistration,
            userDeviceRegistrationState,
            featureFlags
        );
    }


    public HeraclesUser id(String id) {
        this.id = id;
        return this;
    }


    public HeraclesUser lastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDeviceRegistration(HeraclesDeviceRegistration deviceRegistration) {
        this.deviceRegistration = deviceRegistration;
    }

    public void setFeatureFlags(List<FeatureFlagsEnum> featureFlags) {
        this.featureFlags = featureFlags;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserDeviceRegistrationState(HeraclesUserDeviceRegistrationState userDeviceRegistrationState) {
        this.userDeviceRegistrationState = userDeviceRegistrationState;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Creates a String of properties with their value
     *
     * @return String representation of the object
     */
    @Override
    public String toString() {
        // Lists every field, accessToken included in full, with nested objects indented by
        // toIndentedString.
        return "class HeraclesUser {\n" +
            "    accessToken: " + toIndentedString(accessToken) + "\n" +
            "    id: " + toIndentedString(id) + "\n" +
            "    username: " + toIndentedString(username) + "\n" +
            "    firstName: " + toIndentedString(firstName) + "\n" +
            "    lastName: " + toIndentedString(lastName) + "\n" +
            "    deviceRegistration: " + toIndentedString(deviceRegistration) + "\n" +
            "    userDeviceRegistrationState: " + toIndentedString(userDeviceRegistrationState) + "\n" +
            "    featureFlags: " + toIndentedString(featureFlags) + "\n" +
            "}";
    }


    public HeraclesUser userDeviceRegistrationState(HeraclesUserDeviceRegistrationState userDeviceRegistrationState) {
        this.userDeviceRegistrationState = userDeviceRegistrationState;
        return this;
    }


    public HeraclesUser username(String username) {
        this.username = username;
        return this;
    }

}
