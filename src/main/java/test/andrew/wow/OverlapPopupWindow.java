/*
 * A PopupWindow that reads the overlapAnchor flag and the popup background from the appcompat
 * PopupWindow style attributes when it is built. On API 21 and above the overlap flag is handed to
 * PopupWindowCompat. Below 21 the flag is only stored, and showAsDropDown and update apply it
 * themselves.
 */
package test.andrew.wow;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.R;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.widget.PopupWindowCompat;

public class OverlapPopupWindow extends PopupWindow {
    /**
     * Evaluated once at class load, so every instance uses the same overlap path for the life of
     * the process.
     */
    public static final boolean isLegacyApi = Build.VERSION.SDK_INT < 21;
    /**
     * Read only on the legacy path, so it stays false on API 21 and above even when the style asks
     * for overlap.
     */
    public boolean overlapAnchor;

    public OverlapPopupWindow(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initAttributes(context, attributeSet, defStyle, 0);
    }

    public OverlapPopupWindow(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initAttributes(context, attributeSet, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        TintTypedArray array = TintTypedArray
                .obtainStyledAttributes(context, attributeSet,
                        R.styleable.PopupWindow, defStyle, defStyleRes);
        // The overlap setting is applied only when the style defines it, which leaves the platform
        // default in place otherwise.
        if (array.hasValue(
                R.styleable.PopupWindow_overlapAnchor)) {
            this.applyOverlapAnchor(array.getBoolean(
                    R.styleable.PopupWindow_overlapAnchor, false));
        }
        this.setBackgroundDrawable(array.getDrawable(
                R.styleable.PopupWindow_android_popupBackground));
        // The typed array must be recycled only after both attributes above are read.
        array.recycle();
    }

    private void applyOverlapAnchor(boolean overlap) {
        if (isLegacyApi) {
            this.overlapAnchor = overlap;
        } else {
            PopupWindowCompat.setOverlapAnchor(this, overlap);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // On legacy APIs with overlap on, the popup is raised by the anchor's height so its top
        // lines up with the anchor's top; for example, yoff 10 with a 48px anchor becomes -38.
        super.showAsDropDown(anchor, xoff,
                isLegacyApi && this.overlapAnchor ? yoff - anchor.getHeight() : yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff,
                isLegacyApi && this.overlapAnchor ? yoff - anchor.getHeight() : yoff,
                gravity);
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        // The same shift is applied here so that moving or resizing the popup keeps it at the
        // position chosen in showAsDropDown.
        super.update(anchor, xoff,
                isLegacyApi && this.overlapAnchor ? yoff - anchor.getHeight() : yoff,
                width, height);
    }
}
