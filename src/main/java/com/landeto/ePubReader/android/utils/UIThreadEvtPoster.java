package com.landeto.ePubReader.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 *This class enables a method to generate an event and post it onto the BusProvider through
 *the UI thread.
 */
public class UIThreadEvtPoster {

  protected Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Post a given event to the bus.
   * @param event The event to post.
   */
  public static void postToBus(final Object event) {
    BusProvider.post(event);
  }

  /**
   * The runnable is always queued, even when called on the main thread, so it runs after the
   * current work.
   */
  public void addRunnableToMainLooper(Runnable runnable) {
    if(handler != null) {
      handler.post(runnable);
    }
  }

  /**
   * Always queued on the main looper. postToBus instead dispatches immediately when already on the
   * main thread.
   */
  public void postEventToBus(final Object event) {
    if (handler != null) {
      handler.post(() -> BusProvider.post(event));
    }
  }
}
