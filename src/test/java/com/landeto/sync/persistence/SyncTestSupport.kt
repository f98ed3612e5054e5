package com.landeto.sync.persistence

import android.os.Looper
import android.os.SystemClock
import java.util.Date
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

fun value(id: String, secondaryId: String?, data: String, date: Long) =
    SyncableValue(id, secondaryId, StringSyncableData(data), Date(date))

/** Waits (up to 10 s) until [condition] holds; the repository syncs on its own threads. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** True once a task is waiting on the main looper for a later time (a scheduled retry). */
fun retryScheduled(): Boolean =
    shadowOf(Looper.getMainLooper()).lastScheduledTaskTime.toMillis() > SystemClock.uptimeMillis()

fun advanceMainClock(millis: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
}
