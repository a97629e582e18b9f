/*
 * Rejects inserted text unless every character is a letter, a digit or a dash. configureNextInput
 * installs it on the empty CNIC and mobile fields.
 */
package test.andrew.wow

import android.text.InputFilter
import android.text.Spanned

object CodeInputFilter : InputFilter {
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
            ) {
                // An empty result drops the whole insertion, so pasting "AB#1" inserts nothing.
                return ""
            }
        }
        return null
    }
}
