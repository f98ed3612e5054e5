/*
 * Callback that AvalonCore runs once, when the activity opened by a launch registers itself.
 */
package com.landeto.avalonSdk.internal;

public interface PostLaunchAction {

    void onLaunchComplete();

}
