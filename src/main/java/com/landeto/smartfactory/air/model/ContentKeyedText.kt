package com.landeto.smartfactory.air.model

/**
 * Content with a required key and an optional rationale, as matching probes list their prompts and
 * choices.
 */
class ContentKeyedText(val key: String, val content: String, val rationale: String?)
