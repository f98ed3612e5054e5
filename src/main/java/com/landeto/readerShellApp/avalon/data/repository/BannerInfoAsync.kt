/*
 * Fetches the banner's assignment info from the assignment client using the given token.
 */
package com.landeto.readerShellApp.avalon.data.repository

import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo

suspend fun AssignmentRepositoryImpl.bannerInfoAsync(avalonToken: String): AssignmentInfo {
    return this.assignmentClient.getBannerAssignmentInfo(avalonToken)
}
