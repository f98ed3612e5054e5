package com.landeto.smartfactory.air.model

/**
 * The probe types of the AIR format; the JSON "type" of an assessment item holds the constant's
 * name.
 */
enum class AirType {
    TRUE_FALSE,
    MATCHING,
    FILL_IN_THE_BLANK,
    MULTIPLE_CHOICE,
    MULTIPLE_CHOICE_MULTI_SELECT,
    ORDERING,
    SELECT_TEXT,
}
