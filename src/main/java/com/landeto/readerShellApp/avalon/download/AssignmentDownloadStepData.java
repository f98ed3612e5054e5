package com.landeto.readerShellApp.avalon.download;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import com.landeto.avalonSdk.internal.AvalonCoreData;
import com.landeto.avalonSdk.models.spkgv6.SmartPackage;
import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo;

import com.landeto.avalonSdk.launcher.AvalonLauncherParams;

import assignmentlist.AssignmentEntryListItem;

/**
 * Holds the state of one assignment download. Every setter returns this so calls can be chained.
 */
public final class AssignmentDownloadStepData {

    private AssignmentEntry assignmentEntry;
    private AssignmentInfo  assignmentInfo;
    private SmartPackage    smartPackage;
    private String          contentFilePath; //path to the content directory
    private String          chunkFilePath; // path to where we save the chunked files
    private double          assignmentProgress;
    private boolean         isDownloaded;

    private boolean isBookless = false;
    private boolean gainedBook = false;

    private boolean forceUpdate = false;

    private AvalonLauncherParams avalonLauncherParams;

    private AvalonCoreData avalonCoreData;

    private String sessionId;

    private String userId;

    /** The entries a banner launch picks its assignment from (by its session's context id). */
    private List<AssignmentEntryListItem> assignmentEntryList;

    /** The cookies the assets auth URL set, sent with every asset request. */
    private List<String> cookies = Collections.emptyList();

    private boolean isDownloadOnly = false;

    /** False once the launch is marked offline (from cached data). */
    private boolean onlineAllowed = true;

    /** The screen that started the download, when one did. */
    private Context context;

    /**
     * isDownloaded starts false, and the other fields stay null, zero or false until their setters
     * are called.
     */
    public AssignmentDownloadStepData(AssignmentEntry assignmentEntry, AssignmentInfo assignmentInfo) {
        this.isDownloaded = false;
        this.assignmentEntry = assignmentEntry;
        this.assignmentInfo = assignmentInfo;
    }

    /**
     * For the screens that fill in the entry and info with the setters (a banner launch learns its
     * entry only in a step).
     */
    public AssignmentDownloadStepData() {
        this(null, null);
    }

    /**
     * True only for a change from bookless to not bookless. The opposite direction and a repeated
     * value both return false.
     */
    private boolean booklessStateDidChange(boolean isBookless) {
        return this.isBookless && !isBookless;
    }

    public AssignmentEntry assignmentEntry() { return assignmentEntry; }

    public AssignmentInfo assignmentInfo() { return assignmentInfo; }

    public AvalonCoreData avalonCoreData() { return avalonCoreData; }

    public AvalonLauncherParams avalonLauncherParams() {return avalonLauncherParams; }

    public String contentFilePath() {return contentFilePath; }

    public List<AssignmentEntryListItem> assignmentEntryList() { return assignmentEntryList; }

    /**
     * Context and online state are read from the application on every call. A screen that
     * started the download may be given as the context instead (setContext), and a launch from
     * cached data is marked offline (setIsOnline(false)).
     */
    public Context context() { return context != null ? context : ReaderApplication.getAppContext(); }

    public List<String> cookies() { return cookies; }

    public boolean didGainBook() {
        return gainedBook;
    }

    /**
     * Needs a non-null assignmentEntry, or this throws NullPointerException.
     */
    public String getAssignmentId() {
        return assignmentEntry.getId();
    }

    public double getAssignmentProgress() {
        return assignmentProgress;
    }

    public String getChunkFilePath() {
        return chunkFilePath;
    }

    public String getContentId() {
        return assignmentInfo.getContentID();
    }

    public SmartPackage getSmartPackage() { return smartPackage; }

    public boolean isBookless() {
        return isBookless;
    }

    public boolean isDownloaded() { return isDownloaded; }

    public boolean isDownloadOnly() { return isDownloadOnly; }

    public boolean isOnline() { return onlineAllowed && ReaderApplication.isOnline(); }

    public String sessionId() { return sessionId; }

    public AssignmentDownloadStepData setAssignmentEntry(AssignmentEntry assignmentEntry) {
        this.assignmentEntry = assignmentEntry;
        return this;
    }

    public AssignmentDownloadStepData setAssignmentEntryList(List<AssignmentEntryListItem> assignmentEntryList) {
        this.assignmentEntryList = assignmentEntryList;
        return this;
    }

    public AssignmentDownloadStepData setAssignmentInfo(AssignmentInfo assignmentInfo) {
        this.assignmentInfo = assignmentInfo;
        return this;
    }

    public AssignmentDownloadStepData setAssignmentProgress(double assignmentProgress) {
        this.assignmentProgress = assignmentProgress;
        return this;
    }

    public AssignmentDownloadStepData setAvalonCoreData(AvalonCoreData avalonCoreData) {
        this.avalonCoreData = avalonCoreData;
        return this;
    }

    public AssignmentDownloadStepData setAvalonLauncherParams(AvalonLauncherParams avalonLauncherParams) {
        this.avalonLauncherParams = avalonLauncherParams;
        return this;
    }

    public AssignmentDownloadStepData setChunkFilePath(String chunkFilePath) {
        this.chunkFilePath = chunkFilePath;
        return this;
    }

    public AssignmentDownloadStepData setContentFilePath(String contentFilePath) {
        this.contentFilePath = contentFilePath;
        return this;
    }

    public AssignmentDownloadStepData setContext(Context context) {
        this.context = context;
        return this;
    }

    /** A null list is stored as an empty one. */
    public AssignmentDownloadStepData setCookies(List<String> cookies) {
        this.cookies = cookies != null ? cookies : Collections.<String>emptyList();
        return this;
    }

    public AssignmentDownloadStepData setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
        return this;
    }

    public AssignmentDownloadStepData setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public AssignmentDownloadStepData setIsDownloadOnly(boolean isDownloadOnly) {
        this.isDownloadOnly = isDownloadOnly;
        return this;
    }

    /** False keeps the steps offline even when the device is online; true leaves it to the device. */
    public AssignmentDownloadStepData setIsOnline(boolean isOnline) {
        this.onlineAllowed = isOnline;
        return this;
    }

    /**
     * gainedBook is sticky: once a true-to-false change sets it, it stays true even if the
     * assignment becomes bookless again. isBookless starts false, so a first call with false never
     * counts as gaining a book.
     */
    public AssignmentDownloadStepData setIsBookless(boolean isBookless) {
        if (booklessStateDidChange(isBookless)) {
            if (!isBookless) {
                gainedBook = true;
            }
        }
        // Assigned only after the comparison, because the comparison reads the previous value.
        this.isBookless = isBookless;
        return this;
    }

    public AssignmentDownloadStepData setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public AssignmentDownloadStepData setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public AssignmentDownloadStepData setSmartPackage(SmartPackage smartPackage) {
        this.smartPackage = smartPackage;
        return this;
    }

    public boolean shouldForceUpdate() {
        return forceUpdate;
    }

    public String userId() { return userId; }
}
