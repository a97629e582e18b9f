package test.andrew.wow

import android.text.InputFilter
import android.text.Spanned

/**
 * Only letters, digits and '-' are accepted. One bad character rejects the whole inserted chunk.
 */
object CodeInputFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): String? {
        for (k in start until end) {
            if (!Character.isLetterOrDigit(source[k]) && Character.toString(source[k]) != "-") {
                return ""
            }
        }
        return null
    }
}
