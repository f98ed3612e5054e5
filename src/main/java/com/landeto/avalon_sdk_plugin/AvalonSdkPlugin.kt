/*
 * Bridges a Flutter method channel named avalon_channel to the Avalon assessment SDK on Android.
 * Each incoming method name goes to a branch that reads the channel arguments, calls SDK
 * singletons and answers through the Result. Attaching to the engine creates the channel and
 * publishes weak static references to it and to the application context. Attaching to an activity
 * stores that activity and installs a HostEnvironment built from it. The launch and chunk-index
 * branches need an attached activity and run on its lifecycle scope, while the status and key
 * branches answer before returning. Detach callbacks clear the activity and the static references.
 */
package com.landeto.avalon_sdk_plugin

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.annotation.NonNull
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.landeto.avalonSdk.assessmentState.AssessmentStateException
import com.landeto.avalonSdk.assessmentState.AssignmentCompletionStateAndProgress
import com.landeto.avalonSdk.calculon.CalculonEngine
import com.landeto.avalonSdk.calculon.CalculonExecutorProvider
import com.landeto.avalonSdk.models.assessmentState.AssessmentState
import com.landeto.avalonSdk.util.HostEnvironment
import com.landeto.avalon_sdk_plugin.models.KeyInfo
import com.landeto.common.generalInterfaces.ResultAction
import com.landeto.common.utils.MHEDeviceUtils
import com.landeto.common.utils.MHEFileUtils
import com.landeto.epubreader.util.AppFlavorBehaviorsImpl
import com.landeto.ePubReader.android.appFlavorCustomBehaviors.AppFlavorCustomBehaviorsSet
import com.landeto.smartfactory.scoring.SharedScoringEngine
import com.newrelic.agent.android.instrumentation.Instrumented
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.GeneralSecurityException
import kotlinx.coroutines.Job

