/*
 * Launches an assignment from an eleven-element positional argument list: it reads the user,
 * package JSON, assignment info, ids, due date, asset map and launch token, then parses the
 * package into a loader and runs it on the main thread to get the data source collection. It then
 * registers a video URL handler and builds launcher parameters with URL and decryption providers.
 * It creates the AvalonCore session and checks the required assignment info fields before building
 * the assessment-state config. Finally it starts the assessment state manager with a callback that
 * opens either the completed-assignment flow or the welcome screen.
 */
package com.landeto.avalon_sdk_plugin

import android.content.Context
import com.landeto.avalonSdk.assessmentState.AssessmentStateConfig
import com.landeto.avalonSdk.assessmentState.Exceptions.AssessmentStateException
import com.landeto.avalonSdk.dataSrcImpl.AvalonDataSourceCollection
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.internal.SessionData
import com.landeto.avalonSdk.internal.SmartbookJsMessageHandler
import com.landeto.avalonSdk.launcher.AvalonLauncherParams
import com.landeto.avalonSdk.learningSession.percentageCompletedHandlers.PercentageCompletedHandler
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode
import com.landeto.avalonSdk.models.spkgv6.Publish
import com.landeto.avalonSdk.models.spkgv6.SmartPackage
import com.landeto.avalonSdk.util.ContextProvider
import com.landeto.avalonSdk.views.welcome.WelcomeToAssignmentActivity
import com.landeto.avalon_sdk_plugin.models.AssignmentInfo
import com.landeto.avalon_sdk_plugin.models.toAvalonUserContext
import com.landeto.avalon_sdk_plugin.util.VideoUrlsHandler
import com.landeto.ePubReader.android.dataprovider.AuthenticatedVideoUrlsHandler
import com.landeto.ePubReader.android.internal.AppData
import com.landeto.ePubReader.android.internal.androidJSInterface.AndroidJSIntfImpl
import com.landeto.ePubReader.android.models.UserRole
import com.landeto.ePubReader.android.server.decryption.Decryption
import com.landeto.ePubReader.android.server.decryption.GCMDecryption
import com.landeto.common.generalInterfaces.Action
import com.landeto.epubreader.models.User
import com.landeto.epubreader.util.AppCoroutineScope
import com.landeto.smartfactory.scoring.SharedScoringEngine
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.security.GeneralSecurityException
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * assignmentDetails is read by position in launchAvalon, and the order is fixed: user map, package
 * JSON, info JSON, jwt, id, title, due date, folder path, asset map, type, launch token.
 */
@Instrumented
class AvalonLaunchAction(private val assignmentDetails: List<*>) {

    companion object {

        private const val TAG = "AvalonLaunchAction"

        /**
         * Serves both as the fallback chunk index and as the last path segment of every
         * learning-resource URL built in launchAvalon.
         */
        private const val NO_SPINE_INDEX = 0

        /**
         * The package is read as launchAvalon reads it (boolean answers as text); a package that
         * can't be read, or a null package, yields chunk index 0.
         */
        fun getFirstChunkIndex(assignmentData: String): Int = try {
            // Unlike getSmartBookLoader, this parses without an assignment type, and a null from
            // either parseJson or computeFirstChunkIndex falls through to 0.
            SmartPackage.parseJson(stringifyAnswerBooleans(assignmentData))?.computeFirstChunkIndex() ?: NO_SPINE_INDEX
        } catch (error: Exception) {
            // Any failure, including one thrown while computing the index, is swallowed here
            // rather than reaching the caller.
            NO_SPINE_INDEX
        }

        // Turns boolean "answer" values into quoted strings
        private fun stringifyAnswerBooleans(json: String): String {
            // Whitespace around the colon may vary, and every "answer" key at any depth is
            // matched; for example "answer" :false becomes "answer": "false".
            val falseRegex = "\"answer\"\\s*:\\s*false".toRegex()
            val trueRegex = "\"answer\"\\s*:\\s*true".toRegex()
            val stringifiedJson = falseRegex.replace(json, "\"answer\": \"false\"")
            return trueRegex.replace(stringifiedJson, "\"answer\": \"true\"")
        }
    }

