/*
 * A package-private Serializable holder that pairs one LatestPublish with a map of LatestPublish
 * values keyed by string.
 */
package com.landeto.readerShellApp.avalon;

import com.landeto.readerShellApp.rest.models.publish.LatestPublish;

import java.io.Serializable;
import java.util.Map;

final class ContentContainingPublish implements Serializable {
    /**
     * Neither field has a default, so each stays null until its setter is called.
     */
    private Map<String, LatestPublish> learningResources;
    private LatestPublish publish;

    public Map<String, LatestPublish> getLearningResources() {
        return learningResources;
    }

    LatestPublish getPublish() {
        return publish;
    }

    public void setLearningResources(Map<String, LatestPublish> learningResources) {
        this.learningResources = learningResources;
    }

    void setPublish(LatestPublish publish) {
        this.publish = publish;
    }

}
