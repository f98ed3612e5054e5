/*
 * Wraps a single, lazily created Otto bus and delivers every post on the main thread. Posts made
 * on the main looper go straight to the bus; others are handed to a main-looper handler.
 * Registrations are tracked in a static list, so repeated register or unregister calls for the
 * same object reach the bus only once.
 */
package com.landeto.ePubReader.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class BusProvider {

    private static BusProvider instance;

    /**
     * Membership is checked with contains, so objects that are equal count as one registration.
     */
    private static final ArrayList<Object> registeredObjects = new ArrayList<>();

    private final Handler handler;

    private final com.squareup.otto.Bus bus;

    public static com.squareup.otto.Bus getBusOf(BusProvider busProvider) {

        return busProvider.getBus();
    }

    private BusProvider() {

        this.handler = new Handler(Looper.getMainLooper());
        bus = new com.squareup.otto.Bus();
    }

    private com.squareup.otto.Bus getBus() {
        return bus;
    }

    public static BusProvider getShared() {

        return getInstance();
    }

    private static synchronized BusProvider getInstance() {
        if (instance == null) {
            instance = new BusProvider();
        }

        return instance;
    }

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getInstance().getBus().post(event);
        } else {
            // Off the main thread the event is delivered later, so the caller returns before
            // subscribers run.
            getInstance().handler.post(() -> getInstance().getBus().post(event));
        }
    }

    public static void register(final Object object) {
        if (!registeredObjects.contains(object)) {
            registeredObjects.add(object);
            getInstance().getBus().register(object);
        }
    }

    public static void unregister(final Object object) {
        if (registeredObjects.contains(object)) {
            registeredObjects.remove(object);
            getInstance().getBus().unregister(object);
        }
    }
}
