/*
 * Builds the JSON body of a login for Gson, which reads and writes each field under its serialized
 * key. Callers chain the fluent methods for caps, authSource, loginType and the three device
 * fields. The username, password and token have only plain setters, so they are set after the
 * chain. The caps list starts empty rather than null, so a body with no capabilities chosen still
 * carries an empty list. Equality and hashing cover all nine fields, while toString prints only
 * seven.
 */
package io.swagger.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Gson model of a login request body: the client's capabilities, where and how the user signs in
 * (credentials or a token) and the device the request comes from. The fluent methods return this,
 * so calls can be chained.
 */
public class HeraclesLogin {

    /**
     * What the client can handle, written as the wire strings below.
     */
    @JsonAdapter(CapsEnum.Adapter.class)
    public enum CapsEnum {
        /** Encrypted book content. */
        ENC("enc"),
        /** Downloading content for offline use. */
        DL("dl"),
        /** Synced user data (annotations, widgets). */
        USERDATA("userData");

        /**
         * The exact string written to and read from JSON for this capability.
         */
        private final String value;

        CapsEnum(String value) {
            this.value = value;
        }

        /**
         * @return CapsEnum matching the string. If not found, null is returned.
         */
        public static CapsEnum fromValue(String text) {
            // Scans the three constants and matches with equals, so the match is exact and
            // case-sensitive: "enc" gives ENC, but "Enc" or a null text gives null.
            for (CapsEnum b : CapsEnum.values()) {
                if (b.value.equals(text)) {
                    return b;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Prints the wire string, so ENC shows as enc in logs and in the caps line of the
            // body's toString.
            return String.valueOf(value);
        }

        /**
         * The JsonAdapter annotation on CapsEnum makes Gson use this adapter instead of its
         * default enum handling, so USERDATA travels as "userData".
         */
        public static class Adapter extends TypeAdapter<CapsEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final CapsEnum enumeration)
                throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public CapsEnum read(final JsonReader reader) throws IOException {
                // An unknown string does not fail the read: fromValue returns null, so ["enc","x"]
                // reads back as a list of ENC and null.
                String value = reader.nextString();
                return CapsEnum.fromValue(value);
            }
        }
    }

    /**
     * Starts as an empty ArrayList, so getCaps returns a list that can be added to before any caps
     * call.
     */
    @SerializedName("caps")
    private List<CapsEnum> caps = new ArrayList<>();

    @SerializedName("authSource")
    private String authSource = null;

    @SerializedName("loginType")
    private String loginType = null;

    @SerializedName("username")
    private String username = null;

    @SerializedName("password")
    private String password = null;

    /**
     * Set instead of a username and password when the user signs in with a token.
     */
    @SerializedName("token")
    private String token = null;

    @SerializedName("deviceID")
    private String deviceID = null;

    @SerializedName("deviceInfo")
    private String deviceInfo = null;

    @SerializedName("deviceType")
    private String deviceType = null;

    public HeraclesLogin caps(List<CapsEnum> caps) {
        // Keeps the given list itself rather than a copy, so later changes to that list show in
        // the body.
        this.caps = caps;
        return this;
    }

    public HeraclesLogin authSource(String authSource) {
        this.authSource = authSource;
        return this;
    }

    public HeraclesLogin loginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public HeraclesLogin deviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public HeraclesLogin deviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public HeraclesLogin deviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public List<CapsEnum> getCaps() {
        return caps;
    }

    public String getAuthSource() {
        return authSource;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * Username, password and token have no fluent methods, so a chained build ends before they are
     * set.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeraclesLogin heraclesLogin = (HeraclesLogin) o;
        // Password and token take part here, so two bodies that differ only in their token are
        // unequal even though their toString output is the same.
        return Objects.equals(this.caps, heraclesLogin.caps)
                && Objects.equals(this.authSource, heraclesLogin.authSource)
                && Objects.equals(this.loginType, heraclesLogin.loginType)
                && Objects.equals(this.username, heraclesLogin.username)
                && Objects.equals(this.password, heraclesLogin.password)
                && Objects.equals(this.token, heraclesLogin.token)
                && Objects.equals(this.deviceID, heraclesLogin.deviceID)
                && Objects.equals(this.deviceInfo, heraclesLogin.deviceInfo)
                && Objects.equals(this.deviceType, heraclesLogin.deviceType);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal bodies share a hash code.
        return Objects.hash(caps, authSource, loginType, username, password, token, deviceID,
                deviceInfo, deviceType);
    }

    /**
     * The password and token are left out, so a logged body does not carry secrets.
     */
    @Override
    public String toString() {
        return "class HeraclesLogin {\n"
                + "    caps: " + toIndentedString(caps) + "\n"
                + "    authSource: " + toIndentedString(authSource) + "\n"
                + "    loginType: " + toIndentedString(loginType) + "\n"
                + "    username: " + toIndentedString(username) + "\n"
                + "    deviceID: " + toIndentedString(deviceID) + "\n"
                + "    deviceInfo: " + toIndentedString(deviceInfo) + "\n"
                + "    deviceType: " + toIndentedString(deviceType) + "\n"
                + "}";
    }

    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // For caps this relies on the list's own toString, which gives for example [enc, dl],
        // because each constant prints its wire string.
        return o.toString().replace("\n", "\n    ");
    }
}