    private fun getSmartBookLoader(
            assignmentData: String,
            assignmentFolderPath: String?,
            assignmentType: String,
            assetPathProvider: SmartPackage.AssetPathProvider,
            contextProvider: ContextProvider
    ): AssignmentSmartBookLoader? {
        // An unrecognised type name gives null, and the next line defaults it to SMARTBOOK.
        var avalonAssignmentType = AVAssignmentType.byNameIgnoreCaseOrNull(assignmentType)

        avalonAssignmentType = if (avalonAssignmentType == null) AVAssignmentType.SMARTBOOK else avalonAssignmentType

        val smartPackage = SmartPackage.parseJson(
            stringifyAnswerBooleans(assignmentData),
            avalonAssignmentType
        )

        if(smartPackage == null) {
            // launchAvalon treats a null loader as a reason to stop the launch silently.
            return null
        } else {
            // This shadows the parameter, so the loader gets the type the parsed package reports,
            // not the requested name.
            val assignmentType = smartPackage.assignmentType
            return AssignmentSmartBookLoader(
                assignmentType,
                assignmentFolderPath,
                assetPathProvider,
                smartPackage,
                contextProvider
            )
        }

    }

    /**
     * A missing key, a non-string value or an unknown role name throws inside the try and gives
     * null; launchAvalon only fails on that null later, when it builds the user context.
     */
    private fun unmarshallUserData(userDetails: Map<*, *>): User? {
     return try {
         User(
            userDetails["userId"] as String,
            UserRole.valueOf(userDetails["userRole"] as String),
            userDetails["service"] as String
        )
        } catch (error: Exception) {
            LogInstrumentation.d(TAG, "unmarshallUserData: ${error.stackTraceToString()}")
            null
        }
    }

