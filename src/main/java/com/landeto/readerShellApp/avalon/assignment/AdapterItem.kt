/*
 * The sealed base of list rows; each row records its RowType.
 */
package com.landeto.readerShellApp.avalon.assignment

sealed class AdapterItem(val rowType: RowType)
