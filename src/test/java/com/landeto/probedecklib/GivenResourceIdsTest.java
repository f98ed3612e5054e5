/*
 * Checks that the compiled id R.color.background_white names the entry background_white and
 * resolves to opaque white in the app's resources under Robolectric.
 */
package com.landeto.probedecklib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The given R.java ids and the resource table that aapt builds agree. */
@RunWith(RobolectricTestRunner.class)
public class GivenResourceIdsTest {

    @Test
    public void givenColourIdResolvesToItsColour() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("background_white",
                context.getResources().getResourceEntryName(R.color.background_white));
        // 0xFFFFFFFF is the int -1 in Java, matching the ARGB int getColor returns.
        assertEquals(0xFFFFFFFF, ContextCompat.getColor(context, R.color.background_white));
    }
}
