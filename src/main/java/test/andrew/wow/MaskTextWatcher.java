package test.andrew.wow;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats digits typed into a field by a mask: '#' takes the next digit, any other character is
 * put in as it is, e.g. "####-#######" turns 03001234567 into 0300-1234567. Input stops at the
 * mask's length.
 */
public class MaskTextWatcher implements TextWatcher {

    private final String mask;
    private boolean formatting = false;

    public MaskTextWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (formatting) return;
        String formatted = format(editable.toString());
        if (!formatted.equals(editable.toString())) {
            formatting = true;
            editable.replace(0, editable.length(), formatted);
            formatting = false;
        }
    }

    /** The digits of text laid into the mask; a literal is only added when a digit follows it. */
    public String format(String text) {
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) digits.append(c);
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            if (m == '#') {
                out.append(digits.charAt(next++));
            } else {
                out.append(m);
            }
        }
        return out.toString();
    }
}
