/*
 * Stand-in for appcompat-resources' package-private TintResources(Context, Resources): the Resources
 * of a wrapped context, over the base's assets, metrics and configuration (the drawable tinting
 * that TintResources adds stays inside appcompat, whose tint manager is package-private).
 */
package test.andrew.wow;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesWrapper extends Resources {
    public ResourcesWrapper(Context context, Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }
}
