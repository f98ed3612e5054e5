/*
 * Runs one TTSForegroundService operation chosen by an integer action code, so that call can be
 * queued as a Runnable.
 */
package com.landeto.ePubReader.android.tts;

public final class TtsServiceRunnable implements Runnable {

  public final TTSForegroundService service;
  public final int action;

  public TtsServiceRunnable(TTSForegroundService service, int action) {
    this.action = action;
    this.service = service;
  }

  @Override
  public void run() {
    // Codes 0 to 5 each map to a named operation; any other code stops the service immediately.
    switch (action) {
      case 1:
        TTSForegroundService.initServices(service);
        break;
      case 2:
        TTSForegroundService.showPlayingNotification(service);
        break;
      case 3:
        TTSForegroundService.pausePlayback(service);
        break;
      case 4:
        TTSForegroundService.resumePlayback(service);
        break;
      case 5:
        TTSForegroundService.stopPlayback(service);
        break;
      case 0:
        TTSForegroundService.releaseResources(service);
        break;
      default:
        TTSForegroundService.stopServiceNow(service);
    }
  }

}