    /**
     * Steps run in a fixed order: load the package, register video URLs, build launcher params,
     * create the AvalonCore session, validate the config and start assessment state. Each step
     * uses the one before it.
     */
    suspend fun launchAvalon(context: Context) {

        val moshi: Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        val jsonAdapter: JsonAdapter<AssignmentInfo> = moshi.adapter(AssignmentInfo::class.java)

        // These casts are outside any try, so a list with a wrong element type or fewer than
        // eleven elements throws straight out of launchAvalon.
        val user = unmarshallUserData(assignmentDetails[0] as HashMap<*, *>)
        val assignmentData = assignmentDetails[1] as String
        val assignmentInfo = assignmentDetails[2] as String
        val jwt = assignmentDetails[3] as String

        val assignmentId = assignmentDetails[4] as String
        val assignmentTitle = assignmentDetails[5] as String
        // This must be a boxed Long, read as epoch milliseconds by Date below; an Integer value
        // fails the cast.
        val dueDate = assignmentDetails[6] as Long
        // A safe cast, so a null or non-string folder path becomes null instead of throwing.
        val assignmentFolderPath = assignmentDetails[7] as? String
        val assets = assignmentDetails[8] as HashMap<*, *>
        val assignmentType = assignmentDetails[9] as String
        val launchToken = assignmentDetails[10] as String

        // A JSON null gives null, while malformed text throws from fromJson and is not caught
        // here.
        val parsedInfo: AssignmentInfo? = jsonAdapter.fromJson(assignmentInfo)

        if (parsedInfo == null) {
            return
        }


        //region smartPackage
        val newDueDate = Date(dueDate)

        // Replacement is case-sensitive and hits every occurrence, values included; "bookless":
        // true becomes "isBookless": true, and an existing isBookless is left alone because of its
        // capital B.
        val modifiedAssignmentData = assignmentData.replace("bookless", "isBookless")

        val smartBookLoader = try {
            val assetPathProvider = object : SmartPackage.AssetPathProvider {
                // An asset id with no entry, or a blank path, gets a File with no path rather than
                // null, so the loader never receives null.
                override fun getAssetPath(assetId: String?): File {
                    val assetPath = assets[assetId] as? String
                    return if (assetPath.isNullOrBlank()) {
                        File("")
                    } else {
                        File(assetPath)
                    }
                }
            }

            val contextProvider = AvalonContextProvider()
            getSmartBookLoader(
                modifiedAssignmentData,
                assignmentFolderPath,
                assignmentType,
                assetPathProvider,
                contextProvider
            )

        } catch (error: Exception) {
            // An exception from parsing or from building the loader ends up in the same place as a
            // null loader: both are logged and the launch returns.
            LogInstrumentation.d(TAG, "launchAvalon: smartBookLoader null")
            null
        } ?: run {
            LogInstrumentation.d(TAG, "launchAvalon.getSmartBookLoader ?: run: smartBookLoader null")
            return
        }

        // The loader runs on the main dispatcher, and a null collection aborts the launch with an
        // exception that has no message.
        val dataSourceCollection: AvalonDataSourceCollection = withContext(Dispatchers.Main) {
            smartBookLoader.execute()
        } ?: throw IllegalStateException()
        //endregion

        //region authenticated video url
        val publishId: String = smartBookLoader.smartPackage.publish?.publishID ?: ""

        val authenticatedVideoUrlsHandler = VideoUrlsHandler(
            publishId,
            AppCoroutineScope.applicationScope
        )

        // The handler is installed as a global instance and is also passed twice into the launcher
        // params, so both uses share one object.
        AuthenticatedVideoUrlsHandler.setInstance(authenticatedVideoUrlsHandler)
        //endregion

        //region Platform Props
        val learningResourceUrlProvider: (Publish?) -> String = learningResourceUrl@{ publish ->
            if (publish == null) {
                return@learningResourceUrl ""
            }
            "$launchToken/learning-resources/${publish.publishID}/$NO_SPINE_INDEX"
        }
        // The result is null when there is no publish or no stored key. When the cipher cannot be
        // built, the GeneralSecurityException is logged and null is returned too.
        val decryptionProvider: (Publish?) -> Decryption? = decryption@{ publish ->
            if (publish == null) {
                return@decryption null
            }
            val keyInfo = PublishKeyHandler.retrieveKeyInfo(publish.publishID)
            if (keyInfo != null) {
                try {
                    return@decryption GCMDecryption(keyInfo.key.data, keyInfo.iv.data)
                } catch (e: GeneralSecurityException) {
                    e.printStackTrace()
                    LogInstrumentation.e(
                        TAG,
                        "Error decrypting " + publish.publishID + " ",
                        e
                    )
                }
            }
            null
        }
        //endregion

        val params = AvalonLauncherParams(
            dataSourceCollection.book(),
            AppData.instance().appFlavor(),
            dataSourceCollection.contents,
            dataSourceCollection.contents.assignmentLimits?.initialCfi ?: "",
            dataSourceCollection.zipFilePath(),
            dataSourceCollection.contents.assignmentId,
            learningResourceUrlProvider,
            decryptionProvider,
            null,
            authenticatedVideoUrlsHandler,
            authenticatedVideoUrlsHandler
        )

        //region session data
        val ltiContext = user?.toAvalonUserContext()
        // A user that could not be read reaches this point as null, so the launch fails only after
        // the loader has run and the video handler is installed.
        if (ltiContext == null) {
            throw IllegalStateException("ltiContext is required")
        }
        val sessionData = SessionData(ltiContext)
        // createInstance must come before instance(), and the launcher params must be set before
        // the assessment state manager is initialised below.
        AvalonCore.createInstance(sessionData)
        val avalonCore: AvalonCore = AvalonCore.instance()
        avalonCore.setLauncherParams(params)
        //endregion


        //region main
        val config: AssessmentStateConfig
        val progressSyncUrl = parsedInfo.progressSyncURL
        val initialBaseSynchronizationId = parsedInfo.synchronizationId
        val persistencePath = parsedInfo.statePath
        val isOnline = AvalonSdkPlugin.isOnline
        val avalonAssignmentType = smartBookLoader.smartPackage.assignmentType
        // The config's auth token comes from the info's publishId field.
        val authToken = parsedInfo.publishId

        // Missing fields are collected so that one exception names all of them; with no sync URL
        // and no state path the message reads "Missing required properties: progressSyncUrl,
        // persistencePath,".
        var errorMessage = ""
        if(progressSyncUrl == null) {
            errorMessage += " progressSyncUrl,"
        }
        if(initialBaseSynchronizationId == null) {
            errorMessage += " initialBaseSynchronizationId,"
        }
        if(persistencePath == null) {
            errorMessage += " persistencePath,"
        }
        if(avalonAssignmentType == null) {
            errorMessage += " assignmentType"
        }
        if(errorMessage.isNotEmpty()) {
            errorMessage = "Missing required properties:$errorMessage"
            throw IllegalStateException(errorMessage)
        }

        config = AssessmentStateConfig(
            progressSyncUrl,
            assignmentId,
            initialBaseSynchronizationId,
            persistencePath,
            isOnline,
            avalonAssignmentType,
            authToken
        )

        // The JS message handler and scoring engine are set up before initialisation starts, so
        // they are in place when the startup callback sets up the reader.
        AndroidJSIntfImpl.addExtraMessageHandler(SmartbookJsMessageHandler())
        SharedScoringEngine.init(context.applicationContext)
        //endregion

        val assessmentStateStartupCompletion = object: Action {
            override fun performAction() {
                // The reader is set up before the completion state is read, whichever screen
                // follows.
                avalonCore.setUpReader()

                val completionState = avalonCore.assessmentStateManager().completionState
                // If assignment is 100%, present Completed Assignment
                if (completionState.overallCompletionScore >= 1.0) {
                    val assignmentType = smartBookLoader.smartPackage.assignmentType
                    val isBookless = smartBookLoader.smartPackage.isBookless
                    val isProbeOnly = smartBookLoader.smartPackage.isProbeOnly

                    val completedAssignmentLauncher = PercentageCompletedHandler(
                        context,
                        assignmentType,
                        isBookless,
                        isProbeOnly
                    )

                    completedAssignmentLauncher.handle()
                } else {
                    try {
                        // A null mode throws a NullPointerException, which the
                        // AssessmentStateException catch below does not handle.
                        val mode = avalonCore.assessmentStateManager().assessmentState.assignmentMode!!

                        // If there's a mode, present Welcome to Assignment
                        if (mode.isNotBlank() && AvalonAssignmentMode.parse(mode) != AvalonAssignmentMode.UNKNOWN) {
                            val welcomeToAssignmentParams =
                                WelcomeToAssignmentActivity.Parameters(
                                    mode,
                                    assignmentTitle,
                                    newDueDate,
                                    smartBookLoader.smartPackage.assignmentType.apiValue.uppercase(
                                        Locale.ROOT
                                    ),
                                    smartBookLoader.smartPackage.learningObjectives.count(),
                                    smartBookLoader.smartPackage.isBookless
                                )

                            context.startActivity(
                                welcomeToAssignmentParams.createIntent(
                                    context
                                )
                            )
                        } else {
                            val errorMsg = "Received an unknown smartBook assignment type!"
                            LogInstrumentation.e(TAG, errorMsg)
                        }
                    } catch (e: AssessmentStateException) {
                        e.printStackTrace()
                        LogInstrumentation.e(
                            TAG,
                            "Error downloading assignment",
                            e
                        )
                    }

                }
            }
        }

        // Initialisation failures are logged and not rethrown, so launchAvalon returns normally
        // even when the launch did not start.
        try {

            avalonCore.initializeAssessmentStateManager(config, assessmentStateStartupCompletion)

        } catch (exception: Exception) {
            LogInstrumentation.e(TAG, "Failed to launch Avalon\n"+exception.stackTraceToString())
        }
    }
}
