package com.landeto.readerShellApp.avalon.download;

import android.content.Context;

import com.landeto.avalonSdk.internal.AvalonCoreData;
import com.landeto.avalonSdk.models.spkgv6.SmartPackage;
import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo;

import com.landeto.avalonSdk.launcher.AvalonLauncherParams;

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

    /**
     * Context and online state are read from the application on every call and are not stored
     * here.
     */
    public Context context() { return ReaderApplication.getAppContext(); }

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

    public boolean isOnline() { return ReaderApplication.isOnline(); }

    public String sessionId() { return sessionId; }

    public AssignmentDownloadStepData setAssignmentEntry(AssignmentEntry assignmentEntry) {
        this.assignmentEntry = assignmentEntry;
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

    public AssignmentDownloadStepData setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
        return this;
    }

    public AssignmentDownloadStepData setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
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

    public AssignmentDownloadStepData setSmartPackage(SmartPackage smartPackage) {
        this.smartPackage = smartPackage;
        return this;
    }

    public boolean shouldForceUpdate() {
        return forceUpdate;
    }
}
