/*
 * Stand-in for the Branch deep-linking SDK (io.branch.referral, not served by any registry): the
 * app only starts it. Deep links would come from Branch's service, which can't be had here.
 */
package io.branch.referral;

import android.content.Context;

public final class Branch {
    private static Branch instance;

    private Branch() {
    }

    /** The app-wide instance, made on the first call. */
    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }
}
