package com.landeto.readerShellApp.avalon.rest;

import android.util.Log;

import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.common.generalInterfaces.ResultAction;
import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.avalon.assignment.AssignmentData;
import com.landeto.readerShellApp.avalon.assignment.AssignmentDataCollection;
import com.landeto.readerShellApp.avalon.assignment.cache.AssignmentCache;
import com.landeto.readerShellApp.login.models.RAUser;
import api.ApiCallback;
import api.AssignmentClient;
import api.UserRefresher;
import network.RegistrationState;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

public final class NetworkAssignmentListRetriever extends AssignmentListRetriever {

    private static final String TAG = "NetworkAssignmentListRetriever";

    private final AssignmentClient assignmentService;
    private final AssignmentClient assignmentClient;
    private final AssignmentInfoProvider infoProvider;

    public NetworkAssignmentListRetriever(RAUser user, AssignmentDataCollection fallbackCollection) {
        super(user, fallbackCollection);
        assignmentClient = new AssignmentClient();
        assignmentService = assignmentClient;
        // The cache is read once here, and infoProvider searches this list rather than the cache,
        // so later saves are not seen by it.
        final List<AssignmentData> cachedData = assignmentCache.retrieveAssignments().getData();
        infoProvider = new AssignmentInfoProvider() {
            @Override
            public AssignmentInfo provideAssignmentInfo(AssignmentEntry assignmentEntry) {
                for (AssignmentData data : cachedData) {
                    // Matches on getId(), not the full id used elsewhere, and the first match
                    // wins.
                    if (data.getEntry().getId().equals(assignmentEntry.getId())) {
                        return data.getInfo();
                    }
                }
                return null;
            }
        };
    }

    @Override
    public void retrieve(final boolean fallbackToCache, final ResultAction<AssignmentsDataDownload.Result> callback) {
        UserRefresher loginManager = new UserRefresher();
        loginManager.refresh(ReaderApplication.getAppContext(), new ApiCallback<RAUser>() {
            @Override
            public void onFailure(Throwable e) {
                if (e != null) {
                    Log.e(TAG, "refresh login failed: " + e.getLocalizedMessage());
                }
                // e may be null and is passed on unchanged.
                onNetworkFailure(e, fallbackToCache, callback);
            }

            @Override
            public void onResponse(RAUser user) {
                String accessToken = user.getAccessToken();
                fetchAssignmentEntries(fallbackToCache, accessToken, callback);
            }
        });
    }

    interface AssignmentInfoProvider {
        AssignmentInfo provideAssignmentInfo(AssignmentEntry assignmentEntry);
    }

    private void fetchAssignmentEntries(final boolean fallbackToCache, final String accessToken,
                                        final ResultAction<AssignmentsDataDownload.Result> callback) {
        try {
            List<AVAssignmentType> types = Arrays.asList(AVAssignmentType.values());
            List<AssignmentEntry> entries = assignmentClient.fetchAssignmentEntries(accessToken, types);
            // A null list is treated as empty, so an empty server list is saved to the cache and
            // delivered like any other result.
            if (entries == null) {
                entries = new ArrayList<>();
            }
            onAssignmentListRetrieval(entries, accessToken, callback);
        } catch (RegistrationState exception) {
            // Fallback is used if the caller allowed it or if the exception's response code is a
            // network failure.
            // Only this exception type is caught.
            onNetworkFailure(exception, fallbackToCache || RegistrationState.isNetworkFailure(exception.getResponseCode()), callback);
        }
    }

    /**
     * This will be called for the collection of assignment entries after being all retrieved from
     * server. The info of entries that are current or unsynced is requested asynchronously; the
     * rest use the cached info.
     *
     * @param assignmentEntries The list of assignment entries that was just retrieved from server.
     */
    private void onAssignmentListRetrieval(List<AssignmentEntry> assignmentEntries, String accessToken,
                                           ResultAction<AssignmentsDataDownload.Result> callback) {
        final List<AssignmentEntryWrapper> assignmentEntryWrappers = new ArrayList<>();
        List<AssignmentEntry> assignmentEntriesToRequest = new ArrayList<>();
        for (AssignmentEntry entry : assignmentEntries) {
            AssignmentInfo assignmentInfo = infoProvider.provideAssignmentInfo(entry);
            // Current entries and entries with unsynced local data are requested again. The rest
            // reuse cached info, which is null for entries never cached.
            if (entry.isCurrent() || isUnsynced(assignmentInfo)) {
                assignmentEntriesToRequest.add(entry);
            } else {
                assignmentEntryWrappers.add(new AssignmentEntryWrapper(entry, assignmentInfo));
            }
        }
        // With nothing to request, the result is built synchronously.
        if (assignmentEntriesToRequest.isEmpty()) {
            onAssignmentInfoRetrieval(assignmentEntryWrappers, callback);
        } else {
            for (AssignmentEntry assignmentEntry : assignmentEntriesToRequest) {
                // The flag is true unless the entry has unsynced local data.
                assignmentService.requestAssignmentInfo(accessToken, assignmentEntry.getService(),
                        assignmentEntry.getId(), !isUnsynced(assignmentEntry),
                        (assignmentInfo, error) -> collectAssignmentInfo(
                                assignmentEntryWrappers, assignmentEntry,
                                assignmentEntries, callback,
                                assignmentInfo, error)
                );
            }
        }
    }

