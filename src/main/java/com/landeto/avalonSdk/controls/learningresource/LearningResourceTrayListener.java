/*
 * Callbacks a tray makes for a text selection, a resource selection and a dismissal; Parcelable,
 * so a listener can be written to a Parcel.
 */
package com.landeto.avalonSdk.controls.learningresource;

import android.os.Parcelable;

import com.landeto.avalonSdk.models.spkgv6.LearningResource;

public interface LearningResourceTrayListener extends Parcelable {
    void onTextResourceSelected(LearningResourceTray sender);

    void onLearningResourceSelected(LearningResourceTray tray, LearningResource resource);

    void onTrayDismissed();
}
