/*
 * Stand-in for Flutter's engine (io.flutter, not served by any registry): only the members the
 * app's plugins and activity call. Method calls go both ways inside the process, synchronously on
 * the caller's thread, with the channel name and arguments as given.
 */
package io.flutter.plugin.common;

/**
 * One end of the engine's messaging: the platform end (native code) or the Dart end. A channel's
 * handler set on one end receives what the other end sends on that channel.
 */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
