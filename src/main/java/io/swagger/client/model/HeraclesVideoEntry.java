package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Gson model of a video location split into pathPrefix and relativePath, plus secureUrl. This
 * class only stores the parts and never joins them.
 */
public class HeraclesVideoEntry {
    @SerializedName("relativePath")
    private String relativePath = null;

    @SerializedName("pathPrefix")
    private String pathPrefix = null;

    @SerializedName("secureUrl")
    private String secureUrl = null;

    /**
     * Stringifies the Object and formats it with indentations
     * @param o The Object to convert
     * @return Formatted String
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Only strings are stored here, so the four-space indentation matters only when a value
        // contains a newline.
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
        // Exact class check, so a subclass never equals this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeraclesVideoEntry heraclesVideoEntry = (HeraclesVideoEntry) o;
        // Plain case-sensitive string comparison; a pathPrefix of "videos/" versus "videos" makes
        // two entries unequal.
        return
            Objects.equals(this.relativePath, heraclesVideoEntry.relativePath) &&
                Objects.equals(
                    this.pathPrefix,
                    heraclesVideoEntry.pathPrefix
                ) &&
                Objects.equals(this.secureUrl, heraclesVideoEntry.secureUrl);
    }

    /**
     * Get pathPrefix
     *
     * @return pathPrefix
     */
    public String getPathPrefix() {
        return pathPrefix;
    }

    /**
     * Get relativePath
     *
     * @return relativePath
     */
    public String getRelativePath() {
        return relativePath;
    }

    /**
     * Get secureUrl
     *
     * @return secureUrl
     */
    public String getSecureUrl() {
        return secureUrl;
    }

    /**
     * Creates a Hash used for comparing the objects
     *
     * @return Integer of the Objects Hash
     */
    @Override
    public int hashCode() {
        // Same three fields as equals so that equal entries hash alike; a null field contributes 0
        // to the hash.
        return Objects.hash(relativePath, pathPrefix, secureUrl);
    }


    public HeraclesVideoEntry pathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
        return this;
    }


    public HeraclesVideoEntry relativePath(String relativePath) {
        this.relativePath = relativePath;
        return this;
    }


    public HeraclesVideoEntry secureUrl(String secureUrl) {
        this.secureUrl = secureUrl;
        return this;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public void setSecureUrl(String secureUrl) {
        this.secureUrl = secureUrl;
    }

    /**
     * Creates a String of properties with their value
     *
     * @return String representation of the object
     */
    @Override
    public String toString() {
        return "class HeraclesVideoEntry {\n" +
            "    relativePath: " + toIndentedString(relativePath) + "\n" +
            "    pathPrefix: " + toIndentedString(pathPrefix) + "\n" +
            "    secureUrl: " + toIndentedString(secureUrl) + "\n" +
            "}";
    }


}
