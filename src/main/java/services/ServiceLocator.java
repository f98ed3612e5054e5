package services;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of services, one instance per class.
 */
public final class ServiceLocator {
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    /**
     * Registers the service under its own class, replacing an earlier one of that class.
     */
    public static void register(Object service) {
        services.put(service.getClass(), service);
    }

    /**
     * Returns the service registered for the class, or null when none is.
     */
    public static <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
