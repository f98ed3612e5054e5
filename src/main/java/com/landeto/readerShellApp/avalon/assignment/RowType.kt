/*
 * Row kinds whose value is used as the RecyclerView view type.
 */
package com.landeto.readerShellApp.avalon.assignment

enum class RowType(val value: Int) {
    HEADER(0),
    ASSIGNMENT(1),
}
