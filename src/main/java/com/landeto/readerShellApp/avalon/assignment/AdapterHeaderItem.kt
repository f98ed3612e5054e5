/*
 * A section title row; its row type is always HEADER.
 */
package com.landeto.readerShellApp.avalon.assignment

data class AdapterHeaderItem(val sectionTitle: String) : AdapterItem(RowType.HEADER)
