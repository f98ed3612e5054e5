package com.landeto.avalonSdk.models.abstractions

import com.landeto.avalonSdk.models.spkgv6.LearningResource
import com.landeto.smartfactory.air.model.AssessmentItem

/**
 * Data that a probe is made from.
 */
object ProbeData {

    /**
     * What a probe is created from: the assessment item, the learning objective and package that
     * hold it, and the learning resources (and topic overview) shown with it. Set with the
     * chained setters, read with the accessors.
     */
    class CreationData {
        private var assessmentItem: AssessmentItem? = null
        private var productId: String? = null
        private var content: Content? = null
        private var probeId: String? = null
        private var topicOverview: LearningResource? = null
        private var learningObjectiveId: String? = null
        private var learningResources: Array<LearningResource> = emptyArray()

        fun setAssessmentItem(assessmentItem: AssessmentItem) = apply { this.assessmentItem = assessmentItem }
        fun setProductId(productId: String?) = apply { this.productId = productId }
        fun setContent(content: Content?) = apply { this.content = content }
        fun setProbeId(probeId: String?) = apply { this.probeId = probeId }
        fun setTopicOverview(topicOverview: LearningResource?) = apply { this.topicOverview = topicOverview }
        fun setLearningObjectiveId(learningObjectiveId: String) = apply { this.learningObjectiveId = learningObjectiveId }
        fun setLearningResources(learningResources: Array<LearningResource>) = apply { this.learningResources = learningResources }

        /** Throws IllegalStateException when no item was set. */
        fun assessmentItem(): AssessmentItem = checkNotNull(assessmentItem) { "No assessment item set" }

        /** Throws IllegalStateException when no objective was set. */
        fun learningObjectiveId(): String = checkNotNull(learningObjectiveId) { "No learning objective id set" }

        fun productId(): String? = productId
        fun content(): Content? = content
        fun probeId(): String? = probeId
        fun topicOverview(): LearningResource? = topicOverview
        fun learningResources(): Array<LearningResource> = learningResources
    }
}
