/*
 * Exposes a View and lets callers query its enabled and visible state and set its background, size
 * and padding.
 */
package test.andrew.wow;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ViewDelegate {
  View getView();

  boolean isEnabled();

  boolean isVisible();

  void setBackground(Drawable background);

  Drawable getBackground();

  void setSize(int width, int height);

  void setPadding(int left, int top, int right, int bottom);
}
