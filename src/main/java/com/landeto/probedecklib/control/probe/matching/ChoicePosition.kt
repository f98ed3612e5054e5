package com.landeto.probedecklib.control.probe.matching

/**
 * Where a choice sits on a matching card: its row and its index within the row. The card keeps one
 * instance for the current selection and moves it with setRowAndIndex.
 */
class ChoicePosition(rowNumber: Int, indexNumber: Int) {

    var rowNumber: Int = rowNumber
        private set

    var indexNumber: Int = indexNumber
        private set

    fun setRowAndIndex(rowNumber: Int, indexNumber: Int) {
        this.rowNumber = rowNumber
        this.indexNumber = indexNumber
    }

    fun setRowAndIndex(position: ChoicePosition) {
        setRowAndIndex(position.rowNumber, position.indexNumber)
    }

    override fun equals(other: Any?): Boolean =
        other is ChoicePosition && other.rowNumber == rowNumber && other.indexNumber == indexNumber

    override fun hashCode(): Int = 31 * rowNumber + indexNumber

    override fun toString(): String = "ChoicePosition(rowNumber=$rowNumber, indexNumber=$indexNumber)"
}
