package test.andrew.wow

import android.text.InputFilter
import android.text.Spanned

/**
 * If any character in the inserted text is not a letter, digit, '-', space or '.', the whole
 * insertion is dropped. Returning null keeps the input unchanged.
 */
object NameInputFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): String? {
        for (k in start until end) {
            if (!Character.isLetterOrDigit(source[k]) && Character.toString(source[k]) != "-" && Character.toString(
                    source[k]
                ) != " " && Character.toString(source[k]) != "."
            ) {
                return ""
            }
        }
        return null
    }
}
