/*
 * A ContextWrapper that serves either VectorEnabledTintResources with its own theme copied from
 * the base, or a ResourcesWrapper that keeps the base theme. wrap() returns the input unchanged
 * when shouldWrap says no. Otherwise it looks in a static list of weak references for a live
 * wrapper around the same base context and builds a new one only when none is found. The list is
 * read and changed only while holding WRAPPER_LOCK, and the weak references let wrappers be
 * collected once nothing else holds them.
 */
package test.andrew.wow;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import androidx.appcompat.widget.VectorEnabledTintResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThemeOverlayContextWrapper extends ContextWrapper {

    public static Context wrap(Context original) {
        if (shouldWrap(original)) {
            // Pruning, lookup and insert all happen under one lock, so two threads can't both
            // create a wrapper for the same base.
            synchronized (WRAPPER_LOCK) {
                if (wrappers == null) {
                    wrappers = new ArrayList<>();
                } else {
                    // Cleared references are removed first, so the lookup below sees only live
                    // wrappers and the list doesn't grow with collected ones.
                    for (int i = wrappers.size() - 1; i >= 0; i--) {
                        final WeakReference<ThemeOverlayContextWrapper> wrapperRef = wrappers.get(i);
                        if (wrapperRef == null || wrapperRef.get() == null) {
                            wrappers.remove(i);
                        }
                    }
                    for (int i = wrappers.size() - 1; i >= 0; i--) {
                        final WeakReference<ThemeOverlayContextWrapper> wrapperRef = wrappers.get(i);
                        final ThemeOverlayContextWrapper wrapper = wrapperRef != null ? wrapperRef.get() : null;
                        // Identity comparison: a wrapper is reused only for the exact same base
                        // Context object.
                        if (wrapper != null && wrapper.getBaseContext() == original) {
                            return wrapper;
                        }
                    }
                }

                final ThemeOverlayContextWrapper overlayContext = new ThemeOverlayContextWrapper(original);
                wrappers.add(new WeakReference<>(overlayContext));
                return overlayContext;
            }
        }
        return original;
    }

    public static boolean shouldWrap(Context original) {
        // Refusing contexts that are already wrapped, or whose resources are already one of these
        // types, stops resources from being wrapped twice.
        if (original instanceof ThemeOverlayContextWrapper ||
                original.getResources() instanceof ResourcesWrapper ||
                original.getResources() instanceof VectorEnabledTintResources) {
            return false;
        }
        // Always wraps below API 21. Otherwise wraps only if VectorEnabledTintResources reports
        // support.
        return Build.VERSION.SDK_INT < 21 || VectorEnabledTintResources.shouldBeUsed();
    }

    public static final Object WRAPPER_LOCK = new Object();
    public static ArrayList<WeakReference<ThemeOverlayContextWrapper>> wrappers;

    public final Resources resources;
    public final Resources.Theme theme;

    public ThemeOverlayContextWrapper(Context base) {
        super(base);
        if (VectorEnabledTintResources.shouldBeUsed()) {
            resources = new VectorEnabledTintResources(this, base.getResources());
            // The new theme starts as a copy of the base theme, so later changes made through
            // setTheme stay local to this wrapper.
            theme = resources.newTheme();
            theme.setTo(base.getTheme());
        } else {
            resources = new ResourcesWrapper(this, base.getResources());
            // A null theme means getTheme and setTheme fall back to the base context.
            theme = null;
        }
    }

    @Override
    public AssetManager getAssets() {
        return resources.getAssets();
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public Resources.Theme getTheme() {
        return theme == null ? super.getTheme() : theme;
    }

    @Override
    public void setTheme(int resid) {
        if (theme == null) {
            super.setTheme(resid);
        } else {
            // Applying the style with force set to true lets its values overwrite attributes
            // already in the copied theme.
            theme.applyStyle(resid, true);
        }
    }
}
