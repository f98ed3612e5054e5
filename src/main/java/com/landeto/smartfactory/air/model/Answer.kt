package com.landeto.smartfactory.air.model

/**
 * The accepted values of one blank ("response") of a fill-in-the-blank probe; rationale, when
 * given, runs parallel to values.
 */
class Answer(val response: String, val values: Array<String>, val rationale: Array<String>?)