@Instrumented
class AvalonSdkPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Static state reachable through the class, filled in onAttachedToEngine and cleared in
     * onDetachedFromEngine.
     */
    companion object {
        /**
         * Weak, so this static field does not keep the channel alive once the engine releases it;
         * null before attach and after detach.
         */
        @JvmStatic
        var channelReference: WeakReference<MethodChannel>? = null

        @JvmStatic
        var appContext: WeakReference<Context>? = null

        @JvmStatic
        val isOnline: Boolean
            get() {
                // False whenever no application context is held, for example before the engine
                // attaches or after it detaches, without asking MHEDeviceUtils.
                appContext?.get()?.let {
                    return MHEDeviceUtils.isConnected(it)
                }
                return false
            }
    }

    private var activity: Activity? = null

    // The MethodChannel enables communication between Flutter and native
    // Android code.
    private lateinit var channel: MethodChannel

    /**
     * Coroutine of the most recent launch_assignment call, kept so that a newer launch can cancel
     * an older one that is still waiting.
     */
    private var launchJob: Job? = null

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        // The channel name must match the one the Dart side opens, or no calls arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "avalon_channel")
        channel.setMethodCallHandler(this)
        channelReference = WeakReference(channel)
        appContext = WeakReference(flutterPluginBinding.applicationContext)
        AppFlavorCustomBehaviorsSet.setInstance(AppFlavorBehaviorsImpl())
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else if (call.method == "fetch_epub_chapter_status_progress") {
            // A missing argument becomes the text "null" here; for progress that makes toInt throw
            // NumberFormatException, as does any non-integer value.
            val status: String = call.argument<Any?>("status").toString()
            val progress: Int = call.argument<Any?>("progress").toString().toInt()
            val chapterId: String = call.argument<Any?>("chapterId").toString()
            DataSourceDownloadInfoStore.updateProgressFor(chapterId, progress)
            result.success(null)
        } else if (call.method == "launch_assignment") {
            activity?.let { activity ->
                val lifecycleOwner = activity as? LifecycleOwner
                // Cancelling first means only the latest launch_assignment runs if an earlier one
                // has not started or finished.
                launchJob?.cancel()
                // launchWhenCreated suspends until the activity is at least CREATED; if the
                // activity is not a LifecycleOwner the job stays null and nothing is launched,
                // though success is still replied below.
                launchJob = lifecycleOwner?.lifecycleScope?.launchWhenCreated {
                    val llaJson = call.arguments as List<*>
                    val lla = AvalonLaunchAction(llaJson)
                    lla.launchAvalon(activity)
                }
                // The reply is sent right away, before launchAvalon runs.
                result.success("Success")
            } ?: run {
                result.error(
                    "ACTIVITY_NULL",
                    "Activity not available",
                    Exception("Activity not available")
                )
            }
        } else if (call.method == "close_assignment") {
            result.success(false)
        } else if (call.method == "register_key_info") {
            // A missing publishId is stored under an empty key.
            val publishId = call.argument<String>("publishId") ?: ""
            val keyInfoJson = call.argument<String>("keyInfo")
            try {
                val keyInfo = KeyInfo.fromJson(keyInfoJson)
                // If the key info parses to null, nothing is stored but the reply is still true.
                if (keyInfo != null) {
                    PublishKeyHandler.storeKeyInfo(publishId, keyInfo!!)
                }
                result.success(true)
            } catch (e: GeneralSecurityException) {
                Log.e("AvalonSdkPlugin", "Error in store Key Info", e)
                result.error("REGISTER_KEY_INFO_FAIL", "Error in store Key Info", e)
            } catch (e: IOException) {
                Log.e("AvalonSdkPlugin", "Error in store Key Info", e)
                result.error("REGISTER_KEY_INFO_FAIL", "Error in store Key Info", e)
            }
        } else if (call.method == "get_current_assessment_status") {
            var stateDataString: String = (call.arguments as List<*>)[0] as String

            // Finds the last non-slash character so trailing slashes are dropped: "dir/state//"
            // has it at index 8, giving "dir/state"; an all-slash path gives index -1 and an empty
            // string.
            val slashIndex = stateDataString.indexOfLast { it != '/' }
            stateDataString = stateDataString.substring(0, slashIndex + 1)

            val currentContext: Context? = appContext?.get()

            // Replies with a map of state name and progress, or an empty map when no result is
            // given.
            val callbackAction = object : ResultAction<AssignmentCompletionStateAndProgress> {
                override fun performAction(withResult: AssignmentCompletionStateAndProgress?) {
                    val map = HashMap<String, Any?>()
                    if (withResult != null) {
                        map["state"] = withResult.completionState.name
                        map["progress"] = withResult.overallProgress
                    }
                    result.success(map)
                }
            }
            val statePath = stateDataString
            try {
                // Creates the shared CalculonEngine only when fetching it throws and no instance
                // is set, so repeated calls reuse one engine.
                CalculonEngine.getSharedInstance()
            } catch (e: java.lang.Exception) {
                if (CalculonEngine.sharedInstance == null) {
                    CalculonEngine.sharedInstance = CalculonEngine(CalculonExecutorProvider(currentContext))
                }
            }
            try {
                // Same lazy setup for the scoring engine, initialised with the application
                // context, which is null after detach.
                SharedScoringEngine.getShared()
            } catch (e: java.lang.Exception) {
                SharedScoringEngine.init(currentContext)
            }

            // Reports the state's completion and overall progress; a state that could not be read
            // gives null.
            val stateAction = object : ResultAction<AssessmentState> {
                override fun performAction(withResult: AssessmentState?) {
                    callbackAction.performAction(withResult?.let {
                        AssignmentCompletionStateAndProgress(it.completionState, it.overallProgress)
                    })
                }
            }
            val stateData = MHEFileUtils.fileToString(File(statePath))
            // An empty state throws AssessmentStateException instead of replying.
            if (TextUtils.isEmpty(stateData)) {
                throw AssessmentStateException.emptyState()
            }
            // Parsing and the reply both happen synchronously before onMethodCall returns.
            stateAction.performAction(
                CalculonEngine.getSharedInstance().createAssessmentState(stateData)
            )
        } else if (call.method == "sync_assignment_progress") {
            // Moshi with the Kotlin reflection adapter factory decodes the first argument, a JSON
            // array, into AssignmentSyncInfo objects; a JSON null yields an empty list.
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val listType = Types.newParameterizedType(
                List::class.java,
                AssignmentSyncInfo::class.java
            )
            val adapter: JsonAdapter<List<AssignmentSyncInfo>> = moshi.adapter(listType)
            val localListAssignmentSyncInfo: String = (call.arguments as List<*>)[0] as String
            val mockInfoData = adapter.fromJson(localListAssignmentSyncInfo)
            val assignmentsSyncInfo = mockInfoData?.map { info ->
                val stateDataString: String = info.statePath
                val slashIndex = stateDataString.indexOfLast { it != '/' }
                stateDataString.substring(0, slashIndex + 1)
                info
            } ?: emptyList()
            // Failure is reported as success(false) rather than as a channel error, so the Dart
            // side must check the boolean.
            AssignmentSync.syncAll(assignmentsSyncInfo, object : AssignmentSync.Callbacks {
                override fun onSuccess() {
                    result.success(true)
                }

                override fun onError() {
                    result.success(false)
                }

            })
        } else if (call.method == "get_assignment_chunk_index") {
            val llaJson: String = (call.arguments as List<*>)[0] as String
            // Plain text replacement: every occurrence of "bookless" in the JSON becomes
            // "isBookless", in keys and values alike.
            val updateAssignmentData = llaJson.replace("bookless", "isBookless")
            activity?.let {
                (it as LifecycleOwner).lifecycleScope.launchWhenCreated {
                    val chunkInex = AvalonLaunchAction.getFirstChunkIndex(updateAssignmentData)
                    result.success(chunkInex)
                }
            } ?: run {
                result.error("ACTIVITY_NULL", "Activity not available", null)
            }
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        // Removes the handler and clears the statics, so isOnline reports false and no stale
        // channel or context is reachable.
        channel.setMethodCallHandler(null)
        channelReference = null
        appContext = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // HostEnvironment is rebuilt from each new activity, here and on reattach.
        HostEnvironment.setInstance(AvalonPluginConstants(binding.activity))
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Between a config-change detach and the reattach, calls that need the activity reply
        // ACTIVITY_NULL.
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        HostEnvironment.setInstance(AvalonPluginConstants(binding.activity))
    }

    override fun onDetachedFromActivity() {
        activity = null
    }
}
