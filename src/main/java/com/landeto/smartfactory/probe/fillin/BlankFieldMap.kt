package com.landeto.smartfactory.probe.fillin

/**
 * Holds blank ids in insertion order so a positional index string can be turned back into an id.
 */
class BlankFieldMap {

    private val blankFieldMap: ArrayList<String> = ArrayList()

    fun add(blankId: String) {
        blankFieldMap.add(blankId)
    }

    /**
     * Returns "" for non-numeric, negative or out-of-range input; for example, "2" with two
     * entries gives "".
     */
    fun getBlankId(indexStr: String): String {
        var blankId = ""
        // first convert the string into an integer
        try {
            val i = Integer.parseInt(indexStr)

            // check the arraylist if there are strings there
            if (blankFieldMap.isNotEmpty()) {
                if (i >= 0 && i < blankFieldMap.size) {
                    blankId = blankFieldMap[i]
                }
            }
        } catch (e: NumberFormatException) {
            // if unable to parse integer, then return empty
            return blankId
        }

        return blankId
    }
}
