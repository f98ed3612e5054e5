/*
 * Launches the learning resource with the given id from the launcher contents, inside the current
 * activity rather than a new window. The id is looked up in the contents' map of published
 * resources and paired with the result.
 */
package com.landeto.avalonSdk.views;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.launcher.ContentLauncher;
import com.landeto.avalonSdk.models.spkgv6.LearningResource;
import com.landeto.avalonSdk.models.spkgv6.Publish;

import java.util.Map;

public final class LearningResourceLauncher implements Runnable {

    public final ProbeActivity activity;
    public final String learningResourceId;

    public LearningResourceLauncher(ProbeActivity activity, String learningResourceId) {
        this.activity = activity;
        this.learningResourceId = learningResourceId;
    }

    @Override
    public void run() {
        final ProbeActivity activity = this.activity;

        final Map<String, Publish> learningResources =
            AvalonCore
                .launcherParams()
                .getContents()
                .getLearningResources();

        // An id missing from the map gives a null Publish, which is passed into LearningResource
        // as it is.
        final LearningResource learningResource = new LearningResource(
            learningResourceId,
            learningResources.get(learningResourceId)
        );

        final boolean newWindow = false;

        ContentLauncher.launchLearningResource(learningResource, newWindow, activity);
    }
}
