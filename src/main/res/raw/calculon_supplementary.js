/*
 * Calculon's sequencing, loaded after calculon_mobile into the same scope: which assessment item
 * (probe) the learner gets next.
 *
 * The next item comes from the first objective, in package order, that is not complete. Within
 * it, items not yet answered correctly are offered in order, starting after the current item, so
 * a wrongly answered item comes back only after the others. Returns null when every objective is
 * complete or no objective has items left to offer.
 */
calculon.AssessmentState.prototype.isItemAnsweredCorrectly = function (assessmentItemId) {
    for (var i = 0; i < this.answers.length; i++) {
        var answer = this.answers[i];
        if (answer.assessmentItemId === assessmentItemId && answer.correctness >= calculon.CORRECT) {
            return true;
        }
    }
    return false;
};

calculon.AssessmentState.prototype.getNextAssessmentItemId = function (currentAssessmentItemId) {
    var current = (currentAssessmentItemId === null || currentAssessmentItemId === undefined)
        ? null : String(currentAssessmentItemId);
    for (var i = 0; i < this.learningObjectives.length; i++) {
        var lo = this.learningObjectives[i];
        if (this.isLearningObjectiveComplete(lo.id)) {
            continue;
        }
        var items = lo.assessmentItemIds;
        var start = (current === null) ? 0 : items.indexOf(current) + 1;
        var fallback = null;
        for (var k = 0; k < items.length; k++) {
            var candidate = items[(start + k) % items.length];
            if (this.isItemAnsweredCorrectly(candidate)) {
                continue;
            }
            if (candidate === current) {
                // The current item is offered again only when nothing else is left.
                fallback = candidate;
                continue;
            }
            return candidate;
        }
        if (fallback !== null) {
            return fallback;
        }
    }
    return null;
};

/* Ids of the objectives still to complete, in package order. */
calculon.AssessmentState.prototype.getIncompleteLearningObjectiveIds = function () {
    var ids = [];
    for (var i = 0; i < this.learningObjectives.length; i++) {
        if (!this.isLearningObjectiveComplete(this.learningObjectives[i].id)) {
            ids.push(this.learningObjectives[i].id);
        }
    }
    return ids;
};
