/*
 * Opens a learning resource, or any Book, in the SDK reader activity. launchLearningResource
 * builds a Book from the resource's publish, backed by the expanded files at the path the launcher
 * params supply. It adds user context and optional decryption, sets the launch to the first spine
 * item and passes the Book to launchBook, then records a viewed event. launchBook installs the
 * authenticated video URL handler in its static holder, builds annotation data and sync info, and
 * starts SdkLauncherActivity, with the interactive flag going to the renderer customization
 * manager.
 */
package com.landeto.avalonSdk.launcher;

import android.content.Context;

import androidx.annotation.NonNull;

import com.landeto.avalonSdk.annotations.dataMgr.AnnotationDataManager;
import com.landeto.avalonSdk.bookRendererCustomization.LearningResourceRendererCustomizationManager;
import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.models.spkgv6.Chunk;
import com.landeto.avalonSdk.models.spkgv6.LearningResource;
import com.landeto.avalonSdk.models.spkgv6.Publish;
import com.landeto.avalonSdk.util.AvalonTrackedEvent;
import com.landeto.avalonSdk.util.HostEnvironment;
import com.landeto.ePubReader.android.dataprovider.AuthenticatedVideoUrlsHandler;
import com.landeto.ePubReader.android.dataprovider.SyncInfo;
import com.landeto.ePubReader.android.launcher.SdkLauncherActivity;
import com.landeto.ePubReader.android.launcher.SdkLauncherParameters;
import com.landeto.ePubReader.android.models.Book;
import com.landeto.ePubReader.android.models.DataSourceContainer;
import com.landeto.ePubReader.android.models.ExpandedFileDataSource;
import com.landeto.ePubReader.android.nativeGlue.NativeGlue;

import java.io.File;

public abstract class LearningResourceLauncher {
	/**
	 * Launches a learning resource in the reader.
	 *
	 * @param resource     Learning Resource representation (from Publish metadata)
	 */
	public static void launchLearningResource(final LearningResource resource, final boolean isInteractive, @NonNull final Context context) {
		final Publish publish = resource.getEpub();
		final AvalonLauncherParams params = AvalonCore.launcherParams();
		// Only the first chunk is used, for the data source title; an empty chunk list throws
		// here.
		final Chunk learningResourceChunk = publish.getChunks().get(0);
		// Unlike the decryption provider, the path provider is invoked without a null check.
		final File dataFile = new File(params.getPublishPathProvider().invoke(publish));
		final ExpandedFileDataSource dataSource = new ExpandedFileDataSource(learningResourceChunk.getTitle(), dataFile);
		final DataSourceContainer[] dataSourceContainers = {new DataSourceContainer(dataSource)};

		final Book book = new Book(dataSourceContainers);
		book.setUserContext(AvalonCore.data().userContext);
		// Decryption is optional: without a provider the book gets no decryption set.
		if (params.getDecryptionProvider() != null) {
			book.setDecryption(params.getDecryptionProvider().invoke(publish));
		}

		// The launch position is always the start of the first spine item of the single data
		// source.
		final String launchCfi = NativeGlue.getStringRepCFI(NativeGlue.getFirstSpineItemCfi(book.getDataSrc(0).getRef()));

		resource.getId();
		launchBook(resource.getEpub().getPublishID(), book, launchCfi, isInteractive, context);

		if (AvalonCore.instance() != null && AvalonCore.instance().getAnalytics() != null) {
			AvalonCore.instance().getAnalytics().trackEvent(AvalonTrackedEvent.getLearningResourceViewedEvent(resource.getType()));
		}

	}

	/**
	 * Launches a book in the reader.
	 *
	 * @param book book to launch
	 */
	public static void launchBook(final String publishId, final Book book, final String launchCfi, final boolean isInteractive, @NonNull final Context context) {
		final AvalonLauncherParams params = AvalonCore.launcherParams();
		// SyncInfo needs a book identifier; without one, null goes to the launcher.
		final SyncInfo syncInfo = book.getBookIdentifier() != null ? SyncInfo.create(book.getBookIdentifier(), null, book.getCurrentServiceName()) : null;

		// A publish id selects the learning resource handler, which is given that id; otherwise
		// the book handler is installed without one, and with neither no handler is installed
		// here.
		if (publishId != null && params.getLearningResourceUrlsHandler() != null) {
			AuthenticatedVideoUrlsHandler.setInstance(params.getLearningResourceUrlsHandler());
			AuthenticatedVideoUrlsHandler.getAuthenticatedVideoUrlsProvider()
					.setPublishId(publishId);
		} else if (params.getBookUrlsHandler() != null) {
			AuthenticatedVideoUrlsHandler.setInstance(params.getBookUrlsHandler());
		}


		final AnnotationDataManager dataMgr = new AnnotationDataManager(params.getContents());

		SdkLauncherActivity.launch(SdkLauncherParameters.builder()
				.setContext(context)
				.setBook(book)
				.setLaunchCFI(launchCfi)
				.setDataMgr(dataMgr)
				.setMakeRendererUnique(true)
				.setRendererCustomizationManager(new LearningResourceRendererCustomizationManager(isInteractive))
				.setSyncInfo(syncInfo)
				.setIsDebugMode(HostEnvironment.instance().shouldShowCheats())
				.build());
	}
}
