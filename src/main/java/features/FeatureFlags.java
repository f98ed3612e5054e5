package features;

import java.util.EnumMap;
import java.util.Map;

/**
 * Which features are on: each flag's default unless it was set for this process.
 */
public final class FeatureFlags {
    private static final FeatureFlags instance = new FeatureFlags();

    private final Map<FeatureFlag, Boolean> overrides = new EnumMap<>(FeatureFlag.class);

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        return instance;
    }

    public synchronized boolean isEnabled(FeatureFlag flag) {
        Boolean enabled = overrides.get(flag);
        return enabled != null ? enabled : flag.isEnabledByDefault();
    }

    public synchronized void setEnabled(FeatureFlag flag, boolean enabled) {
        overrides.put(flag, enabled);
    }
}
