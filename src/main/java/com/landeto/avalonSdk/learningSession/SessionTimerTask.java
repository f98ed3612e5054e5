/*
 * Timer task that dispatches on method: 0 refreshes a SessionTimer's recorded time, and any other
 * value advances an AudioSyncPlayer to its next region or finishes playback.
 */
package com.landeto.avalonSdk.learningSession;

import com.landeto.ePubReader.android.audioSync.core.AudioSyncPlayer;
import com.landeto.ePubReader.android.audioSync.events.AudioSyncCompleteEvent;
import com.landeto.ePubReader.android.utils.BusProvider;

import java.util.Timer;
import java.util.TimerTask;

public final class SessionTimerTask extends TimerTask {

    /**
     * obj must be the type the method code expects, or run throws ClassCastException.
     */
    public final Object obj;
    public final int method;

    public SessionTimerTask(Object obj, int method) {
        this.method = method;
        this.obj = obj;
    }

	@Override
	public final void run() {
		switch (method) {
			case 0:
				((SessionTimer) obj).refreshTimestamps();
				break;

			default: {
				final AudioSyncPlayer player = (AudioSyncPlayer) obj;
				player.endCurrentRegion();
				// Advance to the next region, or finish playback after the last one
				if (++player.currentIndex <= player.regions.length - 1) {
					player.playCurrentRegion();
				} else {
					player.endCurrentRegion();
					final Timer timer = player.progressTimer;
					if (timer != null) {
						timer.cancel();
						player.progressTimer = null;
					}
					BusProvider.post(new AudioSyncCompleteEvent());
				}
				break;
			}
		}
	}

}
