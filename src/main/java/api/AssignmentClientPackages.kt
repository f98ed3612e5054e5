package api

import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.spkgv6.SmartPackage
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry

/*
 * The smart package calls of [AssignmentClient] as the download steps use them: the package JSON
 * parsed for the entry's assignment type.
 */

/** The smart package of [entry], fetched with [accessToken]; null when the JSON holds none. */
suspend fun AssignmentClient.fetchSmartPackage(accessToken: String, entry: AssignmentEntry): SmartPackage? =
    SmartPackage.parseJson(fetchSmartPackageJson(accessToken, entry), AVAssignmentType.byNameIgnoreCaseOrNull(entry.type))

/** The smart package of [entry] as the banner session [sessionId] names it. */
suspend fun AssignmentClient.getSmartPackage(sessionId: String?, entry: AssignmentEntry): SmartPackage? =
    SmartPackage.parseJson(getSmartPackageJson(sessionId, entry), AVAssignmentType.byNameIgnoreCaseOrNull(entry.type))
