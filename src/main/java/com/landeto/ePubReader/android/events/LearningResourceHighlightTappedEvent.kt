package com.landeto.ePubReader.android.events

/** The learner tapped a learning-resource highlight in the page; [annotationId] names it. */
class LearningResourceHighlightTappedEvent(val annotationId: String)
