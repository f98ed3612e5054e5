/*
 * Downloads every asset named in the launcher params into the media directory, sending the cookies
 * held in stepData. One AssetDownloader task per asset runs in parallel. Each task reports to
 * onAssetDownloadFinished, which counts successes down and sets progress to the completed
 * fraction. After the last success it records asset ids and local paths in the asset ownership and
 * reference-count tables, then finishes the step. The first failure reports an error, and every
 * later result is ignored. A file already on disk is registered without being downloaded again.
 */
package com.landeto.readerShellApp.avalon.download;

import androidx.annotation.NonNull;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.models.ownershipTable.ReferenceCountTableForFiles;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.avalon.AvalonOwnershipTables;
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError;
import events.LogoutEvent;
import importer.ViewIntentImporter;
import com.landeto.smartfactory.air.model.Asset;

import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class AssetsDownloadStep extends AssignmentDownloadStep {

    /**
     * Assets still awaiting a successful result; totalNumAssets is the fixed denominator for
     * progress. Both are set in download.
     */
    private int numAssetsToDownload;
    private int totalNumAssets;

    /**
     * Non-null once any asset has failed. download clears it before starting a new batch.
     */
    private Throwable lastError;

    public AssetsDownloadStep(AssignmentDownloadProcess downloadProcess,
                       AssignmentDownloadStepData stepData) {
        super(downloadProcess, stepData);
    }

    private List<String> cookies() {
        return stepData.cookies();
    }

    // assumed to run on main thread
    private synchronized void onAssetDownloadFinished(Throwable e) {
        // After the first failure, later results of either kind are dropped, so onError fires once
        // and onFinished never fires for this batch.
        if (lastError != null) {
            return;
        }

        if (e != null) {
            lastError = e;
            onError(AssignmentRetrievalError.createFromException(e));
        } else {
            numAssetsToDownload--;
            // Example: with 4 assets, the third success leaves numAssetsToDownload at 1, giving
            // progress (4 - 1) / 4 = 0.75.
            onProgress(1.0 * (totalNumAssets - numAssetsToDownload) / totalNumAssets);

            if (numAssetsToDownload <= 0) {
                storeAssetsInOwnershipTable();
                onFinished();
            }
        }
    }

    /**
     * Records only assets for which AvalonCore returns a path, as the download tasks register
     * them. assetIds and assetLocalPaths are parallel lists with matching indexes.
     */
    private void storeAssetsInOwnershipTable() {
        final List<Asset> assets = stepData.avalonLauncherParams().getContents().getAssets();
        if (assets != null && assets.size() > 0) {

            final List<String> assetIds = new ArrayList<>();
            final List<String> assetLocalPaths = new ArrayList<>();

            for (Asset asset : assets) {
                final String localPath = AvalonCore.getAssetPath(asset.getId());
                if (!TextUtils.isEmpty(localPath)) {
                    assetIds.add(asset.getId());
                    assetLocalPaths.add(localPath);
                }
            }

            // Maps the assignment's content ID to its asset ids and saves that table before the
            // reference counts are updated.
            AvalonOwnershipTables.getOwnershipTable(AvalonOwnershipTables.Entity.ASSET)
                    .setOwnership(stepData.assignmentInfo().getContentID(), assetIds);
            AvalonOwnershipTables.getOwnershipTable(AvalonOwnershipTables.Entity.ASSET).save();

            ReferenceCountTableForFiles assetRefCountTable =
                    AvalonOwnershipTables.getRefCountTable(AvalonOwnershipTables.Entity.ASSET);

            // Pairs each id with its path through the shared index.
            for (int i = 0; i < assetIds.size(); i++) {
                assetRefCountTable.addFilename(assetIds.get(i), assetLocalPaths.get(i));
            }
            assetRefCountTable.save();
        }
    }

    @Override
    public Object download(@NonNull Continuation<? super Unit> continuation) {
        onStart();

        List<Asset> assets = stepData.avalonLauncherParams() != null
                ? stepData.avalonLauncherParams().getContents().getAssets() : null;
        if (assets != null && assets.size() > 0) {
            // Both counters start at the asset count. lastError is cleared so a failure from an
            // earlier batch does not swallow these results.
            totalNumAssets = numAssetsToDownload = assets.size();
            lastError = null;

            for (Asset asset : assets) {
                // The asset's path is the download URL. The tasks run in the background, so this
                // method returns before any of them finishes.
                new AssetDownloader(this, asset.getId()).execute(asset.getPath());
            }
        } else {
            // With no assets or no launcher params, the step completes at once at full progress.
            onProgress(1.0);
            onFinished();
        }
        return Unit.INSTANCE;
    }

    @Override
    public double stepWeight() {
        return 1.0;
    }

    /**
     * Result is the caught exception, or null when the asset file is in place and registered.
     */
    private static final class AssetDownloader extends AsyncTask<String, Void, Throwable> {

        private final AssetsDownloadStep assetsDownloadStep;
        private final String assetId;

        public AssetDownloader(AssetsDownloadStep assetsDownloadStep,
                               String assetId) {
            this.assetsDownloadStep = assetsDownloadStep;
            this.assetId = assetId;
            BusProvider.register(this);
        }

        @Override
        public void finalize() {
            BusProvider.unregister(this);
        }

        @Subscribe
        public void onUserLogout(LogoutEvent loggedOutEvent) {
            cancel(true);
        }

        @Override
        protected Throwable doInBackground(String... urls) {
            // Stays null until the target file is known, so the catch block deletes a file only
            // once one has been named.
            String localAssetPath = null;

            try {
                URL assetURL = new URL(urls[0]);
                File assetsDirectory = ViewIntentImporter.mediaDirectory(ReaderApplication.getAppContext());
                File assetFile = new File(assetsDirectory, ViewIntentImporter.assetRelativePath(assetId, assetURL.getPath()));
                localAssetPath = assetFile.getAbsolutePath();

                // An existing file is taken as complete and registered without any request.
                if (assetFile.exists()) {
                    AvalonCore.addAssetPath(assetId, localAssetPath);
                    return null;
                }

                // Parent directories and an empty file are created first; if the request then
                // fails, the catch block removes that empty file.
                assetFile.getParentFile().mkdirs();
                assetFile.createNewFile();

                HttpURLConnection conn = (HttpURLConnection) assetURL.openConnection();
                conn.setRequestMethod("GET");

                // Each cookie from the authorization step is sent as its own Cookie header.
                for (String cookie : assetsDownloadStep.cookies()) {
                    conn.addRequestProperty("Cookie", cookie);
                }

                conn.connect();

                // Copies in chunks of BUFFER_SIZE until read returns -1. Try-with-resources closes
                // both streams even when the copy fails.
                try (BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                     FileOutputStream fout = new FileOutputStream(assetFile)) {
                    final byte dataBuffer[] = new byte[BUFFER_SIZE];
                    int bytesRead;
                    while ((bytesRead = in.read(dataBuffer, 0, BUFFER_SIZE)) != -1) {
                        fout.write(dataBuffer, 0, bytesRead);
                    }
                }

            } catch (Exception e) {
                // An empty or partial file would otherwise count as downloaded on the next run.
                if (localAssetPath != null) {
                    new File(localAssetPath).delete();
                }
                return e;
            }

            // The path is registered only after the whole body has been written.
            if (!TextUtils.isEmpty(localAssetPath)) {
                AvalonCore.addAssetPath(assetId, localAssetPath);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Throwable error) {
            BusProvider.unregister(this);
            // Runs on the main thread and feeds one result per asset into the step's counter.
            assetsDownloadStep.onAssetDownloadFinished(error);
        }

        @Override
        protected void onCancelled(Throwable error) {
            BusProvider.unregister(this);
        }

        /**
         * Chunk size in bytes for the copy loop.
         */
        private static final int BUFFER_SIZE = 1024;
    }
}
