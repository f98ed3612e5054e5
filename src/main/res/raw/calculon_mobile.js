/*
 * Calculon, the assessment-state engine. CalculonMobileExecutor loads this file, then
 * calculon_supplementary, into one Rhino scope; the Java side reaches it through
 * calculon.AssessmentState.fromJSON and the methods of the object that call returns
 * (JSAssessmentState calls them by name).
 *
 * The state, as stored in the persistence file and handed over by the sync server:
 * {
 *   "assignmentMode": "newMaterial" | "recharge",
 *   "location": "<cfi of the last reader location>",
 *   "learningObjectives": [
 *     { "id": "lo-1", "assessmentItemIds": ["q-1", "q-2", ...], "requiredCorrect": 2 }, ...
 *   ],
 *   "answers": [
 *     { "assessmentItemId": "q-1", "learningObjectiveId": "lo-1", "correctness": 1.0,
 *       "recharge": false (given in a recharge: its event's assignmentMode) }, ...
 *   ],
 *   "timeSpent": { "overall": 0, "learning": 0, "questions": 0 },
 *   "events": [ the events not yet synced, as the Java side encoded them ]
 * }
 * An objective is complete once it has requiredCorrect correct answers (an answer counts as
 * correct when its correctness is 1); requiredCorrect defaults to the number of its items.
 */
var calculon = calculon || {};

calculon.CORRECT = 1.0;

calculon.AssessmentState = function (json) {
    json = json || {};
    this.assignmentMode = json.assignmentMode || "unknown";
    this.location = json.location || null;
    this.learningObjectives = [];
    var objectives = json.learningObjectives || [];
    for (var i = 0; i < objectives.length; i++) {
        var lo = objectives[i];
        var items = (lo.assessmentItemIds || []).slice(0);
        var required = (typeof lo.requiredCorrect === "number") ? lo.requiredCorrect : items.length;
        this.learningObjectives.push({ id: String(lo.id), assessmentItemIds: items, requiredCorrect: required });
    }
    this.answers = (json.answers || []).slice(0);
    var time = json.timeSpent || {};
    this.timeSpent = { overall: time.overall || 0, learning: time.learning || 0, questions: time.questions || 0 };
    this.events = (json.events || []).slice(0);
};

calculon.AssessmentState.fromJSON = function (json) {
    if (typeof json === "string") {
        json = JSON.parse(json);
    }
    return new calculon.AssessmentState(json);
};

calculon.AssessmentState.prototype.toJSON = function () {
    return {
        assignmentMode: this.assignmentMode,
        location: this.location,
        learningObjectives: this.learningObjectives,
        answers: this.answers,
        timeSpent: this.timeSpent,
        events: this.events
    };
};

calculon.AssessmentState.prototype.serialize = function () {
    return JSON.stringify(this.toJSON());
};

calculon.AssessmentState.prototype.getAssignmentMode = function () {
    return this.assignmentMode;
};

calculon.AssessmentState.prototype.getLocation = function () {
    return this.location;
};

calculon.AssessmentState.prototype.setLocation = function (cfi) {
    this.location = (cfi === undefined) ? null : cfi;
};

calculon.AssessmentState.prototype.findLearningObjective = function (learningObjectiveId) {
    for (var i = 0; i < this.learningObjectives.length; i++) {
        if (this.learningObjectives[i].id === String(learningObjectiveId)) {
            return this.learningObjectives[i];
        }
    }
    return null;
};

/* The objective an item belongs to: the one the answer named, else the one listing the item. */
calculon.AssessmentState.prototype.learningObjectiveIdOfItem = function (assessmentItemId) {
    for (var i = 0; i < this.learningObjectives.length; i++) {
        if (this.learningObjectives[i].assessmentItemIds.indexOf(assessmentItemId) >= 0) {
            return this.learningObjectives[i].id;
        }
    }
    return null;
};

calculon.AssessmentState.prototype.answersOf = function (learningObjectiveId) {
    var result = [];
    for (var i = 0; i < this.answers.length; i++) {
        if (this.answers[i].learningObjectiveId === String(learningObjectiveId)) {
            result.push(this.answers[i]);
        }
    }
    return result;
};

calculon.AssessmentState.prototype.getLearningObjectiveAnswerCount = function (learningObjectiveId) {
    return this.answersOf(learningObjectiveId).length;
};

calculon.AssessmentState.prototype.correctAnswerCount = function (learningObjectiveId) {
    var answers = this.answersOf(learningObjectiveId);
    var count = 0;
    for (var i = 0; i < answers.length; i++) {
        if (answers[i].correctness >= calculon.CORRECT) {
            count++;
        }
    }
    return count;
};

