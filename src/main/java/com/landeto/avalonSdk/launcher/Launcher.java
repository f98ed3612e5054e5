package com.landeto.avalonSdk.launcher;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Opens an assignment in one of its launch modes (the reader or the probes). AvalonCore picks the
 * launcher for the mode and hands it the session's launch parameters.
 */
public abstract class Launcher {
	/**
	 * The kind of launcher, as its creator gives it.
	 */
	public final int type;

	protected Launcher(int type) {
		this.type = type;
	}

	/**
	 * Starts the screen of this launch mode for the assignment that params describe.
	 */
	public abstract void launch(@NonNull AvalonLauncherParams params, @NonNull Context context);
}
