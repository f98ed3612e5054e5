package com.landeto.avalonSdk.util;

/**
 * This enumeration represents different AVALON types of learning resources. Use the fromValue function to convert a
 * string to an instance of ResourceType.
 */
public enum ResourceType {
    TEXT("text"),
    VIDEO("video"),
    SLIDE("slide"),
    INTERACTIVE("interactive"),
    /**
     * The empty value marks the fallback that fromValue returns.
     */
    RESOURCE("");

    public final String value;

    ResourceType(String value) {
        this.value = value;
    }

    /**
     * Get the ResourceType as defined by its string value.
     *
     * @param value The string representation of a ResourceType.
     * @return ResourceType, or RESOURCE if no type matches
     */
    public static ResourceType fromValue(String value) {
        for (ResourceType element : ResourceType.values()) {
            // The match is exact and case-sensitive, so "Video" yields RESOURCE. A null value
            // equals no constant and also yields RESOURCE.
            if (element.value.equals(value)) {
                return element;
            }
        }

        return ResourceType.RESOURCE;
    }
}
