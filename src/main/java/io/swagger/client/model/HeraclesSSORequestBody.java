package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Gson request model; each field maps to the JSON key in its SerializedName. The fluent methods
 * return this, so calls can be chained.
 */
public class HeraclesSSORequestBody {
    @SerializedName("source")
    private HeraclesMobileClientName source = null;

    @SerializedName("token")
    private String token = null;

    /**
     * Defaults to false rather than null, so a body built without setting it still carries false.
     * A null set later compares unequal to this default in equals.
     */
    @SerializedName("includeRefresh")
    private Boolean includeRefresh = Boolean.FALSE;

    /**
     * Stringifies the Object and formats it with indentations
     * @param o The Object to convert
     * @return Formatted String
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four spaces so nested values line up inside the
        // parent's toString; "a\nb" becomes "a\n    b".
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
        // Compares exact classes rather than using instanceof, so a subclass instance is never
        // equal to this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeraclesSSORequestBody heraclesSSORequestBody =
            (HeraclesSSORequestBody) o;
        return
            Objects.equals(this.source, heraclesSSORequestBody.source) &&
                Objects.equals(this.token, heraclesSSORequestBody.token) &&
                Objects.equals(
                    this.includeRefresh,
                    heraclesSSORequestBody.includeRefresh
                );
    }

    /**
     * Get source
     *
     * @return source
     */
    public HeraclesMobileClientName getSource() {
        return source;
    }

    /**
     * Get token
     *
     * @return token
     */
    public String getToken() {
        return token;
    }

    /**
     * Creates a Hash used for comparing the objects
     *
     * @return Integer of the Objects Hash
     */
    @Override
    public int hashCode() {
        // Must use the same fields as equals so that equal objects hash alike.
        return Objects.hash(source, token, includeRefresh);
    }


    public HeraclesSSORequestBody includeRefresh(Boolean includeRefresh) {
        this.includeRefresh = includeRefresh;
        return this;
    }

    /**
     * is includeRefresh
     *
     * @return includeRefresh
     */
    public Boolean isIncludeRefresh() {
        return includeRefresh;
    }

    public void setIncludeRefresh(Boolean includeRefresh) {
        this.includeRefresh = includeRefresh;
    }

    public void setSource(HeraclesMobileClientName source) {
        this.source = source;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public HeraclesSSORequestBody source(HeraclesMobileClientName source) {
        this.source = source;
        return this;
    }

    /**
     * Creates a String of properties with their value
     *
     * @return String representation of the object
     */
    @Override
    public String toString() {
        return "class HeraclesSSORequestBody {\n" +
            "    source: " + toIndentedString(source) + "\n" +
            "    token: " + toIndentedString(token) + "\n" +
            "    includeRefresh: " + toIndentedString(includeRefresh) + "\n" +
            "}";
    }


    public HeraclesSSORequestBody token(String token) {
        this.token = token;
        return this;
    }


}
