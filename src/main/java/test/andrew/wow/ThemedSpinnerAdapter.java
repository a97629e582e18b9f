/*
 * A spinner adapter that also lets callers set and read the theme used for its drop-down views.
 */
package test.andrew.wow;

import android.content.res.Resources;
import android.widget.SpinnerAdapter;

public interface ThemedSpinnerAdapter extends SpinnerAdapter {
    public Resources.Theme getDropDownViewTheme();

    public void setDropDownViewTheme(Resources.Theme theme);
}
