/*
 * Holds an HTML template in a mutable buffer and replaces every occurrence of a placeholder in
 * place. It also builds a not-found page by filling four placeholders, each taking its name and
 * value from string resources. Replacements run in the order called, so a value inserted early can
 * still be matched by a later placeholder.
 */
package com.landeto.ePubReader.android.utils

import android.content.Context
import com.example.readerlib.R

/*Template Strings for HTML Generation*/

class HtmlTemplate(templateString: String) {
    private val template: StringBuilder = StringBuilder()

    init {
        template.append(templateString)

    }

    /*Replaces Multiple Instances of a string with a new value*/
    fun replaceStringParameter(parameter: String, newValue: String?) {
        var currentIndex = 0
        var indexOfParam: Int
        while (template.indexOf(parameter, currentIndex)
                .also { indexOfParam = it } >= 0
        ) {
            // Searching resumes just past the placeholder, or past the inserted value when there
            // is one, so a value that contains the placeholder is not matched again. For example,
            // replacing "{t}" with "{t}x" makes a single pass.
            currentIndex = indexOfParam + parameter.length
            // A null value leaves every placeholder in the text. The loop still ends because the
            // index moves past each match.
            if (newValue != null) {
                template.replace(indexOfParam, currentIndex, newValue)
                // Continue searching right after the inserted value
                currentIndex = indexOfParam + newValue.length
            }
        }
    }

    override fun toString(): String {
        return template.toString()
    }

    companion object {

        /*Generic Empty Page*/
        @JvmStatic
        fun getEmptyHtmlTemplate(context: Context): String {
            // The page starts from a resource string, and each following step swaps one
            // resource-named placeholder for its resource value.
            val template = HtmlTemplate(context.resources.getString(R.string.resource_not_found))
            template.replaceStringParameter(
                context.resources.getString(R.string.template_title),
                context.resources.getString(R.string.replace_title)
            )
            template.replaceStringParameter(
                context.resources.getString(R.string.template_body),
                context.resources.getString(R.string.replace_body)
            )
            template.replaceStringParameter(
                context.resources.getString(R.string.template_support_link),
                context.resources.getString(R.string.replace_support_link)
            )
            template.replaceStringParameter(
                context.resources.getString(R.string.template_link_title),
                context.resources.getString(R.string.replace_link_title)
            )
            return template.toString()
        }
    }

}
