/*
 * Work that AvalonCore runs against the current probe activity, under its lock and only while an
 * activity is registered.
 */
package com.landeto.avalonSdk.internal;

import com.landeto.avalonSdk.views.ProbeActivity;

public interface ProbeActivityAction {

    void performOnProbeActivity(ProbeActivity probeActivity);

}
