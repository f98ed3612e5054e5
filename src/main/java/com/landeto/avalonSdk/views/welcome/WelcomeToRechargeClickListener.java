/*
 * Serves every button on the welcome-to-recharge screen with one listener class. The constructor's
 * type code selects which static activity method receives the activity and clicked view.
 */
package com.landeto.avalonSdk.views.welcome;

import android.view.View;

public final class WelcomeToRechargeClickListener implements View.OnClickListener {

    public final WelcomeToRechargeActivity activity;
    public final int type;

    public WelcomeToRechargeClickListener(WelcomeToRechargeActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                WelcomeToRechargeActivity.onExitClick(activity, view);
                break;
            case 1:
                WelcomeToRechargeActivity.onProbeClick(activity, view);
                break;
            // This branch catches every type except 0 and 1, not just 2.
            default:
                WelcomeToRechargeActivity.onReaderClick(activity, view);
                break;
        }
    }
}
