package features;

/**
 * Parts of the app that can be switched on or off for this build, each with its default.
 */
public enum FeatureFlag {
    /** The Assignments tab of the library. */
    ASSIGNMENTS(true),
    /** Renewing the session with the stored access token instead of signing in again. */
    TOKEN_REFRESH(true);

    private final boolean enabledByDefault;

    FeatureFlag(boolean enabledByDefault) {
        this.enabledByDefault = enabledByDefault;
    }

    public boolean isEnabledByDefault() {
        return enabledByDefault;
    }
}
