/*
 * Decides whether a topic overview must be shown before a learning objective. topicOverviewMap
 * links each overview id to the learning objective ids it covers, and lookups return the entry
 * whose set holds the given objective. forcedTopicOverviewIdForDisplay reports an overview only
 * while it is unviewed and none of its objectives has answers in assessmentStateManager. Callers
 * record a showing with markTopicOverviewAsViewed, and the check reads that record.
 */
package com.landeto.avalonSdk.topicoverview

import com.landeto.avalonSdk.assessmentState.AssessmentStateManager
import com.landeto.common.extensions.findFirst
import com.newrelic.agent.android.instrumentation.LogInstrumentation

class TopicOverviewManager internal constructor(
    private val topicOverviewMap: Map<String, Set<String>>,
    private val assessmentStateManager: AssessmentStateManager
) {
    private val TAG = "TopicOverviewManager"
    /**
     * Kept only in memory for this instance, so viewed state starts empty whenever a new manager
     * is built.
     */
    private val viewedTopicOverviews = mutableSetOf<String>()

    private fun topicOverviewKeyValuePair(learningObjectiveId: String): TopicOverviewKeyValuePair? {
        return topicOverviewMap.findFirst {
            it.value.contains(learningObjectiveId)
        }?.let {
            TopicOverviewKeyValuePair(it.key, it.value)
        }
    }

    fun forcedTopicOverviewIdForDisplay(forLearningObjectiveId: String): String? {
        return topicOverviewKeyValuePair(forLearningObjectiveId)?.let { (topicOverviewId, learningObjectives) ->
            if (topicOverviewId in viewedTopicOverviews) {
                LogInstrumentation.i(TAG, "topicOverview $topicOverviewId already shown, returning null")
                return null
            }

            // Example: overview T1 covers A and B; if B has 2 answers, none yields false and the
            // function returns null.
            learningObjectives.none { loId ->
                assessmentStateManager.learningObjectiveProgress.getLearningObjectiveAnswerCount(loId) > 0
            }.let { allQuestionsUnanswered ->
                if (!allQuestionsUnanswered) {
                    LogInstrumentation.i(TAG, "topicOverview $topicOverviewId has had questions answered, returning null")
                    return null
                }
            }

            return topicOverviewId
        } ?: run {
            LogInstrumentation.i(TAG, "No topicOverview for lo $forLearningObjectiveId")
            null
        }
    }

    fun markTopicOverviewAsViewed(topicOverviewId: String) {
        viewedTopicOverviews.add(topicOverviewId)
    }

    fun topicOverviewId(learningObjectiveId: String): String? = topicOverviewKeyValuePair(learningObjectiveId)?.topicOverviewId

    data class TopicOverviewKeyValuePair(
        val topicOverviewId: String,
        val learningObjectiveIds: Set<String>
    )
}
