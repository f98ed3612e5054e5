/*
 * Stand-in for Flutter's engine (io.flutter, not served by any registry): only the members the
 * app's plugins and activity call. Method calls go both ways inside the process, synchronously on
 * the caller's thread, with the channel name and arguments as given.
 */
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's messaging: this object is the platform end; getDartMessenger() is the Dart end,
 * on which a Dart program (here, code that plays it) sets its handlers and sends its calls.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();
    private final BinaryMessenger dartEnd = new BinaryMessenger() {
        @Override
        public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
            put(dartHandlers, channel, handler);
        }

        @Override
        public void send(String channel, MethodCall call, MethodChannel.Result callback) {
            deliver(platformHandlers.get(channel), call, callback);
        }
    };

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(platformHandlers, channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        deliver(dartHandlers.get(channel), call, callback);
    }

    public BinaryMessenger getDartMessenger() {
        return dartEnd;
    }

    private static void put(Map<String, MethodChannel.MethodCallHandler> handlers, String channel,
                            MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * With no handler on the other end, the call is not implemented, as in Flutter. As in Flutter,
     * a RuntimeException thrown by the handler answers the call with the error "error" and its
     * message; any other exception is logged and the call gets an empty answer, which the caller
     * reads as not implemented.
     */
    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call,
                                MethodChannel.Result callback) {
        MethodChannel.Result result = callback != null ? callback : new MethodChannel.Result() {
            @Override
            public void success(Object value) {
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void notImplemented() {
            }
        };
        if (handler == null) {
            result.notImplemented();
        } else {
            try {
                handler.onMethodCall(call, result);
            } catch (RuntimeException e) {
                result.error("error", e.getMessage(), null);
            } catch (Exception e) {
                Log.e("DartExecutor", "Uncaught exception in method call handler", e);
                result.notImplemented();
            }
        }
    }
}