    /**
     * Completion is detected by size: cached entries were added up front, so the wrappers reach
     * the full entry count only when every request has answered. Example: 5 entries, 2 cached and
     * 3 requested, so the third answer brings the size to 5. The error is ignored, and a null info
     * is filled from the cache later.
     */
    private Unit collectAssignmentInfo(List<AssignmentEntryWrapper> assignmentEntryWrappers,
                                     AssignmentEntry assignmentEntry, List<AssignmentEntry> assignmentEntries,
                                     ResultAction<AssignmentsDataDownload.Result> callback,
                                     AssignmentInfo info, RegistrationState error) {
        assignmentEntryWrappers.add(new AssignmentEntryWrapper(assignmentEntry, info));
        if (assignmentEntryWrappers.size() == assignmentEntries.size()) {
            onAssignmentInfoRetrieval(assignmentEntryWrappers, callback);
        }
        return null;
    }

    /**
     * This will be called when the collection of assignment data has been retrieved from network.
     * Missing info is filled in from the cache, the collection is saved and then delivered
     * to the callback.
     *
     * @param assignmentEntryWrappers Collection of AssignmentEntryWrapper's
     * @param callback Callback to be warned to return the network data
     */
    private void onAssignmentInfoRetrieval(List<AssignmentEntryWrapper> assignmentEntryWrappers,
                                           ResultAction<AssignmentsDataDownload.Result> callback) {
        List<AssignmentData> assignmentDataCollection = new ArrayList<>();
        if (assignmentEntryWrappers != null) {
            for (AssignmentEntryWrapper assignmentEntryWrapper : assignmentEntryWrappers) {
                AssignmentData assignmentData = new AssignmentData(assignmentEntryWrapper.getAssignmentEntry().getFullId(),
                        assignmentEntryWrapper.getAssignmentEntry(), assignmentEntryWrapper.getAssignmentInfo(), null);
                assignmentDataCollection.add(assignmentData);
            }
        }
        // Gaps are filled from the disk cache before saving, so an entry whose request failed
        // keeps its last cached info.
        AssignmentDataCollection assignmentDataCollectionResult =
                updateMissingInfoFromCache(
                        new AssignmentDataCollection(assignmentDataCollection), assignmentCache);


        // Retain the collection for offline usage:
        saveAssignmentDataCollection(assignmentDataCollectionResult);

        // Deliver the collection data to the callback:
        callback.performAction(AssignmentsDataDownload.Result.create(assignmentDataCollectionResult));
    }

    private static AssignmentDataCollection updateMissingInfoFromCache(
            AssignmentDataCollection originalCollection, AssignmentCache cache) {
        // The cache is read again here, not taken from the constructor snapshot. Only entries with
        // null info are looked up, and the others pass through unchanged.
        AssignmentDataCollection cachedCollection = cache.retrieveAssignments();
        List<AssignmentData> assignmentDataList = new ArrayList<>();
        for (AssignmentData assignmentData : originalCollection.getData()) {
            if (assignmentData.getInfo() == null) {
                AssignmentInfo info =
                        cachedCollection.retrieveAssignmentInfoFromAssignmentData(assignmentData);
                if (info != null) {
                    assignmentDataList.add(new AssignmentData(assignmentData.getEntry(), info));
                } else {
                    assignmentDataList.add(assignmentData);
                }
            } else {
                assignmentDataList.add(assignmentData);
            }
        }
        return new AssignmentDataCollection(assignmentDataList);
    }

    private void saveAssignmentDataCollection(AssignmentDataCollection assignmentDataCollection) {
        assignmentCache.saveAssignments(assignmentDataCollection);
    }

    private boolean isUnsynced(AssignmentEntry assignmentEntry) {
        return isUnsynced(infoProvider.provideAssignmentInfo(assignmentEntry));
    }

    /**
     * Unsynced means the persistence directory exists and the state stored there still holds
     * events not sent yet. Missing info, a missing directory or a read error all count as synced.
     */
    private boolean isUnsynced(AssignmentInfo assignmentInfo) {
        if (assignmentInfo == null) {
            return false;
        }

        File persistenceDirectory = assignmentInfo.getPersistenceDirectory(ReaderApplication.getAppContext());
        if (persistenceDirectory == null || !persistenceDirectory.exists()) {
            return false;
        }

        serialization.FileAssessmentStateSerializer reader =
                new serialization.FileAssessmentStateSerializer(persistenceDirectory.getAbsolutePath());
        try {
            return reader.deserializeEvents().length > 0;
        } catch (IOException e) {
            // A read error is logged and treated as synced, so a non-current entry keeps its
            // cached info instead of being requested.
            Log.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * This will be called when receiving a network failure response. It will also decide whether
     * the fallback collection can be delivered instead of the error.
     *
     * @param error              The error reported while communicating on network
     * @param isNetworkFailure   Whether the fallback collection may be used
     * @param callback           Callback to be warned to return the network data
     */
    private void onNetworkFailure(final Throwable error, final boolean isNetworkFailure,
                                  ResultAction<AssignmentsDataDownload.Result> callback) {
        // Whatever its name, the flag only decides whether a non-null fallback collection may
        // replace the error.
        if (isNetworkFailure && this.fallbackAssignmentDataCollection != null) {
            callback.performAction(AssignmentsDataDownload.Result.create(this.fallbackAssignmentDataCollection));
        } else {
            callback.performAction(AssignmentsDataDownload.Result.create(error));
        }
    }

}
