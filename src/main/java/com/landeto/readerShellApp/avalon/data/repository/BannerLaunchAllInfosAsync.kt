/*
 * Fetches and updates all assignment infos for a banner launch by delegating to the repository,
 * returning its list of fetch results.
 */
package com.landeto.readerShellApp.avalon.data.repository

import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentInfoEntity
import result.FetchResult

suspend fun AssignmentRepositoryImpl.bannerLaunchAllInfosAsync(token: String): List<FetchResult<AssignmentInfoEntity>> {
    return this.fetchAndUpdateAllAssignmentInfos(token)
}
