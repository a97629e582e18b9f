/*
 * Accepts inserted text made only of letters, digits, dashes, spaces and periods, and
 * configureNameInput puts it on the address field. One other character, such as the comma in "12,
 * Main", rejects the whole insertion.
 */
package test.andrew.wow

import android.text.InputFilter
import android.text.Spanned

object NameInputFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int,
    ): String? {
        for (i in start until end) {
            val checkChar: Char = source[i]
            if (!checkChar.isLetterOrDigit()
                && checkChar.toString() != "-"
                && checkChar.toString() != " "
                && checkChar.toString() != "."
            ) {
                return ""
            }
        }
        return null
    }
}
