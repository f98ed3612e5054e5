package com.mh.readanywhere;

import androidx.annotation.NonNull;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalon_sdk_plugin.AvalonSdkPlugin;
import com.landeto.ePubReader.android.internal.AppData;
import com.landeto.epubreader.EpubreaderPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The Flutter app's activity. Before its plugins attach it sets up the assignments SDK (the
 * assessment engine) and makes the reader's app data the
 * readAnywhere one (app name, exit activity, sync clients over the epub channel), then adds the
 * two plugins that are the native side of the app: assignments (avalon_channel) and the e-book
 * reader (epub_channel, global_event_channel).
 */
public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        AvalonCore.init(getApplicationContext());
        AppData.setInstance(new ReadAnywhereAppData(getApplicationContext()));
        flutterEngine.getPlugins().add(new AvalonSdkPlugin());
        flutterEngine.getPlugins().add(new EpubreaderPlugin());
    }
}
