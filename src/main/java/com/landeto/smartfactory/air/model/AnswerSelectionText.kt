package com.landeto.smartfactory.air.model

/**
 * An answer of a version 2 select-text probe: the key of the choice to select and the texts that
 * may replace it.
 */
class AnswerSelectionText(val key: String, val values: Array<String>)
