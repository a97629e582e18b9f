/*
 * Holds an optional tint list and tint mode, each with a flag telling whether it is set; reset
 * clears both values and both flags.
 */
package test.andrew.wow;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public class TintInfo {
    public ColorStateList tintList;
    public boolean hasTintMode;
    public boolean hasTintList;
    public PorterDuff.Mode tintMode;

    public void reset() {
        this.tintList = null;
        this.hasTintMode = false;
        this.tintMode = null;
        this.hasTintList = false;
    }
}