/* Progress of one objective, 0 to 1: its correct answers over the correct answers it needs. */
calculon.AssessmentState.prototype.getLearningObjectiveProgress = function (learningObjectiveId) {
    var lo = this.findLearningObjective(learningObjectiveId);
    if (lo === null) {
        return 0;
    }
    if (lo.requiredCorrect <= 0) {
        return 1;
    }
    return Math.min(1, this.correctAnswerCount(lo.id) / lo.requiredCorrect);
};

calculon.AssessmentState.prototype.isLearningObjectiveComplete = function (learningObjectiveId) {
    return this.getLearningObjectiveProgress(learningObjectiveId) >= 1;
};

calculon.AssessmentState.prototype.getCompletedLearningObjectiveCount = function () {
    var count = 0;
    for (var i = 0; i < this.learningObjectives.length; i++) {
        if (this.isLearningObjectiveComplete(this.learningObjectives[i].id)) {
            count++;
        }
    }
    return count;
};

/* Completed objectives over all objectives; 1 means the assignment is done. */
calculon.AssessmentState.prototype.getOverallCompletionScore = function () {
    if (this.learningObjectives.length === 0) {
        return 0;
    }
    return this.getCompletedLearningObjectiveCount() / this.learningObjectives.length;
};

/* The mean of the objectives' progress, so partly answered objectives count too. */
calculon.AssessmentState.prototype.getOverallProgress = function () {
    if (this.learningObjectives.length === 0) {
        return 0;
    }
    var sum = 0;
    for (var i = 0; i < this.learningObjectives.length; i++) {
        sum += this.getLearningObjectiveProgress(this.learningObjectives[i].id);
    }
    return sum / this.learningObjectives.length;
};

calculon.AssessmentState.prototype.hasLearnerAnsweredAnyQuestion = function () {
    return this.answers.length > 0;
};

/* NOT_STARTED, IN_PROGRESS or COMPLETED (the names of the Java CompletionState). */
calculon.AssessmentState.prototype.getCompletionStateName = function () {
    if (this.learningObjectives.length > 0 && this.getOverallCompletionScore() >= 1) {
        return "COMPLETED";
    }
    return this.hasLearnerAnsweredAnyQuestion() ? "IN_PROGRESS" : "NOT_STARTED";
};

/*
 * Records one answer; the objective comes from the answer or, failing that, from the item. A
 * recharge answer is one given in the recharge of a complete assignment.
 */
calculon.AssessmentState.prototype.recordAnswer = function (assessmentItemId, learningObjectiveId, correctness, recharge) {
    var loId = learningObjectiveId ? String(learningObjectiveId) : this.learningObjectiveIdOfItem(String(assessmentItemId));
    this.answers.push({
        assessmentItemId: String(assessmentItemId),
        learningObjectiveId: loId,
        correctness: Number(correctness) || 0,
        recharge: recharge === true
    });
};

/*
 * Takes one event as the Java side encodes it (AvalonBaseEvent.JSONEncode) and keeps it until it
 * is synced. An "answered" event also records the answer; a time log adds to the time spent.
 */
calculon.AssessmentState.prototype.addEvent = function (event) {
    if (typeof event === "string") {
        event = JSON.parse(event);
    }
    if (event === null || event === undefined) {
        return;
    }
    var entity = event.entity || {};
    if (event.type === "answered" && entity.question) {
        this.recordAnswer(entity.question.questionExternalId, entity.question.learningObjectiveId,
            entity.responseCorrectness, entity.assignmentMode === "recharge");
    }
    if (typeof entity.elapsedTimeInSeconds === "number") {
        this.timeSpent.overall += entity.elapsedTimeInSeconds;
        this.timeSpent.learning += entity.elapsedTimeInLearningInSeconds || 0;
        this.timeSpent.questions += entity.elapsedTimeInQuestionsInSeconds || 0;
    }
    this.events.push(event);
};

/* The events not yet synced, as one JSON array text. */
calculon.AssessmentState.prototype.getEventsJSON = function () {
    return JSON.stringify(this.events);
};

calculon.AssessmentState.prototype.getEventCount = function () {
    return this.events.length;
};

/* Drops the first count events, the ones a sync has delivered. */
calculon.AssessmentState.prototype.removeSyncedEvents = function (count) {
    this.events.splice(0, Math.max(0, Math.min(count, this.events.length)));
};

calculon.AssessmentState.prototype.getElapsedTimeInSeconds = function () {
    return this.timeSpent.overall;
};
