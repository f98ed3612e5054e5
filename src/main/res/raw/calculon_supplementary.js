/*
 * Calculon's sequencing, loaded after calculon_mobile into the same scope: which assessment item
 * (probe) the learner gets next.
 *
 * The next item comes from the first objective, in package order, that is not complete. Within
 * it, items not yet answered correctly are offered in order, starting after the current item, so
 * a wrongly answered item comes back only after the others. Returns null when no objective has
 * items left to offer; once every objective is complete, the recharge's items (below).
 */
calculon.AssessmentState.prototype.isItemAnsweredCorrectly = function (assessmentItemId, inRecharge) {
    for (var i = 0; i < this.answers.length; i++) {
        var answer = this.answers[i];
        if (answer.assessmentItemId === assessmentItemId && answer.correctness >= calculon.CORRECT
            && (!inRecharge || answer.recharge)) {
            return true;
        }
    }
    return false;
};

/* The next of items after current that is not yet answered correctly (in the recharge, when asked). */
calculon.AssessmentState.prototype.nextItemOf = function (items, current, inRecharge) {
    var start = items.indexOf(current) + 1;
    var fallback = null;
    for (var k = 0; k < items.length; k++) {
        var candidate = items[(start + k) % items.length];
        if (this.isItemAnsweredCorrectly(candidate, inRecharge)) {
            continue;
        }
        if (candidate === current) {
            // The current item is offered again only when nothing else is left.
            fallback = candidate;
            continue;
        }
        return candidate;
    }
    return fallback;
};

calculon.AssessmentState.prototype.getNextAssessmentItemId = function (currentAssessmentItemId) {
    var current = (currentAssessmentItemId === null || currentAssessmentItemId === undefined)
        ? null : String(currentAssessmentItemId);
    if (this.getCompletionStateName() === "COMPLETED") {
        return this.getRechargeAssessmentItemId(current);
    }
    for (var i = 0; i < this.learningObjectives.length; i++) {
        var lo = this.learningObjectives[i];
        var next = this.isLearningObjectiveComplete(lo.id) ? null : this.nextItemOf(lo.assessmentItemIds, current, false);
        if (next !== null) {
            return next;
        }
    }
    return null;
};

/* The next item of one objective (a concept the learner picked), or null when it has none left. */
calculon.AssessmentState.prototype.getNextAssessmentItemIdOf = function (learningObjectiveId) {
    var lo = this.findLearningObjective(learningObjectiveId);
    return lo === null ? null : this.nextItemOf(lo.assessmentItemIds, null, false);
};

/*
 * Once the assignment is complete, a recharge session (started with no current item) goes over
 * the items of the challenging objectives, the ones answered wrongly before, until each is answered
 * correctly in the recharge. The answer that completed the assignment ends its session: null.
 */
calculon.AssessmentState.prototype.getRechargeAssessmentItemId = function (current) {
    var last = null;
    var items = [];
    for (var i = 0; i < this.answers.length; i++) {
        var answer = this.answers[i];
        if (answer.assessmentItemId === current) {
            last = answer;
        }
        var lo = this.findLearningObjective(answer.learningObjectiveId);
        if (lo !== null && !answer.recharge && answer.correctness < calculon.CORRECT && items.indexOf(lo.assessmentItemIds[0]) < 0) {
            items = items.concat(lo.assessmentItemIds);
        }
    }
    if (current !== null && (last === null || !last.recharge)) {
        return null;
    }
    return this.nextItemOf(items, current, true);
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
