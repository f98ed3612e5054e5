package com.landeto.epubreader

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.NonNull
import com.landeto.ePubReader.android.appFlavorCustomBehaviors.AppFlavorCustomBehaviorsSet
import com.landeto.avalon_sdk_plugin.models.KeyInfo
import com.landeto.epubreader.util.AppFlavorBehaviorsImpl
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.GeneralSecurityException

@Instrumented
class EpubreaderPlugin: FlutterPlugin, MethodCallHandler,
        ActivityAware {
    // / The MethodChannel that will the communication between Flutter and native Android
    // /
    // / This local reference serves to register the plugin with the Flutter Engine and unregister it
    // / when the Flutter Engine is detached from the Activity
    private lateinit var channel : MethodChannel
    private lateinit var newRelicChannel : MethodChannel
    private var activity: Activity? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.activity = binding.activity
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        // The same handler serves both channels. Calls from either are dispatched by method name
        // in onMethodCall.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "epub_channel")
        channel.setMethodCallHandler(this);
        // Held weakly so data sources can reach the channel without keeping it alive. Cleared on
        // engine detach, after which their channel calls become no-ops.
        channelReference = WeakReference(channel);

        newRelicChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "global_event_channel")
        newRelicChannel.setMethodCallHandler(this);
        newRelicChannelReference = WeakReference(newRelicChannel);

        appContext = WeakReference(flutterPluginBinding.applicationContext)

        // Flavor behaviors are installed on each engine attach.
        AppFlavorCustomBehaviorsSet.setInstance(AppFlavorBehaviorsImpl());
    }

    override fun onDetachedFromActivity() {
        this.activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // The activity is null until reattached. Launch requests in between fail with
        // ACTIVITY_NULL.
        this.activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        //This method gets call when the Flutter Engine gets detached
        //Unregister the Platform Channel listener
        channel.setMethodCallHandler(null);
        channelReference = null;

        //remove the reference to the newrelic global event channel
        newRelicChannel.setMethodCallHandler(null)
        newRelicChannelReference = null;

        appContext = null
    }

    /**
     * This methods handles all  calls from Flutter Engine based on their method names
     */
    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        // Unknown method names reply notImplemented.
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            /// This case is used to listen for eReader launch trigger originating from flutter
            "launch_epub_reader" -> {
                //validate mandatory arguments
                val userData = call.argument<String>("user_json") ?: run {
                    result.error("BAD_REQUEST","Missing User Data to launch", Exception("Missing User Data to launch"))
                    return
                }

                val epubData = call.argument<String>("epub_json") ?: run {
                    result.error("BAD_REQUEST","Missing ePub Data to launch", Exception("Missing ePub data to launch"))
                    return
                }

                val mediaPath = call.argument<String>("media_path_json") ?: run {
                    result.error("BAD_REQUEST","Missing data location to launch", Exception("Missing data location to launch"))
                    return
                }

                val activity = this.activity ?: run {
                    result.error("ACTIVITY_NULL", "Activity not available", Exception("Activity not available"))
                    return
                }

                // Any exception from building or performing the launch is returned as
                // BOOK_LAUNCH_FAILED.
                try {
                    val launchAction = LaunchAction(userData, epubData, mediaPath)
                    launchAction.perform(activity.applicationContext)
                } catch (e: Exception) {
                    result.error("BOOK_LAUNCH_FAILED", "Book launch failed", e)
                    return
                }
                result.success(true)
            }
            "register_key_info" -> {
                // A missing publishId falls back to an empty string rather than failing the call.
                val publishId = call.argument<String>("publishId") ?: ""
                val keyInfo = call.argument<String>("keyInfo")
                try{
                    // If fromJson returns null, nothing is stored but the call still reports true.
                    KeyInfo.fromJson(keyInfo)?.let {
                        PublishKeyHandler.storeKeyInfo(publishId, it)
                    }
                }catch (e:GeneralSecurityException){
                    LogInstrumentation.e("EpubreaderPlugin", "Error in store Key Info", e);
                    result.error("REGISTER_KEY_INFO_FAIL", "Error in store Key Info", e)
                    return
                }catch (e:IOException){
                    LogInstrumentation.e("EpubreaderPlugin", "Error in store Key Info", e);
                    result.error("REGISTER_KEY_INFO_FAIL", "Error in store Key Info", e)
                    return
                }
                result.success(true)
            }
            /// This case is used to listen for eReader cancel trigger originating from flutter
            "close_epub_reader" -> {
                // For now sending close failure to flutter
                result.success(false)
            }

            // This case is used to listen and track the downloading progress of chapters
            "fetch_epub_chapter_status_progress" -> {
                // get details of current downloading epub chapter
                val status = call.argument<Any>("status").toString()
                // Accepts the value as a number or a string, e.g. 42 or "42". A missing value
                // becomes "null", and that or a decimal such as "42.0" throws
                // NumberFormatException.
                val progress = call.argument<Any>("progress").toString().toInt()
                // Must equal the "bookId-index" key registered by fetch for the update to land.
                val chapterId = call.argument<Any>("chapterId").toString()

                // -1 ends the chunk's transaction. 100 schedules the success callback once data is
                // on disk.
                DataSourceDownloadInfoStore.updateProgressFor(chapterId, progress)
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        this.activity = binding.activity
    }

    companion object {
        /**
        * This is a weak reference to the registered [MethodChannel] for Downloading ePub(s)
        */
        @JvmStatic
        var channelReference: WeakReference<MethodChannel>? = null;

        /**
        * This is a weak reference to the registered [MethodChannel] for New Relic Global Events
        */
        var newRelicChannelReference: WeakReference<MethodChannel>? = null;

        /**
         * Application context held weakly. Cleared when the engine detaches.
         */
        var appContext: WeakReference<Context>? = null
    }

}
