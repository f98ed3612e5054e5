/*
 * Starts ProbeActivity for the assignment type of the launcher contents, then records a
 * start-question event when core and analytics both exist.
 */
package com.landeto.avalonSdk.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.avalonSdk.util.AvalonTrackedEvent;
import com.landeto.avalonSdk.views.ProbeActivity;

public final class ProbeLauncher extends Launcher {
	@Override
	public final void launch(@NonNull final AvalonLauncherParams params, @NonNull final Context context) {
		final AVAssignmentType assignmentType = params.getContents().getAssignmentType();
		final Bundle bundle = new Bundle();
		// The enum constant's name goes under this key, so ProbeActivity has to read the same key
		// and parse the name back; a null assignment type throws here.
		bundle.putString("assignmentTypeExtraKey", assignmentType.name());
		context.startActivity(new Intent(context, ProbeActivity.class).putExtras(bundle));
		if (AvalonCore.instance() != null && AvalonCore.instance().getAnalytics() != null) {
			AvalonCore.instance().getAnalytics().trackEvent(AvalonTrackedEvent.getStartQuestionEvent());
		}
	}

	public ProbeLauncher(int type) {
		super(type);
	}
}
