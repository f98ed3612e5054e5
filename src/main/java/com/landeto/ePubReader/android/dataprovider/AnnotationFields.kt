package com.landeto.ePubReader.android.dataprovider

/**
 * The fields of an annotation: their key in the JSON the reader exchanges and stores, and the
 * column name under which a table or cursor holds them (the id uses the usual "_id").
 */
enum class AnnotationFields(val jsonKey: String, val columnName: String) {
    ID("id", "_id"),
    CFI("cfiStringRep", "cfiStringRep"),
    TEXT("text", "text"),
    CREATED_BY("createdBy", "createdBy"),
    CREATED_DATE("createdDate", "createdDate"),
    MODIFIED_BY("modifiedBy", "modifiedBy"),
    MODIFIED_DATE("modifiedDate", "modifiedDate"),
    HIGHLIGHTED("highlight", "highlight"),
    NOTE("note", "note"),
    PLACEMARK("placemarkText", "placemarkText"),
    COLOR("color", "color"),
    SHAPE("shape", "shape"),
    DETACHED("detached", "detached")
}
