package com.landeto.smartfactory.air.model

/**
 * A selectable passage of a select-text probe, with its answer key and rationale.
 */
class ChoiceText(text: String, type: String, val key: String, val rationale: String?) :
    SelectionText(text = text, type = type)
