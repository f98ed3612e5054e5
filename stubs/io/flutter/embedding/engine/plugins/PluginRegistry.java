/*
 * Stand-in for Flutter's engine (io.flutter, not served by any registry): only the members the
 * app's plugins and activity call. Method calls go both ways inside the process, synchronously on
 * the caller's thread, with the channel name and arguments as given.
 */
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
