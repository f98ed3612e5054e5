package com.landeto.ePubReader.android.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.P;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A process-wide singleton around one bus. Registration is tracked in registeredObjects so
 * repeated calls are ignored.
 */
public class BusProvider {

    private static BusProvider instance;

    /**
     * Matched with equals. Registering twice, or unregistering an object never registered, is a
     * silent no-op rather than an exception.
     */
    private static final ArrayList<Object> registeredObjects = new ArrayList<>();

    private final Handler handler;

    private final com.squareup.otto.c bus;

    public static com.squareup.otto.c getBusOf(BusProvider busProvider) {

        return busProvider.getBus();
    }

    private BusProvider() {

        this.handler = new Handler(Looper.getMainLooper());
        bus = new com.squareup.otto.c();
    }

    private com.squareup.otto.c getBus() {
        return bus;
    }

    public static BusProvider getShared() {

        return getInstance();
    }

    /**
     * Created lazily on first use, then reused for the life of the process.
     */
    private static BusProvider getInstance() {
        if (instance == null) {
            instance = new BusProvider();
        }

        return instance;
    }

    public static void post(final Object event) {
        // On the main thread the event is dispatched right away. From any other thread a runnable
        // is queued on the main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getInstance().getBus().c(event);
        } else {
            getInstance().handler.post(new P(event, 25));
        }
    }

    public static void register(final Object object) {
        // An object already in the list is skipped without re-scanning its methods.
        if (!registeredObjects.contains(object)) {
            registeredObjects.add(object);
            com.squareup.otto.c bus = getInstance().getBus();
            if (object == null) {
                throw new NullPointerException("Object to register must not be null.");
            }
            com.squareup.otto.g finder = bus.e;
            HashMap producers = finder.a(object);
            ConcurrentHashMap producersByType = bus.b;
            ConcurrentHashMap handlersByType = bus.a;
            // Register producers and feed their value to handlers already waiting for that type
            for (Object typeKey : producers.keySet()) {
                Class type = (Class) typeKey;
                com.squareup.otto.f producer = (com.squareup.otto.f) producers.get(type);
                // Only one producer may exist per event type across all registered objects. A
                // second one throws.
                com.squareup.otto.f previousProducer = (com.squareup.otto.f) producersByType.putIfAbsent(type, producer);
                if (previousProducer != null) {
                    throw new IllegalArgumentException("Producer method for type " + type + " found on type "
                            + String.valueOf(producer.a.getClass()) + ", but already registered by type "
                            + String.valueOf(previousProducer.a.getClass()) + ".");
                }
                Set handlers = (Set) handlersByType.get(type);
                if (handlers != null && !handlers.isEmpty()) {
                    for (com.squareup.otto.e handler : (Set<com.squareup.otto.e>) handlers) {
                        // Handlers already waiting for this type get the new producer's value
                        // straight away.
                        com.squareup.otto.c.b(handler, producer);
                    }
                }
            }
            HashMap foundHandlers = finder.b(object);
            for (Object typeKey : foundHandlers.keySet()) {
                Class type = (Class) typeKey;
                Set handlers = (Set) handlersByType.get(type);
                // putIfAbsent makes racing registrations share one set: whichever set was stored
                // first is the one used.
                if (handlers == null) {
                    handlers = new CopyOnWriteArraySet<>();
                    Set existingHandlers = (Set) handlersByType.putIfAbsent(type, handlers);
                    if (existingHandlers != null) {
                        handlers = existingHandlers;
                    }
                }
                // addAll returns false only when every found handler is already in the set, which
                // is treated as a double registration.
                if (!handlers.addAll((Set) foundHandlers.get(type))) {
                    throw new IllegalArgumentException("Object already registered.");
                }
            }
            // Feed the new handlers from any producer already registered for their type
            for (Map.Entry entry : (Set<Map.Entry>) foundHandlers.entrySet()) {
                com.squareup.otto.f producer = (com.squareup.otto.f) producersByType.get((Class) entry.getKey());
                if (producer != null && producer.d) {
                    for (com.squareup.otto.e handler : (Set<com.squareup.otto.e>) entry.getValue()) {
                        if (!producer.d) {
                            break;
                        }
                        if (handler.d) {
                            com.squareup.otto.c.b(handler, producer);
                        }
                    }
                }
            }
        }
    }

    public static void unregister(final Object object) {
        // Unregistering an object that is not in the list does nothing.
        if (registeredObjects.contains(object)) {
            registeredObjects.remove(object);
            com.squareup.otto.c bus = getInstance().getBus();
            if (object == null) {
                throw new NullPointerException("Object to unregister must not be null.");
            }
            com.squareup.otto.g finder = bus.e;
            for (Map.Entry entry : (Set<Map.Entry>) finder.a(object).entrySet()) {
                Class type = (Class) entry.getKey();
                ConcurrentHashMap producersByType = bus.b;
                com.squareup.otto.f registeredProducer = (com.squareup.otto.f) producersByType.get(type);
                com.squareup.otto.f producer = (com.squareup.otto.f) entry.getValue();
                // The producer registered for this type must equal the object's own producer, or
                // the call throws.
                if (producer == null || !producer.equals(registeredProducer)) {
                    throw new IllegalArgumentException("Missing event producer for an annotated method. Is "
                            + String.valueOf(object.getClass()) + " registered?");
                }
                ((com.squareup.otto.f) producersByType.remove(type)).d = false;
            }
            for (Map.Entry entry : (Set<Map.Entry>) finder.b(object).entrySet()) {
                Class type = (Class) entry.getKey();
                Set registeredHandlers = (Set) bus.a.get(type);
                Collection handlers = (Collection) entry.getValue();
                // All of the object's handlers must be present before any of them is removed.
                if (registeredHandlers == null || !registeredHandlers.containsAll(handlers)) {
                    throw new IllegalArgumentException("Missing event handler for an annotated method. Is "
                            + String.valueOf(object.getClass()) + " registered?");
                }
                for (com.squareup.otto.e handler : (Set<com.squareup.otto.e>) registeredHandlers) {
                    if (handlers.contains(handler)) {
                        handler.d = false;
                    }
                }
                // Removal happens only after the matching handlers have been marked.
                registeredHandlers.removeAll(handlers);
            }
        }
    }
}
