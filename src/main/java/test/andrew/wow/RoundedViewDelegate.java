/*
 * Declares the operations an implementation performs on a ViewDelegate: a one-time initialize, a
 * setupDelegate call that takes the background color, corner radius and elevations, and then
 * getters and setters for those values, padding updates, size bounds and a readiness hook.
 */
package test.andrew.wow;

import android.content.Context;
import android.content.res.ColorStateList;

public interface RoundedViewDelegate {

    void initialize();

    /**
     * Takes all the starting values in one call, so an implementation can apply them together
     * before any single setter runs.
     */
    void setupDelegate(ViewDelegate delegate, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation);

    void setBackgroundColor(ViewDelegate delegate, ColorStateList backgroundColor);

    ColorStateList getBackgroundColor(ViewDelegate delegate);

    void setRadius(ViewDelegate delegate, float radius);

    float getRadius(ViewDelegate delegate);

    void setMaxRadius(ViewDelegate delegate, float radius);

    void setElevation(ViewDelegate delegate, float startHeight);

    float getMaxElevation(ViewDelegate delegate);

    void refreshPadding(ViewDelegate delegate);

    void updatePadding(ViewDelegate delegate);

    float getMinWidth(ViewDelegate delegate);

    float getMinHeight(ViewDelegate delegate);

    float getMaxWidth(ViewDelegate delegate);

    void onViewReady(ViewDelegate delegate);

}
