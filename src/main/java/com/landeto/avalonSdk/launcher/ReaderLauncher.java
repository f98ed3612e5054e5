/*
 * Starts the reader for the book in the launcher params, first choosing where it opens.
 * launchReader records a start-reading event, then takes the saved location from the assessment
 * state. It keeps that location only if it parses to a valid CFI whose spine index lies within the
 * assignment limits; every other case falls back to the initial location from the params. It then
 * builds the annotation data manager and, when the book has an identifier, sync info, installs the
 * book URL handler and launches SdkLauncherActivity. The instance launch method only delegates to
 * the static one.
 */
package com.landeto.avalonSdk.launcher;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.landeto.avalonSdk.annotations.dataMgr.AnnotationDataManager;
import com.landeto.avalonSdk.assessmentState.Exceptions.AssessmentStateException;
import com.landeto.avalonSdk.bookRendererCustomization.AvalonRendererCustomizationManager;
import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.util.AssignmentLimits;
import com.landeto.avalonSdk.util.AvalonTrackedEvent;
import com.landeto.avalonSdk.util.HostEnvironment;
import com.landeto.ePubReader.android.dataprovider.AuthenticatedVideoUrlsHandler;
import com.landeto.ePubReader.android.dataprovider.SyncInfo;
import com.landeto.ePubReader.android.launcher.SdkLauncherActivity;
import com.landeto.ePubReader.android.launcher.SdkLauncherParameters;
import com.landeto.ePubReader.android.models.CFI;
import com.landeto.ePubReader.android.nativeGlue.NativeGlue;
import com.landeto.ePubReader.android.nativeGlue.SafeNative;
import com.landeto.ePubReader.android.nativeGlue.SpineIndexNotFoundException;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

public final class ReaderLauncher extends Launcher {
	@Override
	public final void launch(@NonNull final AvalonLauncherParams params, @NonNull final Context context) {
		launchReader(params, context);
	}

	public ReaderLauncher(int type) {
		super(type);
	}

	public static void launchReader(@NonNull final AvalonLauncherParams params, @NonNull final Context context) {
		if (AvalonCore.instance() != null && AvalonCore.instance().getAnalytics() != null) {
			AvalonCore.instance().getAnalytics().trackEvent(AvalonTrackedEvent.getStartReadingEvent());
		}

		String localLaunchCFI;
		try {
			// An AssessmentStateException counts as having no saved location, which leads to the
			// initial location below.
			localLaunchCFI = AvalonCore.instance().assessmentStateManager().spineItemLocationFromState;
		} catch (final AssessmentStateException exception) {
			exception.printStackTrace();
			localLaunchCFI = null;
		}

		final String launchCfi;
		// A null or empty saved location skips validation and uses the initial location.
		if (!TextUtils.isEmpty(localLaunchCFI)) {
			final AssignmentLimits assignmentLimits = params.getContents().getAssignmentLimits();
			// The string form becomes the native integer form, which both the validity check and
			// the spine lookup take.
			final long cfiAsIntegerRep = NativeGlue.getCFIFromStringRep(localLaunchCFI);
			final boolean isValidCfi = CFI.isValidCFI(cfiAsIntegerRep);
			if (isValidCfi) {
				int localSpineIndex;
				try {
					// A spine that cannot be found becomes -1, which the range check below turns
					// into the fallback.
					localSpineIndex = SafeNative.getSpineFromCfi(cfiAsIntegerRep);
				} catch (final SpineIndexNotFoundException spineException) {
					LogInstrumentation.e("com.landeto.avalonSdk.launcher.c", spineException.getMessage(), spineException);
					localSpineIndex = -1;
				}

				//If spine Index is resolved as -1 (Page at valid spine index is not found) or not within assessment limits, use initial location.
				if (localSpineIndex == -1 ||
						localSpineIndex < assignmentLimits.getFirstSpineIndex() ||
						localSpineIndex > assignmentLimits.getLastSpineIndex()) {
					// Limits are inclusive: with first 2 and last 5, a saved spine index of 5 is
					// kept and 6 is replaced.
					localLaunchCFI = params.getInitialLocation();
				}
			} else {
				// A saved string that is not a valid CFI is discarded the same way.
				localLaunchCFI = params.getInitialLocation();
			}
		} else {
			localLaunchCFI = params.getInitialLocation();
		}

		launchCfi = localLaunchCFI;


		final AnnotationDataManager dataMgr = new AnnotationDataManager(params.getContents());

		final String serviceName;
		final String bookId;
		// Without a book, service name and id stay null, so no SyncInfo is created.
		if (params.getBook() != null) {
			serviceName = params.getBook().getCurrentServiceName();
			bookId = params.getBook().getBookIdentifier();
		} else {
			serviceName = null;
			bookId = null;
		}

		final SyncInfo syncInfo = bookId != null ? SyncInfo.create(bookId, null, serviceName) : null;

		// Only the book handler is used here, with the contents id as publish id; with no handler
		// the static instance is left as it was.
		if (params.getBookUrlsHandler() != null) {
			AuthenticatedVideoUrlsHandler.setInstance(params.getBookUrlsHandler());
			AuthenticatedVideoUrlsHandler.getAuthenticatedVideoUrlsProvider()
					.setPublishId(params.getContents().getId());
		}

		SdkLauncherActivity.launch(SdkLauncherParameters.builder()
				.setContext(context)
				.setBook(params.getBook())
				.setLaunchCFI(launchCfi)
				.setDataMgr(dataMgr)
				.setMakeRendererUnique(true)
				.setRendererCustomizationManager(new AvalonRendererCustomizationManager())
				.setSyncInfo(syncInfo)
				.setIsDebugMode(HostEnvironment.instance().shouldShowCheats())
				.build());
	}
}
